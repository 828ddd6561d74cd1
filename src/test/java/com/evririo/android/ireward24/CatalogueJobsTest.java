/*
 * Walks through the news, location, coupon, product and reward screens by tapping desktop tiles
 * and list rows, then checks texts, pictures, barcodes, map markers and empty-state messages
 * against the test server's data. Every activity is built through start(), which records its
 * controller in the static opened list; closeScreens destroys them newest first and clears the
 * last device position. Navigation is chained: tileScreen or tap makes the click, then open()
 * builds the activity from the intent the clicked screen started, failing with "nothing started"
 * when there is none. standAt sets the position the location screens sort and filter by.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.ireward24.database.DatabaseHelper;
import com.evririo.android.ireward24.model.MenuItem;
import com.evririo.android.ireward24.model.UserSession;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 15-25: news, locations, coupons, products and the reward catalogue, started as a user does. */
public class CatalogueJobsTest extends ServerTest {

	/** The screens a test opened, closed after it as a user leaving them would. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/**
	 * Screens are destroyed newest first, as a user backing out would leave them. The last
	 * location is reset because standAt sets it on LocationClient itself, not on a screen.
	 */
	@After
	public void closeScreens() {
		LocationClient.setLastLocation(null);
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).pause().stop().destroy();
		opened.clear();
	}

	private static ActivityController<? extends Activity> start(Class<? extends Activity> c, Intent i) {
		// Every controller is added to opened, so closeScreens tears it down after the test; a
		// test that destroys one itself must remove it from the list first.
		ActivityController<? extends Activity> a = Robolectric.buildActivity(c, i).setup();
		opened.add(a);
		return a;
	}

	/** The desktop of a remembered user (logged in again at start) or of a visitor without login. */
	private Activity desktop(boolean logged) throws Exception {
		// The session is stored with a null token, so a non-null token later means the start-up
		// login has answered; "ST" is passed as the mode string.
		if (logged)
			UserSession.setUserData("ivan@example.com", "tavria123", null, "ST", null);
		final Activity main = start(com.quatalin.tavria.MainActivity.class, null).get();
		if (logged)
			waitFor(() -> UserSession.getUserToken() != null);
		else
			main.findViewById(R.id.buttonNoLogin).performClick();
		// The tile grid being present marks the desktop as ready, whether the user is logged in or
		// not.
		waitFor(() -> main.findViewById(R.id.menuItemsContaner) != null);
		return main;
	}

	/** Taps the desktop tile with the tag and starts the screen it asks for. */
	private static Activity tile(Activity main, String tag) {
		return tileScreen(main, tag).get();
	}

	private static ActivityController<? extends Activity> tileScreen(Activity main, String tag) {
		GridView grid = (GridView) main.findViewById(R.id.menuItemsContaner);
		// Every tile whose tag matches is clicked. With no match nothing is clicked, and open()
		// fails with "nothing started".
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (tag.equals(((MenuItem) grid.getAdapter().getItem(i)).getTag()))
				grid.performItemClick(null, i, 0);
		return open(main);
	}

	/** Builds the activity the given one asked for. */
	private static ActivityController<? extends Activity> open(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// built only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		try {
			// The intent is passed on, so the new screen gets the extras its caller put in.
			return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps row i of the list or grid once it is filled, and builds the screen it opens. */
	private static ActivityController<? extends Activity> tap(Activity a, int listId, int i) throws Exception {
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// Lists are filled only after their data arrives, so clicking before the adapter exists
		// would hit nothing.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, i, 0);
		return open(a);
	}

	/** Waits for the image view to show the server's picture (160 x 120). */
	private static void assertPicture(final ImageView image) throws Exception {
		// Only a BitmapDrawable 160 pixels wide passes, so any other drawable shown in the
		// meantime keeps the wait going.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
	}

	/** The format and text of the barcode the image view shows. */
	private static String barcode(ImageView image) throws Exception {
		// Decoded as in decode() of the account tests; the output looks like "EAN_13
		// 5901234123457".
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
		return r.getBarcodeFormat() + " " + r.getText();
	}

	@Test
	public void newsListShowsVisiblePublicNewsNewestFirst() throws Exception {
		Activity news = tile(desktop(false), "news");
		final ListView list = (ListView) news.findViewById(R.id.newsList);
		waitFor(() -> list.getAdapter() != null);
		// The visitor sees two items, newest first.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Double points weekend", text(first, R.id.newsHeader));
		assertEquals("Collect twice the points this weekend.", text(first, R.id.newsLead));
		assertEquals("01.03.2025", text(first, R.id.newsDate));
		assertEquals("New store on Kanatna St", text(row(list, 1), R.id.newsHeader));
		assertPicture((ImageView) first.findViewById(R.id.newsIcon));
	}

	@Test
	public void newsDetailsShowImageTitleLeadAndHtml() throws Exception {
		Activity news = tile(desktop(true), "news");
		// For a logged user, row 1 is a members' item that the visitor list in
		// newsListShowsVisiblePublicNewsNewestFirst does not contain.
		Activity details = tap(news, R.id.newsList, 1).get();
		assertEquals("Members' sale", text(details, R.id.newsTitle));
		assertEquals("Card holders save 15% on fruit.", text(details, R.id.newsLead2));
		assertTrue(text(details, R.id.newsContent).contains("save 15% on all fruit"));
		assertPicture((ImageView) details.findViewById(R.id.newsImage));
		// Row 0's HTML content carries a link, and the URL of its first URLSpan is checked.
		TextView content = (TextView) tap(news, R.id.newsList, 0).get().findViewById(R.id.newsContent);
		assertEquals("http://www.tavria.example", ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void hiddenNewsIsGoneFromTheList() throws Exception {
		ActivityController<? extends Activity> news = tileScreen(desktop(false), "news");
		Activity details = tap(news.get(), R.id.newsList, 0).get();
		// The removeMessage menu action asks for confirmation; after the positive button the
		// details screen must be finishing.
		details.onOptionsItemSelected(new RoboMenuItem(R.id.removeMessage));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(details.isFinishing());
		// The list screen is paused and resumed, as when a user returns to it, and the hidden item
		// must then be gone, leaving one row.
		news.pause().resume();
		final ListView list = (ListView) news.get().findViewById(R.id.newsList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("New store on Kanatna St", text(row(list, 0), R.id.newsHeader));
	}

	/** The device's position, as the location service reports it. */
	private static void standAt(double latitude, double longitude) {
		android.location.Location here = new android.location.Location("gps");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		LocationClient.setLastLocation(here);
	}

	/** The device stands at 12 Deribasivska St. */
	private static void standAtDeribasivska() {
		standAt(46.4846, 30.7326);
	}

	/** The locations screen from the desktop, once its tabs are there. */
	private ActivityController<? extends Activity> locations() throws Exception {
		final ActivityController<? extends Activity> c = tileScreen(desktop(false), "locs");
		waitFor(() -> c.get().findViewById(R.id.locationList) != null);
		return c;
	}

	private static String streets(Activity a) {
		// Each row becomes "address distance;". With no adapter the loop does not run and the
		// result is an empty string.
		ListView list = (ListView) a.findViewById(R.id.locationList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			sb.append(text(row(list, i), R.id.locationAdress)).append(" ").append(text(row(list, i), R.id.locationDistance)).append(";");
		return sb.toString();
	}

	@Test
	public void locationsListIsSortedByDistanceFromTheDevice() throws Exception {
		standAtDeribasivska();
		Activity a = locations().get();
		// The stores are sorted by distance from the position standAtDeribasivska sets; the first
		// store stands there, hence 0.0 km, and distances have one decimal.
		assertEquals("12 Deribasivska St 0.0 km;3 Hretska Sq 0.4 km;7 Kanatna St 1.0 km;45 Fontanska Rd 4.7 km;", streets(a));
	}

	/** The map of a screen, once its polling has drawn it (before the camera moves to the markers). */
	private static GoogleMap map(Activity a, int containerId) {
		// The map fragment is looked up by container id in the support fragment manager, so the
		// screen must be an ActionBarActivity.
		idle(300);
		return ((SupportMapFragment) ((ActionBarActivity) a).getSupportFragmentManager().findFragmentById(containerId)).getMap();
	}

	@Test
	public void locationsMapHasAMarkerPerLocationThatOpensItsDetails() throws Exception {
		standAtDeribasivska();
		Activity a = locations().get();
		GoogleMap map = map(a, R.id.mapContainer);
		List<Marker> markers = map.getMarkers();
		assertEquals(4, markers.size());
		// Clicking marker 2's info window starts a details screen, whose address must equal that
		// marker's title.
		map.clickInfoWindow(markers.get(2));
		Activity details = open(a).get();
		assertEquals(markers.get(2).getTitle(), text(details, R.id.locationAdr));
	}

	@Test
	public void locationFilterSavesRadiusAndTicksAndTheListFollows() throws Exception {
		standAtDeribasivska();
		Activity a = locations().get();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.locationFilter));
		Activity filter = open(a).get();
		filter.findViewById(R.id.changeFilterRadiusContainer).performClick();
		ListView radiuses = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
		// Row 0 of the radius dialog is 1 km.
		radiuses.performItemClick(row(radiuses, 0), 0, 0);
		assertEquals("1 km", text(filter, R.id.filterRadius));
		ListView categories = (ListView) filter.findViewById(R.id.locationCategoryList);
		categories.performItemClick(row(categories, 1), 1, 0); // unticks Express stores
		categories.performItemClick(row(categories, 0), 0, 0); // the last ticked one stays
		// Unticking the only category still ticked is refused with a toast, so at least one
		// category always stays ticked.
		assertEquals(a.getString(R.string.locations_filter_alert_locationCategories_message), ShadowToast.getTextOfLatestToast());
		// The filter's result is delivered by hand with RESULT_OK, as if the filter screen had
		// finished. Within 1 km and with Express stores unticked, only the store at 0.0 km
		// remains; the one at 0.4 km is within range but left out by category.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle(0);
		assertEquals("12 Deribasivska St 0.0 km;", streets(a));
		assertEquals(1, map(a, R.id.mapContainer).getMarkers().size());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.locationFilter));
		filter = open(a).get();
		// Reopening the filter must show the saved radius and ticks, read back from the checkbox
		// tags.
		assertEquals("1 km", text(filter, R.id.filterRadius));
		categories = (ListView) filter.findViewById(R.id.locationCategoryList);
		assertEquals("not_checked", row(categories, 1).findViewById(R.id.checkbox).getTag());
		assertEquals("checked", row(categories, 0).findViewById(R.id.checkbox).getTag());
	}

	@Test
	public void locationDetailsStartTheirActionsAndTheOneLocationMap() throws Exception {
		standAtDeribasivska();
		Activity d = tap(locations().get(), R.id.locationList, 1).get();
		assertEquals("3 Hretska Sq", text(d, R.id.locationAdr));
		assertEquals("65026 Odesa", text(d, R.id.locationPostalCode));
		assertEquals(d.getString(R.string.locations_details_call_prefix) + " +380482000004", text(d, R.id.phoneNum));
		assertPicture((ImageView) d.findViewById(R.id.locationImage));
		d.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:+380482000004", dial.getAction() + " " + dial.getData());
		d.findViewById(R.id.sendEmail).performClick();
		// The email action is wrapped in a chooser, so the ACTION_SENDTO intent is the
		// EXTRA_INTENT of the intent that was started.
		Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " hretska@tavria.example", mail.getAction() + " " + mail.getData().getSchemeSpecificPart());
		d.findViewById(R.id.goToWebsite).performClick();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.tavria.example", web.getAction() + " " + web.getData());
		d.findViewById(R.id.showOnMap).performClick();
		Activity m = open(d).get();
		Marker marker = map(m, R.id.mapBox).getMarkers().get(0);
		// The marker's title, snippet and coordinates must match the location shown in the
		// details.
		assertEquals("3 Hretska Sq 65026 Odesa " + 46.4825 + " " + 30.7371, marker.getTitle() + " " + marker.getSnippet()
				+ " " + marker.getPosition().latitude + " " + marker.getPosition().longitude);
	}

	@Test
	public void oneLocationMapWithoutALocationStaysEmptyAndCloses() throws Exception {
		// An empty bundle gives the map screen no location, and no map fragment is ever added. The
		// controller is taken out of opened and destroyed here, so closeScreens does not destroy
		// it a second time.
		ActivityController<? extends Activity> m = start(LocationDetailsMapActivity_.class,
				new Intent().putExtra("bundle", new Bundle()));
		idle(300);
		assertNull(((ActionBarActivity) m.get()).getSupportFragmentManager().findFragmentById(R.id.mapBox));
		opened.remove(m);
		m.pause().stop().destroy();
	}

	private static String coupons(Activity a) throws Exception {
		// The newsLead view of each coupon row holds the coupon code, and each code is followed by
		// ";".
		final ListView list = (ListView) a.findViewById(R.id.couponList);
		waitFor(() -> list.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(text(row(list, i), R.id.newsLead)).append(";");
		return sb.toString();
	}

	@Test
	public void couponsListShowsVisibleUnexpiredPublicCoupons() throws Exception {
		// Visitors see the two public coupons that are visible and not expired.
		Activity a = tile(desktop(false), "coup");
		assertEquals("5901234123457;TAVRIA-COFFEE-0042;", coupons(a));
		View first = row((ListView) a.findViewById(R.id.couponList), 0);
		assertEquals("10% off coffee", text(first, R.id.newsHeader));
		assertEquals(a.getString(R.string.coupons_details_expired) + " 31.12.2030", text(first, R.id.newsDate));
	}

	@Test
	public void couponDetailsShowCodeBarcodeDateAndDescription() throws Exception {
		Activity list = tile(desktop(true), "coup");
		// The logged list adds the members' coupon in the middle, and each of the three codes is
		// drawn in a different barcode format.
		assertEquals("5901234123457;MEMBER-BREAD-50;TAVRIA-COFFEE-0042;", coupons(list));
		String shown = "";
		for (int i = 0; i < 3; i++) {
			Activity d = tap(list, R.id.couponList, i).get();
			assertEquals(list.getString(R.string.coupons_details_expired) + " 31.12.2030", text(d, R.id.couponDate));
			shown += text(d, R.id.couponCode) + " " + barcode((ImageView) d.findViewById(R.id.couponBarcodeImage))
					+ " " + text(d, R.id.couponDescription) + ";";
		}
		assertEquals("5901234123457 EAN_13 5901234123457 10% off coffee;"
				+ "MEMBER-BREAD-50 CODE_128 MEMBER-BREAD-50 Second loaf for half price (members only);"
				+ "TAVRIA-COFFEE-0042 QR_CODE TAVRIA-COFFEE-0042 Free coffee with any pastry;", shown);
	}

	/** Page i of the gallery pager, once the pager is filled. */
	private static View page(Activity a, int pagerId, int i) throws Exception {
		// setCurrentItem runs first so the counter title follows the page; instantiateItem then
		// returns that page's view directly.
		final ViewPager pager = (ViewPager) a.findViewById(pagerId);
		waitFor(() -> pager.getAdapter() != null);
		pager.setCurrentItem(i);
		return (View) pager.getAdapter().instantiateItem(pager, i);
	}

	private static String title(Activity a) {
		return text(((ActionBarActivity) a).getSupportActionBar().getCustomView(), R.id.textViewTitle);
	}

	private static String names(Activity a, int gridId, int nameId) throws Exception {
		final GridView grid = (GridView) a.findViewById(gridId);
		waitFor(() -> grid.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			sb.append(text(grid.getAdapter().getView(i, null, grid), nameId)).append(";");
		return sb.toString();
	}

	@Test
	public void productsGridOpensTheGalleryOfOneCategory() throws Exception {
		Activity products = tile(desktop(false), "prod");
		assertEquals("Bakery;Dairy;", names(products, R.id.productCategoriesGrid, R.id.productCategoryName));
		Activity gallery = tap(products, R.id.productCategoriesGrid, 0).get();
		View second = page(gallery, R.id.productGalleryPager, 1);
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.productGalleryPager)).getAdapter().getCount());
		// products_counter_title formatted with (2, 2) means page 2 of 2, after moving to index 1.
		assertEquals(gallery.getString(R.string.products_counter_title, 2, 2), title(gallery));
		assertEquals("Croissant", text(second, R.id.productName));
		assertEquals(gallery.getString(R.string.itemDescription_price) + " 18.50 UAH", text(second, R.id.productPrice));
		TextView link = (TextView) second.findViewById(R.id.productLink);
		assertEquals("http://www.tavria.example/croissant", ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void rewardCatalogueShowsCategoriesThenRewardsWithPoints() throws Exception {
		desktop(true);
		// RewardsActivity_ is started directly rather than from a tile; desktop(true) before it
		// leaves the session logged in.
		Activity rewards = start(RewardsActivity_.class, null).get();
		assertEquals("Leisure;Home;", names(rewards, R.id.rewardCategoriesGrid, R.id.rewardCategoryName));
		Activity gallery = tap(rewards, R.id.rewardCategoriesGrid, 1).get();
		View first = page(gallery, R.id.rewardsGalleryPager, 0);
		// rewards_counter_title formatted with (1, 2): the first of the two rewards in category 1.
		assertEquals(gallery.getString(R.string.rewards_counter_title, 1, 2), title(gallery));
		assertEquals("Kitchen towel set", text(first, R.id.rewardName));
		assertEquals("500 " + gallery.getString(R.string.itemDescription_points), text(first, R.id.rewardPoints));
	}

	@Test
	public void emptyCatalogueListsSaySo() throws Exception {
		// The server's news, coupons and products are emptied before the desktop starts, so every
		// screen falls back to its noData text.
		for (String key : new String[] { "news", "coupons", "products" })
			while (server.list(key).size() > 0)
				server.list(key).remove(0);
		Activity main = desktop(false);
		final Activity news = tile(main, "news");
		waitFor(() -> news.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(news.getString(R.string.news_noNews), text(news, R.id.noData));
		final Activity coupons = tile(main, "coup");
		waitFor(() -> coupons.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(coupons.getString(R.string.coupons_noCoupons), text(coupons, R.id.noData));
		// The product categories still exist, so the grid can be tapped, but the gallery behind it
		// has no products.
		final Activity gallery = tap(tile(main, "prod"), R.id.productCategoriesGrid, 1).get();
		waitFor(() -> gallery.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(gallery.getString(R.string.products_noProducts), text(gallery, R.id.noData));
	}

	/** Runs the statements on the app's database. */
	private static void sql(String... statements) {
		// getHelper and releaseHelper are kept paired around the statements, which run in the
		// order given.
		SQLiteDatabase db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getWritableDatabase();
		for (String statement : statements)
			db.execSQL(statement);
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void storedCatalogueThatCantBeReadIsDownloadedAgain() throws Exception {
		// The stored tables are broken: news, rewards and both category tables are dropped, and
		// locations is hidden under another name, so reading any of them fails.
		sql("DROP TABLE news", "DROP TABLE rewards", "DROP TABLE reward_categories", "DROP TABLE product_categories",
				"ALTER TABLE locations RENAME TO kept");
		Activity main = desktop(true);
		final ListView news = (ListView) tile(main, "news").findViewById(R.id.newsList);
		waitFor(() -> news.getAdapter() != null);
		// Three items come from the server again, the count a logged user sees.
		assertEquals(3, news.getAdapter().getCount());
		// without locations to show, the locations screen closes; so it does without their categories
		final Activity locations = tile(main, "locs");
		waitFor(locations::isFinishing);
		settle();
		// The locations are put back but their categories are dropped, and the screen must close
		// again.
		sql("ALTER TABLE kept RENAME TO locations", "DROP TABLE location_categories");
		final Activity again = tile(main, "locs");
		waitFor(again::isFinishing);
		// product categories, rewards and reward categories can't be kept either: their screens say there are none
		final Activity products = tile(main, "prod");
		waitFor(() -> products.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(products.getString(R.string.products_categories_noProducts), text(products, R.id.noData));
		final Activity categories = start(RewardsActivity_.class, null).get();
		waitFor(() -> categories.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(categories.getString(R.string.rewards_categories_noRewards), text(categories, R.id.noData));
		Bundle home = new Bundle();
		// categoryId 2 is passed as a Serializable inside the "bundle" extra, the same shape the
		// gallery is started with elsewhere.
		home.putSerializable("categoryId", 2L);
		final Activity gallery = start(RewardsGalleryActivity_.class, new Intent(categories, RewardsGalleryActivity_.class)
				.putExtra("bundle", home)).get();
		waitFor(() -> gallery.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		assertEquals(gallery.getString(R.string.rewards_noRewards), text(gallery, R.id.noData));
	}

	@Test
	public void newsWithoutServerSaysItDidNotAnswer() throws Exception {
		Activity main = desktop(false);
		// The server is stopped only after the desktop has loaded, so the news request is the one
		// that goes unanswered and ends in the timeOut toast.
		server.stop();
		tile(main, "news");
		waitFor(() -> main.getString(R.string.error_timeOut).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void configurationErrorHidesTheFooterLink() throws Exception {
		// With getConfiguration failing, the footer link is hidden, while PropertiesManager still
		// returns the footer_link resource.
		server.failing = "getConfiguration";
		Activity main = desktop(false);
		settle();
		assertEquals(View.INVISIBLE, shown((ActionBarActivity) main).getView().findViewById(R.id.link).getVisibility());
		assertEquals(main.getString(R.string.footer_link), PropertiesManager.getFooterLink(main));
		// the error was not kept as the configuration: the next start asks again and shows the link
		server.failing = null;
		// opened.remove(0) is the first MainActivity, which is destroyed before the second start.
		opened.remove(0).pause().stop().destroy();
		Activity again = desktop(false);
		settle();
		assertEquals(View.VISIBLE, shown((ActionBarActivity) again).getView().findViewById(R.id.link).getVisibility());
	}

	@Test
	public void withoutDevicePositionLocationsCentreOnTheDefaultPosition() throws Exception {
		Activity a = locations().get();
		// Without a device position the list is not sorted by distance, and each row is the
		// address followed by a space and an empty distance.
		assertEquals("12 Deribasivska St ;45 Fontanska Rd ;7 Kanatna St ;3 Hretska Sq ;", streets(a));
		// The camera target is read before it moves to the markers, so it must still be the
		// default position taken from the string resources.
		LatLng start = map(a, R.id.mapContainer).getCameraPosition().target;
		assertEquals(a.getString(R.string.defaultLocationLatitude) + " " + a.getString(R.string.defaultLocationLongitude),
				start.latitude + " " + start.longitude);
	}

	@Test
	public void farFromEveryLocationListAndMapSayNoLocations() throws Exception {
		standAt(50.45, 30.52); // Kyiv
		// Without any store near this position, the list shows noData, the map has no markers, and
		// a toast says the same.
		Activity a = locations().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());
		assertEquals(a.getString(R.string.locations_noLocation), text(a, R.id.noData));
		assertEquals(0, map(a, R.id.mapContainer).getMarkers().size());
		assertEquals(a.getString(R.string.locations_noLocation), ShadowToast.getTextOfLatestToast());
	}
}
