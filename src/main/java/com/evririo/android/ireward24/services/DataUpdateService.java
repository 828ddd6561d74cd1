/*
 * Synchronizes a configured list of data modules one after another and reports progress over a
 * local broadcast. onHandleIntent loads the module names from the modules_to_synchronization
 * array, resets the counters, takes a partial wake lock and starts the first module.
 * synchronizeNext creates the wrapper that matches the current name. The shared completedCallback
 * counts the outcome, advances the index, and either starts the next module or, after the last
 * one, broadcasts a final status and releases the wake lock. Modules therefore run strictly in
 * array order, and each one waits for the previous callback.
 */
package com.evririo.android.ireward24.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.modelwrappers.ConfigurationWrapper;
import com.evririo.android.ireward24.modelwrappers.CouponWrapper;
import com.evririo.android.ireward24.modelwrappers.ImageWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.LocationsWrapper;
import com.evririo.android.ireward24.modelwrappers.NewsWrapper;
import com.evririo.android.ireward24.modelwrappers.ProductCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.ProductWrapper;
import com.evririo.android.ireward24.modelwrappers.RewardCategoriesWrapper;
import com.evririo.android.ireward24.modelwrappers.RewardWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DataUpdateService extends IntentService {

	private final static String LOG_TAG = "DataUpdateService";
	private LocalBroadcastManager broadcastManager;
	private String[] modules;
	/**
	 * Counts the modules whose wrapper reported a non-null result during the current run; compared
	 * with modules.length to choose the final status.
	 */
	private int successUpdatesCounter = 0;
	/**
	 * Index into modules of the module being synchronized; only completedCallback advances it.
	 */
	private int currentModuleIndex = 0;
	/**
	 * Wrappers kept from earlier steps so the images step can collect their image URLs; the coupon
	 * and configuration wrappers are not kept.
	 */
	private NewsWrapper nw = null;
	private LocationCategoriesWrapper lcw = null;
	private LocationsWrapper lw = null;
	private RewardCategoriesWrapper rcw = null;
	private RewardWrapper rw = null;
	private ProductCategoriesWrapper pcw = null;
	private ProductWrapper pw = null;
	/**
	 * Partial wake lock held from the start of a run until the last module's callback.
	 */
	private PowerManager.WakeLock wl = null;
	/**
	 * Called once per module. A null result counts as a failure and is logged with the module
	 * name, which is read before the index moves.
	 */
	private DataCompleted completedCallback = new DataCompleted() {

		@Override
		public void onRequestDataCompleted(JsonObject result) {
			if (result != null) {
				successUpdatesCounter++;
			} else {
				Logger.e(LOG_TAG, modules[currentModuleIndex] + " update fail");
			}
			currentModuleIndex++;
			// Example: with 10 modules the index reaches 10 after the tenth callback, so the run
			// ends; 9 successes out of 10 still produce the failure status.
			if(currentModuleIndex == modules.length){
				Intent completeIntent = new Intent(App.UPDATE_BROADCAST);
				completeIntent.putExtra("message" , "update completed");
				if(successUpdatesCounter == modules.length){
					completeIntent.putExtra("status" , getApplicationContext().getString(R.string.settings_synchronize_success));
				} else {
					completeIntent.putExtra("status" , getApplicationContext().getString(R.string.settings_synchronize_failure));
				}
				broadcastManager.sendBroadcast(completeIntent);
				if(wl != null){
					Logger.i(">>>synchronization end, release WAKE_LOCK");
					wl.release();
				}
			} else {
				synchronizeNext();
			}
		}

	};

	public DataUpdateService() {
		super("DataUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		// Module names come from resources, and their order is the synchronization order.
		modules = getApplicationContext().getResources().getStringArray(R.array.modules_to_synchronization);
		// The counters are reset so that a later intent handled by the same instance starts again
		// from the first module.
		successUpdatesCounter = 0;
		currentModuleIndex = 0;
		Logger.i(">>>synchronization start, acquire WAKE_LOCK");
		// A partial wake lock keeps the CPU running while the screen may be off, so the network
		// steps go on until the release in completedCallback.
		wl = ((PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire(); 
		synchronizeNext();
	}
	
	/**
	 * Starts the module at currentModuleIndex. Names are matched ignoring case, and each branch
	 * sets a progress message and creates an update-mode wrapper that reports to
	 * completedCallback. The run continues only when a created wrapper calls that callback.
	 */
	private void synchronizeNext(){
		final String currentModule = modules[currentModuleIndex];
		final Intent broadcast = new Intent(App.UPDATE_BROADCAST);
		if(currentModule.equalsIgnoreCase("news")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_news));
			nw = new NewsWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("location_category")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_locationsCategories));
			lcw = new LocationCategoriesWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("location")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_locations));
			lw = new LocationsWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("reward_category")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_rewardCategories));
			rcw = new RewardCategoriesWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("rewards")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_rewards));
			rw = new RewardWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("coupons")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_coupons));
			new CouponWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("product_category")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_productCategories));
			pcw = new ProductCategoriesWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("products")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_products));
			pw = new ProductWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("configuration")){
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_configuration));
			new ConfigurationWrapper(completedCallback , RequestData.MODE_UPDATE_DATA);
		} else if(currentModule.equalsIgnoreCase("images")){
			// Merges URLs from the wrappers stored by earlier steps and skips any wrapper that was
			// not created or has no URLs, so "images" must come after those modules in the array
			// to include their images.
			broadcast.putExtra("message" , getApplicationContext().getString(R.string.settings_synchronize_images));
			ArrayList<String> images = new ArrayList<String>();
			if(nw != null && nw.getImagesUrl() != null){
				images.addAll(nw.getImagesUrl());
			}
			if(lcw != null && lcw.getImagesUrl() != null){
				images.addAll(lcw.getImagesUrl());
			}
			if(lw != null && lw.getImagesUrl() != null){
				images.addAll(lw.getImagesUrl());
			}
			if(rcw != null && rcw.getImagesUrl() != null){
				images.addAll(rcw.getImagesUrl());
			}
			if(rw != null && rw.getImagesUrl() != null){
				images.addAll(rw.getImagesUrl());
			}
			if(pcw != null && pcw.getImagesUrl() != null){
				images.addAll(pcw.getImagesUrl());
			}
			if(pw != null && pw.getImagesUrl() != null){
				images.addAll(pw.getImagesUrl());
			}
			new ImageWrapper(completedCallback , images);
		}
		// The progress broadcast is sent after the module's wrapper has been created and carries
		// only "message"; the final broadcast also carries "status".
		broadcastManager.sendBroadcast(broadcast);
	}

}
