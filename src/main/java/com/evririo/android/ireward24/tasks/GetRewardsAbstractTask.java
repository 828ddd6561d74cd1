/*
 * Loads reward categories and rewards, preferring the server and falling back to the local
 * database. onBackgroundThread first requests the categories, saving them on success or reading
 * the stored ones otherwise, drops category 3, and then requests rewards for the remaining
 * category ids. Fetched rewards replace the stored table, while a failed fetch reads stored
 * rewards for those ids. The result holds categories and rewards sorted by points, or an error
 * code when no rewards are available from either source. On the first request the category filter
 * preference is set to all category ids.
 */
package com.evririo.android.ireward24.tasks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.PropertiesManager;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.HttpCodes;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestAsyncTask;
import com.evririo.android.ireward24.net.Response;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetRewardsAbstractTask extends
		RequestAsyncTask<GetRewardsResponse> {

	public static final String ACTION_REWARD = "getRewards";
	public static final String ACTION_REWARD_CATEGORIES = "getRewardCategories";

	public GetRewardsAbstractTask(FragmentActivity activity) {
		super(activity);

	}

	@Override
	public void onTaskStarted() {

	}

	
	@Override
	public GetRewardsResponse onBackgroundThread(
			HashMap<String, String>... params) throws Exception {

		GetRewardsResponse response = new GetRewardsResponse();
		Net net = new Net();
		Gson gson = new Gson();
		JsonObject json = null;
		ArrayList<RewardCategories> rewardsCategories = new ArrayList<RewardCategories>();
		List<Reward> rewards = new ArrayList<Reward>();
		ArrayList<Long> rewardCategoriesIds = new ArrayList<Long>();
		// Any failure of the categories call, including a null json, is caught and logged, which
		// leaves the list empty so the database fallback below runs.
		try {
			json = net.post(ACTION_REWARD_CATEGORIES, null ,UserSession.getUserLanguageCode(
					this.getActivity() == null?App.getAppCtx():this.getActivity()));
			rewardsCategories = gson.fromJson(
				json.get("rewardCategories"),
				new TypeToken<ArrayList<RewardCategories>>(){}.getType()
			);
		} catch (Exception e) {
			Logger.e("Exception when try to get reward categories remote.");
		}

		// Gson returns null when "rewardCategories" is absent, so both null and empty take the
		// database path.
		if(rewardsCategories != null && !rewardsCategories.isEmpty()){
			saveRewardCategoriesIntoDatabase(rewardsCategories, this.getActivity());
		} else {
			Logger.w("REWARDS CATEGORIES IS EMPTY ");
			rewardsCategories = getRewardCategoriesFromDatabase(this.getActivity());
		}
		// With no categories from either source, no rewards request is made and
		// rewardCategoriesIds stays empty, so the fallback below reads every stored reward.
		if (!rewardsCategories.isEmpty()) {
			response.setRewardCategorieses(rewardsCategories);
			// Example: categories with ids 1, 3 and 5 give rewardCategoriesIds [1, 5], and
			// position 1 is recorded and removed after the loop, leaving categories 1 and 5. The
			// removal waits until after the loop so the list is not changed while it is iterated.
			// Categories with a null id stay in the list but are not requested.
			int id3CategoryPosition = -1;
			rewardCategoriesIds = new ArrayList<Long>();
			// category 3 is left out of the list and of the rewards request
			for(RewardCategories rc : rewardsCategories){
				if(rc.getCategoryId() != null){
					if(rc.getCategoryId().longValue() == 3){
						id3CategoryPosition = rewardsCategories.indexOf(rc);
					}
					if(rc.getCategoryId().longValue() != 3){
						rewardCategoriesIds.add(rc.getCategoryId());
					}
				}
			}
			if(id3CategoryPosition >= 0) {
				rewardsCategories.remove(id3CategoryPosition);
			}
			// Only while the REWARD_FIRST_REQUEST flag reads false is the filter preference seeded
			// with all requested ids; setAllFiltersRewardCategories then sets the flag, so later
			// calls leave the filter alone.
			if(isRewardsFirstRequest()){
				HashSet<Long> categories = new HashSet<Long>(rewardCategoriesIds);
				setAllFiltersRewardCategories(categories);
			}
			JSONObject rewardjson = new JSONObject();
			JSONArray categoriesArray = new JSONArray(rewardCategoriesIds);
			rewardjson.put("action", ACTION_REWARD);
			rewardjson.put("lngCode",
					UserSession.getUserLanguageCode(this.getActivity()));
			rewardjson.put("version", this.getVersion());
			rewardjson.put("token", UserSession.getUserToken());
			rewardjson.put("categories", categoriesArray);
			// A failed rewards call leaves the rewards list empty, which the database fallback
			// below handles.
			try{
				json = net.postJSON(rewardjson.toString());
				rewards = gson.fromJson(
						json.get("rewards"),
						new TypeToken<ArrayList<Reward>>(){}.getType()
				);
			} catch(Exception e){
				Logger.e("Exception when try to get rewards remote. ");
			}
		}
		if(rewards != null && !rewards.isEmpty()){
			saveRewardIntoDatabase(rewards, this.getActivity());
		} else {
			// The fallback filters stored rewards by the same category ids, so category 3 is
			// excluded here too.
			rewards = getRewardFromDatabase(this.getActivity(), rewardCategoriesIds);
			if (rewards == null || rewards.isEmpty()) {
				Logger.w("Rewards from database is empty.");
				// The Net error code from the last request is reported when set; otherwise, with
				// nothing from the server or the database, PROTOCOL_ERROR is used. In both cases
				// rewards and count stay unset.
				if(net.getErrorCode() != 0){
					response.setErrorCode(net.getErrorCode());
					return response;
				} else {
					response.setErrorCode(HttpCodes.PROTOCOL_ERROR);
					return response;
				}
			} 

		}
		// Sorts ascending by points: rewards worth 50 and 10 points end up in the order 10, 50.
		Collections.sort(rewards, new Comparator<Reward>() {

			@Override
			public int compare(Reward n1, Reward n2) {
				return (Integer.valueOf(n1.getPoints()).compareTo(Integer.valueOf(n2.getPoints())));
			}
		});
		response.setRewards(rewards);
		response.setCount(rewards.size());
		return response;
	}

	@Override
	public void onFail(GetRewardsResponse result) {
	}

	@Override
	public void onException(Exception e, Response result) {
	}
	
	/**
	 * Returns stored rewards whose categoryId is among the given ids, or all stored rewards when
	 * the ids are null or empty; an SQL error is logged and gives an empty list.
	 */
	private List<Reward> getRewardFromDatabase(Context cx, ArrayList<Long> rewardCategoriesIds){
		DaoFactory df = DaoFactory.getInstance(cx == null?App.getAppCtx():cx);
		List<Reward> result = new ArrayList<Reward>();
		try{
			Dao<Reward , Integer> dao = df.getRewardDao();
			if(rewardCategoriesIds != null && !rewardCategoriesIds.isEmpty()){
				QueryBuilder<Reward, Integer> qb = dao.queryBuilder();
				Where<Reward , Integer> wh = qb.where();
				wh.in("categoryId", rewardCategoriesIds);
				PreparedQuery<Reward> preparedQuery = qb.prepare();
				result = dao.query(preparedQuery);
			} else {
				result = dao.queryForAll();
			}
		} catch (SQLException e) {
			Logger.e("Sql error when try get all  reward category from local database");
		}
		return result;
	}
	
	/**
	 * Reads every stored reward category and returns an empty list on an SQL error.
	 */
	private ArrayList<RewardCategories> getRewardCategoriesFromDatabase(Context cx){
		cx = cx == null?App.getAppCtx():cx;
		ArrayList<RewardCategories> rewardCategories = new ArrayList<RewardCategories>();
		try {
			DaoFactory df = DaoFactory.getInstance(cx);
			rewardCategories = new ArrayList<RewardCategories>(df.getRewardCategoriesDao().queryForAll());
		} catch (SQLException e) {
			Logger.e("Sql error when try to get all reward categories from database.");
		}
		return rewardCategories;
	}
	
	/**
	 * Inserts or updates each category by its key, so stored categories missing from the new list
	 * are kept.
	 */
	private void saveRewardCategoriesIntoDatabase(List<RewardCategories> rewardCategorieses , Context cx){
		if(rewardCategorieses != null && !rewardCategorieses.isEmpty()){
			DaoFactory df = DaoFactory.getInstance(cx == null?App.getAppCtx():cx);
			try {
				Dao<RewardCategories , Integer> dao = df.getRewardCategoriesDao();
				for(RewardCategories rc : rewardCategorieses){
					dao.createOrUpdate(rc);
				}
			} catch (SQLException e) {
				Logger.e("Sql error when try save reward category into local database");
			}
		} else {
			Logger.e("Can not save rewards categories into database - collection is empty.");
		}
	}
	
	private void saveRewardIntoDatabase(List<Reward> rewards , Context cx){
		if(rewards != null && !rewards.isEmpty()){
			DaoFactory df = DaoFactory.getInstance(cx == null?App.getAppCtx():cx);
			try {
				Dao<Reward , Integer> dao = df.getRewardDao();
				// The table is dropped and recreated before inserting, so the stored rewards match
				// the latest server list exactly and rewards no longer returned disappear. If an
				// insert fails partway, the table holds only the rewards written before the error.
				TableUtils.dropTable(dao.getConnectionSource(), Reward.class , true);
				TableUtils.createTable(dao.getConnectionSource(), Reward.class);
				for(Reward r : rewards){
					dao.createOrUpdate(r);
				}
			} catch (SQLException e) {
				Logger.e("Sql error when try save reward into local database");
			}
		} else {
			Logger.e("Can not save rewards into database - collection is empty.");
		}
	}
	
	/**
	 * Stores the full set of category ids as the reward category filter, then marks the first
	 * request as done.
	 */
	private void setAllFiltersRewardCategories(HashSet<Long> rewardCategories){
		PropertiesManager.setLongSetVaue(
				this.getActivity() == null?App.getAppCtx():this.getActivity() , 
				"REWARD_CATEGORY_FILTER_PROP", 
				rewardCategories);
		PropertiesManager.setBooleanValue(
				this.getActivity() == null?App.getAppCtx():this.getActivity(),
				"REWARD_FIRST_REQUEST",
				true);
	}
	
	/**
	 * True while the stored REWARD_FIRST_REQUEST value reads false.
	 */
	private boolean isRewardsFirstRequest(){
		return !PropertiesManager.getBooleanValue(
				this.getActivity() == null?App.getAppCtx():this.getActivity(),
				"REWARD_FIRST_REQUEST");
	}

}
