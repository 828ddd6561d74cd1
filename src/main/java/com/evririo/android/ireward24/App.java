package com.evririo.android.ireward24;

import android.app.Application;

import com.evririo.android.ireward24.net.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Global state is held in static fields that are filled in onCreate, so they are null or false
 * until the Application has been created.
 */
public class App extends Application {
	
	// ---------------- Application constants -----------------
	public static String BUGSENSE_SESSION_ID;
	
	public static String FLURRY_SESSION_ID;
	
	public static String SERVICE_URL;
	
	public static boolean IS_WELCOME_SCREEN_AVAILABLE;
	
	/**
	 * This is a compile-time constant, so code guarded by it is dropped from the build while it
	 * stays false.
	 */
	public static final boolean LOG_ON = false;
	
	/**
	 * Default update interval in milliseconds;
	 */
	public static long DEFAULT_UPDATE_INTERVAL = 21600000L; // 6 hours
	
	private static long ONE_HOUR = 60 * 60 * 1000;
	/**
	 * ONE_HOUR must stay declared above this line because static fields initialise in textual
	 * order. ONE_DAY is 86,400,000 ms.
	 */
	private static long ONE_DAY = 24 * ONE_HOUR;
	
	// broadcasting action constants
	public static String UPDATE_BROADCAST = "com.evririo.android.updateProgressBroadcast";
	public static String UPDATE_LOCATIONS_BROADCAST = "com.evririo.android.updatePositionBroadcast";
	
	// ---------------- Global data holders -----------------
	
	// update aps intervals array
	private static long[] updateIntervals;

	// application context
	private static App ctx;

	// preferences' name
	public static String PREFERENCES_NAME;

	// ---------------- Constructors -----------------
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Only the first App instance is kept.
		if (ctx == null) {
			ctx = this;
		}
		
		BUGSENSE_SESSION_ID = getResources().getString(R.string.bugsense_session_id);
		FLURRY_SESSION_ID = getResources().getString(R.string.flurry_session_id);
		SERVICE_URL = getResources().getString(R.string.request_url);
		
		PREFERENCES_NAME = getPackageName() + ".prefs";
		
		IS_WELCOME_SCREEN_AVAILABLE = getResources().getBoolean(R.bool.welcome_screen_available);

		// init update intervals array
		updateIntervals = new long[6];
		updateIntervals[0] = 0;
		// ONE_HOUR is a long, so the int resource is widened before multiplying. For example, 3
		// hours gives 10,800,000 ms.
		updateIntervals[1] = (getResources().getInteger(R.integer.synchronization_interval_hours)) * ONE_HOUR;
		updateIntervals[2] = ONE_DAY;
		updateIntervals[3] = (getResources().getInteger(R.integer.synchronization_interval_days)) * ONE_DAY;
		updateIntervals[4] = 7 * ONE_DAY; // 7 days
		// Slots 0 and 5 hold the fixed values 0 and -1, not durations.
		updateIntervals[5] = -1;
		
		// create default options for image loader which will be used in all displayImage() calls
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
				.threadPoolSize(4)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
				        new AuthImageDownloader(this, 10000, 10000))
				.build();
		
		// This must run before any screen displays an image through ImageLoader.
		ImageLoader.getInstance().init(config);
		
	}

	// ---------------- Getters / Setters -----------------
	
	public static App getAppCtx() {
		return ctx;
	}

	public static long[] getUpdateIntervals() {
		return updateIntervals;
	}

	// ---------------- Data Holders -----------------

	// application run types
	public enum AppRunType {
		NORMAL, // normal run - nothing changed
		AFTER_UPDATE, // first run of the new version
		FIRST // first time run of the application
	}

}
