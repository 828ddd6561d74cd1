/*
 * Response with the rewards, their categories and a count. Each value stays null or 0 until its
 * setter runs, and the lists are kept by reference, not copied.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.net.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewards and the reward categories they were requested for.
 */
public class GetRewardsResponse extends Response {

    /**
     * The reward categories the rewards were requested for.
     */
    private ArrayList<RewardCategories> rewardCategorieses;
    private List<Reward> rewards;
    /**
     * Set separately from the lists, so it need not equal the size of rewards.
     */
    private int count;

    public ArrayList<RewardCategories> getRewardCategorieses() {
        return rewardCategorieses;
    }

    public void setRewardCategorieses(ArrayList<RewardCategories> rewardCategorieses) {
        this.rewardCategorieses = rewardCategorieses;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(List<Reward> rewards) {
        this.rewards = rewards;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
