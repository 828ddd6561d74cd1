/*
 * Registers the device for push messages with Google Cloud Messaging when Google Play services are
 * available. The constructor copies the sender id from a string resource into the static
 * SENDER_ID. It then runs the registration in a background task, because the blocking register
 * call must not run on the main thread. Static helpers store a registration id in the default
 * shared preferences and register through the older GCMRegistrar route.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evririo.android.ireward24.R;
import com.evririo.android.library.log.Logger;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMWrapper {
	
	
	public static String SENDER_ID = "";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PREFERENCES_KEY = "GCMId";

	private GoogleCloudMessaging gcm;
	private Context context;

	public GCMWrapper(Context context) {
		this.context = context;
        SENDER_ID = context.getString(R.string.gcm_id);
		tryToRegisterGCM();
	}

	boolean isGooglePlayServicesAvailable() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// If Google Play services is available
		return ConnectionResult.SUCCESS == resultCode;
	}

	
	
	private void tryToRegisterGCM() {
		
		if (isGooglePlayServicesAvailable()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			registerInBackground();
		}
	}
	
	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// IO failures are only logged; no retry is made here.
					gcm.register(SENDER_ID);
				} catch (IOException ex) {
					Logger.e(ex.getLocalizedMessage());
				}
				return null;
			}
		}.execute(null, null, null);

	}

	public static void saveRegId(Context context, String regId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored under the "GCMId" key of the default preferences, not in the App.PREFERENCES_NAME
		// file the other wrappers use.
		editor.putString(PREFERENCES_KEY, regId);
		editor.commit();
	}
	public static void registerFallback(Context context)
	{
		// SENDER_ID holds the resource value only after a GCMWrapper has been constructed, so one
		// must be created before this is called.
		GCMRegistrar.register(context, SENDER_ID);
	}
	
}
