/*
 * Checks the settings screen and the news download schedule against the test server. openSettings
 * reaches SettingsActivity_ through the desktop tile tagged sett. The chosen frequency is saved in
 * milliseconds under updateFrequency in App.PREFERENCES_NAME, with -1 meaning never. NewsWrapper
 * in mode 1 must respect that value and the stored news Revision before sending getNews, while
 * mode 2 always sends it. synchronize starts DataUpdateService by hand and records the progress
 * dialog after each App.UPDATE_BROADCAST, so tests can compare module order and the data stored
 * afterwards.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.MenuItem;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.NewsWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.services.DataUpdateService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatalin.tavria.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 10 (settings) and 11 (synchronise now). */
public class SettingsJobsTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Desktop of a remembered user -> settings tile. */
	private SettingsActivity_ openSettings() {
		UserSession.setUserData("ivan@example.com", "tavria123", null, UserSession.LOGGED_STANDARD, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menuItemsContaner);
		// performItemClick runs the grid's listener, whose startActivity the shadow records for
		// the next line to pick up.
		for (int i = 0; i < grid.getCount(); i++)
			if (((MenuItem) grid.getItemAtPosition(i)).getTag().equals("sett"))
				grid.performItemClick(null, i, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity_.class, next).setup().get();
	}

	private long freq() {
		// -2 marks "never saved", kept apart from -1, which the tests use for a never setting.
		return app.getSharedPreferences(App.PREFERENCES_NAME, 0).getLong("updateFrequency", -2);
	}

	/**
	 * Counts the getNews requests the server recorded, which shows whether NewsWrapper really
	 * downloaded.
	 */
	private int newsDownloads() {
		int n = 0;
		for (JsonObject r : server.requests)
			n += r.get("action").getAsString().equals("getNews") ? 1 : 0;
		return n;
	}

	/** Runs a NewsWrapper to its end. */
	private void loadNews(int mode) throws Exception {
		// A one-element array, because the anonymous callback can only write through an
		// effectively final local.
		final boolean[] done = {false};
		// Nothing is called after construction, so the constructor itself starts the request; its
		// callback arrives on the main looper, which waitFor keeps running.
		new NewsWrapper(new DataCompleted() {
			@Override
			public void onRequestDataCompleted(JsonObject result) {
				done[0] = true;
			}
		}, mode);
		waitFor(() -> done[0]);
	}

	@Test
	public void settingsChooseAndSaveFrequency() throws Exception {
		SettingsActivity_ settings = openSettings();
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.synchronizeOptions);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		// Group 0 holds the six frequency choices in order, with the hour and day counts filled in
		// from integer resources.
		for (int i = 0; i < adapter.getChildrenCount(0); i++)
			shown.add((String) adapter.getChild(0, i));
		assertEquals(Arrays.asList(app.getString(R.string.settings_always),
				app.getString(R.string.settings_hours, app.getResources().getInteger(R.integer.synchronization_interval_hours)),
				app.getString(R.string.settings_everyday),
				app.getString(R.string.settings_days, app.getResources().getInteger(R.integer.synchronization_interval_days)),
				app.getString(R.string.settings_weekly), app.getString(R.string.settings_never)), shown);

		list.expandGroup(0);
		idle();
		// header, group, then the children: "weekly" is child 4
		list.performItemClick(list.getChildAt(6), 6, 4);
		settings.onOptionsItemSelected(new RoboMenuItem(R.id.saveSettings));
		// 7 days × 24 h × 3600 s × 1000 ms = 604,800,000 ms; the L makes the product a long to
		// match the stored value.
		assertEquals(7 * 24 * 3600 * 1000L, freq());
		// Saving also closes the screen.
		assertTrue(settings.isFinishing());

		// the news wrapper downloads into an empty table, then not again before a week has passed
		loadNews(1);
		loadNews(1);
		// Exactly one request: the second load found the week not yet over and sent nothing.
		assertEquals(1, newsDownloads());
	}

	@Test
	public void newsDownloadOnlyWhenDue() throws Exception {
		RequestData.setContext(app);
		// A news revision dated eight days back in yyyy-MM-dd HH:mm:ss form; since 8 days exceed
		// the 7-day frequency set below, a load is due.
		Revision old = new Revision(4L, "news", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
				new Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)), 0L);
		app.getSharedPreferences(App.PREFERENCES_NAME, 0).edit().putLong("updateFrequency", 7 * 24 * 3600 * 1000L).commit();
		loadNews(1); // empty table
		new DaoFactory(app).getRevisionDao().createOrUpdate(old);
		loadNews(1); // a week and a day old: due
		assertEquals(2, newsDownloads());
		// Puts the old date back, so a weekly setting would make the next load due, and only the
		// -1 setting can stop it.
		new DaoFactory(app).getRevisionDao().createOrUpdate(old);
		app.getSharedPreferences(App.PREFERENCES_NAME, 0).edit().putLong("updateFrequency", -1).commit();
		loadNews(1); // never
		assertEquals(2, newsDownloads());
		// Mode 2 is the synchronise-now path, so the count rises to 3 even with -1 stored.
		loadNews(2); // synchronise now downloads whatever the setting
		assertEquals(3, newsDownloads());
	}

	/** Footer "synchronise now" -> the service the fragment starts, run as the system runs it. */
	private List<String> synchronize(SettingsActivity_ settings) throws Exception {
		final List<String> messages = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// after the fragment's own receiver: what the progress dialog shows now
				ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
				// A dismissed dialog is recorded as closed, the end signal that synchronize waits
				// for.
				messages.add(pd.isShowing() ? shadowOf(pd).getMessage().toString() : "closed");
			}
		}, new IntentFilter(App.UPDATE_BROADCAST));
		settings.findViewById(R.id.synchronizeNow).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Robolectric only records startService; the service does not run until the test builds it
		// below.
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(DataUpdateService.class.getName(), service.getComponent().getClassName());
		// startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
		Robolectric.buildService(DataUpdateService.class, service).create().startCommand(0, 1);
		waitFor(() -> messages.contains("closed"));
		return messages;
	}

	@Test
	public void synchronizeNowStoresEveryModule() throws Exception {
		SettingsActivity_ settings = openSettings();
		List<String> messages = synchronize(settings);
		// The expected progress order is one message per module, taken from strings named
		// settings_synchronize_<key>, followed by closed.
		String[] keys = {"news", "locationsCategories", "locations", "rewardCategories", "rewards", "coupons",
				"productCategories", "products", "configuration", "images"};
		List<String> expected = new ArrayList<String>();
		for (String k : keys)
			expected.add(app.getString(app.getResources().getIdentifier("settings_synchronize_" + k, "string", app.getPackageName())));
		expected.add("closed");
		assertEquals(expected, messages);
		assertEquals(app.getString(R.string.settings_synchronize_success), ShadowToast.getTextOfLatestToast());

		// every list of the server's data is stored
		JsonObject data = new Gson().fromJson(new FileReader("stubs/server/data.json"), JsonObject.class);
		DaoFactory df = new DaoFactory(app);
		// daos and lists pair up by index, each DAO's row count against the length of the JSON
		// array of that name.
		Dao<?, ?>[] daos = {df.getNewsDao(), df.getLocationDao(), df.getLocationCategoriesDao(), df.getRewardDao(),
				df.getRewardCategoriesDao(), df.getCouponsDao(), df.getProductDao(), df.getProductCategoriesDao()};
		String[] lists = {"news", "locations", "locationCategories", "rewards", "rewardCategories", "coupons",
				"products", "productCategories"};
		for (int i = 0; i < daos.length; i++)
			assertEquals(lists[i], data.getAsJsonArray(lists[i]).size(), daos[i].countOf());
		// The configuration is stored as a string preference; finding the server's WWW_ADDRESS in
		// it shows the server's configuration was saved.
		assertTrue(app.getSharedPreferences(App.PREFERENCES_NAME, 0).getString("configuration", "")
				.contains(data.getAsJsonObject("configuration").get("WWW_ADDRESS").getAsString()));
		// the pictures came through AuthImageDownloader into the disk cache
		String url = App.SERVICE_URL + "images/news1-thumb.png";
		// url is built from App.SERVICE_URL, so it names this test's server.
		assertTrue(ImageLoader.getInstance().getDiscCache().get(url).length() > 0);
	}

	@Test
	public void synchronizeFailsWithoutServer() throws Exception {
		SettingsActivity_ settings = openSettings();
		// With the server gone every request fails; synchronize still waits for the dialog to
		// close, so the failure path must close it too.
		server.stop();
		synchronize(settings);
		assertEquals(app.getString(R.string.settings_synchronize_failure), ShadowToast.getTextOfLatestToast());
	}
}
