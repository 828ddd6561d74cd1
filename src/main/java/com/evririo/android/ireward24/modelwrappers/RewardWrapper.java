/*
 * Loads the reward list, deciding in a background task whether to serve rows cached in a local
 * ORMLite database or to fetch fresh ones from the server. The constructor reads the stored
 * revision timestamp for the rewards table and starts the task with it at once. doInBackground
 * compares that timestamp plus the user's update frequency with the clock, downloads and upserts
 * when an update is due, records a new revision and then collects image URLs. The getters return
 * null until the background work has filled the fields.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardWrapper extends RequestData{
	
	String LOG_TAG = "RewardWrapper";
	String actionName = "getRewards";
	/**
	 * Filled either from the database or after a successful download; stays null if no DAO was
	 * available or the query failed.
	 */
	List<Reward> rewards;
	Dao<Reward, Integer> dao = null;
	Dao<Revision, Integer> revisionDao = null;
	/**
	 * Defaults to true so that a stored version which fails to parse still leads to a download.
	 */
	private boolean shouldUpdate = true;
	private ArrayList<String> images = null;
	
	
	/**
	 * Compared with MODE_UPDATE_DATA, which forces a download even when cached rows exist and
	 * turns off the offline fallback.
	 */
	private int mode;
	
	public RewardWrapper(DataCompleted ctx, int mode) {
		super(ctx);
		this.mode = mode; 
		String currentRevision = null;
		if (df != null){
			try {
				dao = df.getRewardDao();
				revisionDao = df.getRevisionDao();
				// The stored revision is used only when exactly one row exists for the rewards
				// table; zero or several rows leave currentRevision null, which later makes an
				// update due.
				List<Revision> revList = revisionDao.queryForEq("tableName", "rewards");
				if (revList != null && revList.size() == 1)
					currentRevision = revList.get(0).getVersion();
			} catch (SQLException e) {
				Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
			}
		}
		
		// The revision arrives as params[1] in doInBackground, and the task starts as soon as the
		// wrapper is constructed.
		execute(actionName, currentRevision);
	}

	@Override
	protected JsonObject doInBackground(String... params) {
		JsonObject result = null;
		if (dao != null && revisionDao != null){
			try {
				rewards = dao.queryForAll();
			} catch (SQLException e ) {
				Logger.e(LOG_TAG, "SQLException2: " + e.getMessage());
			}
			//check update frequency
			long updateFrequency = prefs.getLong("updateFrequency", App.DEFAULT_UPDATE_INTERVAL);
			// A frequency of -1 turns updates off, so cached rows are used whenever any exist.
			if (updateFrequency == -1){
				shouldUpdate = false;
				Logger.i(LOG_TAG, "Update frequency is set to \"Never\" ");
			}else{
				
				String ver = null;
				if (params.length == 2)
					ver  = params[1];

				// Without a stored revision an early fixed timestamp is used, so any ordinary
				// frequency makes the data due for update.
				if (ver == null)
					ver = "1970-01-01 00:00:00";

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date currentDataVersion = null;
				try {
					currentDataVersion = formatter.parse(ver); 
				}catch (ParseException e){}
				if (currentDataVersion != null){
					long lastSuccessfulUpdate = currentDataVersion.getTime();
					// The frequency is in milliseconds; for example, with 3,600,000 ms, data saved
					// at time T is reused until the clock reaches T + 3,600,000, and after that a
					// download is due.
					shouldUpdate = lastSuccessfulUpdate + updateFrequency <= System.currentTimeMillis(); 
				}
				Logger.i(LOG_TAG, "data version: " + ver + " current date: " + DateFormat.getDateTimeInstance().format(new Date()));
			}
			Logger.i(LOG_TAG, "should update: " + shouldUpdate);
			//cached data is used when present, mode is not 2 and no update is due
			if (rewards != null && rewards.size() !=0 && mode != MODE_UPDATE_DATA && !shouldUpdate){
				result = new JsonObject();
				Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
			}
			//otherwise download fresh data
			else{
				
				// This branch also runs when the cache is empty, whatever shouldUpdate says.
				Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
				result = super.doInBackground(params); //do actual request
				
				// On failure, result becomes an empty object only when offline with an update due
				// outside update mode, so onPostExecute shows no toast and cached rows stay in
				// use; otherwise result keeps what the request returned.
				if (result != null && errCode.equals(SUCCESS)){
					
					// Each downloaded reward is upserted. Rows absent from the reply stay in the
					// table, and the list is then reread so it holds the whole table.
					List<Reward> list = gson.fromJson(result.get("rewards"), 
							new TypeToken<ArrayList<Reward>>() {}.getType());
					
					for (Reward r : list){
						try{
							dao.createOrUpdate(r);
						}catch(SQLException e){
							Logger.e(e.getMessage());
						}
					}
					try{
						rewards = dao.queryForAll();
					}catch(SQLException e){
						Logger.e(e.getMessage());
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
				    // Written in the same pattern that doInBackground parses, so the next run can
				    // compare it with the clock.
				    String version = sdf.format(new Date());
					//save new version

					Revision rewardsRev = new Revision(8l, "rewards",version, 0L);
					try {
						revisionDao.createOrUpdate(rewardsRev);
					}catch(SQLException e){
						Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
					}
				}
				else{
					//when offline, fall back to the previously cached data
					if (shouldUpdate == true && online == false && mode != MODE_UPDATE_DATA)
						result = new JsonObject();
					Logger.i(LOG_TAG, "Download data error");
				}
			}

			// URLs come from whichever list ended up in rewards, in the same order; images stays
			// null when there are no rewards.
			if (rewards!=null && rewards.size() > 0){
				images = new ArrayList<String>();
				for (int i = 0; i < rewards.size(); i++){
					images.add(rewards.get(i).getImageUrl());
				}
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(JsonObject result) {
		super.onPostExecute(result);
		// The toast appears only when offline and no result, cached or downloaded, was produced.
		if (result == null && !online) {
			Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}

	}

	public List<Reward> getRewards() {
		return rewards;
	}	

	/**
	 * Queries the database rather than the in-memory list, so it covers all stored rows; returns
	 * null if the query throws.
	 */
	public List<Reward> getRewardsByCategory(Long categoryId) {
		List<Reward> list = null;
		try {
			list = dao.queryForEq("categoryId", categoryId); 
		} catch (SQLException e) {
			Logger.e(LOG_TAG, ">>>getRewardsByCategory exception: " + e.getMessage());
		}
		
		return list;
	}
	
	public ArrayList<String> getImagesUrl(){
		return images;
	}
}
