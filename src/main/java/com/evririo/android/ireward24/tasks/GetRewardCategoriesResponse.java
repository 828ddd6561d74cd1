/*
 * Response holding a list of reward categories and an integer count, both set through the
 * constructor or setters; the count is stored on its own and is not derived from the list's size.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.net.Response;

import java.util.List;

public class GetRewardCategoriesResponse extends Response {
	
	private List<RewardCategories> categorieses;
	
	private int count ;
	
	
	
	public GetRewardCategoriesResponse(List<RewardCategories> categorieses,
			int count) {
		super();
		this.categorieses = categorieses;
		this.count = count;
	}
	public GetRewardCategoriesResponse() {
		super();
	}
	public List<RewardCategories> getCategorieses() {
		return categorieses;
	}
	public void setCategorieses(List<RewardCategories> categorieses) {
		this.categorieses = categorieses;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	

}
