/*
 * Exercises the reward, order, transaction-history and invitation screens end to end against the
 * test server from ServerTest. Each test logs in or signs in to Facebook, opens a screen from the
 * launcher grid with openTile, and drives its widgets. It then checks both the views and the
 * server's state: the recorded requests, the lists returned by server.list, and fresh replies to
 * post. Static state is reset around every test, because the refresh flag and the Facebook session
 * outlive a single test. Helpers like order and post call the server directly to set up or read
 * data without going through the UI.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.android.ireward24.fragments.InvitationsFragment_;
import com.evririo.android.ireward24.fragments.RegisterFragment_;
import com.evririo.android.ireward24.fragments.StartFragment;
import com.evririo.android.ireward24.fragments.StartFragment_;
import com.evririo.android.ireward24.model.MenuItem;
import com.evririo.android.ireward24.model.OrderRewardTo;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.Net;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quatalin.tavria.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 26-31: awards, orders, transaction history and invitations, run from the app's screens. */
public class OrdersJobsTest extends ServerTest {

	/**
	 * Runs before each test, since the static flag would otherwise carry a pending desktop refresh
	 * from one test into the next.
	 */
	@Before
	public void noPendingDesktopRefresh() {
		StartFragment.SHOULD_REFRESH_DESKTOP = false;
	}

	/**
	 * Clears the static Facebook user and login error after each test, so one test's sign-in or
	 * failure can't leak into the next.
	 */
	@After
	public void signOutFacebook() {
		Session.setSignedInUser(null, null, null, null);
		Session.setLoginError(null);
	}

	/** Starts the launcher (the desktop of the remembered user) and taps the tile with the given title. */
	private static Intent openTile(int title) throws Exception {
		// The launcher is built fresh and brought to the resumed state, so its grid already holds
		// the tiles of the remembered user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.menuItemsContaner);
		// Every tile with a matching title is clicked; if none matches, no activity is started and
		// the returned intent is null.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((MenuItem) grid.getAdapter().getItem(i)).getName().equals(main.getString(title))) {
				grid.performItemClick(null, i, 0);
			}
		}
		// getNextStartedActivity pops the intent, so a caller gets it only once.
		return shadowOf(main).getNextStartedActivity();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup();
	}

	/**
	 * Reads the award names in adapter order, which is the order the grid shows them in.
	 */
	private static List<String> awardNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((Reward) grid.getAdapter().getItem(i)).getAwardName());
		}
		return names;
	}

	/** A downward drag on the view, as a user pulls to refresh. */
	private static void pull(View v) {
		// Takes the view's window coordinates, because the events are sent to the root view, whose
		// coordinate space is the window.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		// The touch starts 5 px inside the view's corner so it lands on the view. It then moves
		// 200 px down over 100 ms, split into down, move and up events.
		float x = at[0] + 5, y = at[1] + 5;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
	}

	/**
	 * Counts the server's recorded requests whose "action" matches. Tests compare these counts
	 * before and after a tap to prove exactly one request was sent.
	 */
	private int requests(String action) {
		int n = 0;
		for (JsonObject r : server.requests) {
			if (action.equals(r.get("action").getAsString())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void awardsListSortsPullsAndFilters() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		ActivityController<AwardsActivity_> awards = start(AwardsActivity_.class, openTile(R.string.awards_title));
		final GridView grid = (GridView) awards.get().findViewById(android.R.id.list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("Cinema ticket", "Museum pass", "Kitchen towel set", "Coffee maker"), awardNames(grid));

		// Removing the fourth stored reward on the server makes a second fetch return three, so
		// the count of 3 shows the pull really reloaded the list.
		server.list("rewards").remove(3);
		pull(grid);
		// Waiting for the second getRewards request, not only for the count, ties the shorter list
		// to the pull.
		waitFor(() -> requests("getRewards") == 2 && grid.getAdapter().getCount() == 3);

		// The awards screen is paused and stopped before the filter screen starts, as Android
		// would do. Restarting it afterwards is when it picks up the new filter.
		awards.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.filterAwards));
		awards.pause().stop();
		ActivityController<AwardFilterActivity_> filter = start(AwardFilterActivity_.class,
				shadowOf(awards.get()).getNextStartedActivity());
		((EditText) filter.get().findViewById(R.id.awardPointsField)).setText("600");
		ListView categories = (ListView) filter.get().findViewById(android.R.id.list);
		categories.performItemClick(categories.getChildAt(0), 0, categories.getAdapter().getItemId(0));
		filter.pause().stop().destroy();
		awards.restart().resume();
		assertEquals(Arrays.asList("Kitchen towel set"), awardNames(grid));
	}

	@Test
	public void awardsWithNoCategoryTickedAndNoPointsLimitShowsAll() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		ActivityController<AwardsActivity_> awards = start(AwardsActivity_.class, openTile(R.string.awards_title));
		final GridView grid = (GridView) awards.get().findViewById(android.R.id.list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		awards.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.filterAwards));
		awards.pause().stop();
		ActivityController<AwardFilterActivity_> filter = start(AwardFilterActivity_.class,
				shadowOf(awards.get()).getNextStartedActivity());
		ListView categories = (ListView) filter.get().findViewById(android.R.id.list);
		// Each category row is clicked exactly once. With no points entered, the expected result
		// is all four awards in their original order.
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			categories.performItemClick(categories.getChildAt(i), i, categories.getAdapter().getItemId(i));
		}
		filter.pause().stop().destroy();
		awards.restart().resume();
		assertEquals(Arrays.asList("Cinema ticket", "Museum pass", "Kitchen towel set", "Coffee maker"), awardNames(grid));
	}

	@Test
	public void orderAwardTakesPointsAndShowsOrderNumber() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		ActivityController<AwardsActivity_> awards = start(AwardsActivity_.class, openTile(R.string.awards_title));
		GridView grid = (GridView) awards.get().findViewById(android.R.id.list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// Position 1 is the second award, "Museum pass".
		grid.performItemClick(null, 1, 1);
		Activity details = start(AwardDetailsActivity_.class, shadowOf(awards.get()).getNextStartedActivity()).get();
		assertEquals("Museum pass", text(details, R.id.orderDetailsName));
		// Two plus taps and one minus tap leave the quantity at 2.
		details.findViewById(R.id.orderDetailsPlus).performClick();
		details.findViewById(R.id.orderDetailsPlus).performClick();
		details.findViewById(R.id.orderDetailsMinus).performClick();
		assertEquals("2", text(details, R.id.orderDetailsQuantity));
		// the screen ignores taps within a second of the device clock's start (a device has been up longer)
		idle(1000);
		settle();
		// The count is read after settling so that only the tap's own request adds one.
		int asked = requests("getWelcomeInfo");
		details.findViewById(R.id.orderDetailsNextButton).performClick();
		Intent toConfirm = next(details);
		assertEquals(asked + 1, requests("getWelcomeInfo"));

		Activity confirm = start(AwardConfirmActivity_.class, toConfirm).get();
		// Two Museum passes at 250 each cost 500 points, against the user's 650. After the order,
		// 650 − 500 leaves the 150 checked below.
		assertEquals("2 " + confirm.getResources().getQuantityString(R.plurals.award_confirmation_points, 500, 500)
				+ " " + confirm.getResources().getQuantityString(R.plurals.award_confirmation_points, 650, 650),
				text(confirm, R.id.orderConfirmationQuantity) + " " + text(confirm, R.id.orderConfirmationPrice) + " "
						+ text(confirm, R.id.orderConfirmationUserPoints));
		confirm.findViewById(R.id.orderConfirmOrderBtn).performClick();
		Activity result = start(AwardOrderedResultActivity_.class, next(confirm)).get();
		// The server starts with one order, so index 1 in showOrders is the one just placed.
		JsonObject order = post("showOrders").getAsJsonArray("orders").get(1).getAsJsonObject();
		assertEquals(order.get("orderId").getAsString(), text(result, R.id.orderId));
		assertEquals(150, post("getWelcomeInfo").get("points").getAsInt());
		withText(result, result.getString(R.string.orders_title)).performClick();
		Activity orders = start(MyOrdersActivity_.class, next(result)).get();
		ListView list = (ListView) orders.findViewById(android.R.id.list);
		// Waits for the two orders. The new one shows first with status O, which is how
		// newest-first order is proven here.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Museum pass " + orders.getString(R.string.order_status_name_O),
				text(row(list, 0), R.id.orderName) + " " + status(list, 0));
	}

	@Test
	public void orderTappedAgainWithinASecondCanBeTappedLater() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		ActivityController<AwardsActivity_> awards = start(AwardsActivity_.class, openTile(R.string.awards_title));
		GridView grid = (GridView) awards.get().findViewById(android.R.id.list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// The details screen is reached by tapping the first award.
		grid.performItemClick(null, 0, 0);
		Activity details = start(AwardDetailsActivity_.class, shadowOf(awards.get()).getNextStartedActivity()).get();
		idle(1000);
		settle();
		View order = details.findViewById(R.id.orderDetailsNextButton);
		order.performClick();
		next(details);
		// back from the confirmation at once, the user taps again within the second
		order.performClick();
		// The repeated tap must not leave the button disabled. After another second the next tap
		// has to start the confirmation again, or next times out.
		assertTrue(order.isEnabled());
		idle(1000);
		order.performClick();
		next(details);
	}

	@Test
	public void tooExpensiveOrderShowsNotEnoughPointsAndTakesNothing() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		// The coffee maker costs 1200 points against the user's 650, so the server refuses the
		// order.
		OrderRewardTo coffee = new OrderRewardTo(1, "PP-1200", "CAT-HOME", "Coffee maker", 1200);
		Activity confirm = start(AwardConfirmActivity_.class, AwardConfirmActivity.prepareIntent(coffee, 650,
				RuntimeEnvironment.getApplication())).get();
		confirm.findViewById(R.id.orderConfirmOrderBtn).performClick();
		waitFor(() -> confirm.getString(R.string.error_notEnoughPoints).equals(ShadowToast.getTextOfLatestToast()));
		// a refused order is not taken for a lapsed login: no second login, no second order
		assertEquals(1, requests("login"));
		assertEquals(1, requests("orderAward"));
		assertNull(shadowOf(confirm).getNextStartedActivity());
		// Points and the order list are unchanged: still 650 points and only the one order.
		assertEquals(650, post("getWelcomeInfo").get("points").getAsInt());
		assertEquals(1, post("showOrders").getAsJsonArray("orders").size());
	}

	@Test
	public void myOrdersNewestFirstAndCancelReturnsPoints() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		// The order is placed directly on the server, not through the UI, costing 100 points and
		// leaving 550.
		order("Cinema ticket", 100);
		Activity orders = start(MyOrdersActivity_.class, openTile(R.string.orders_title)).get();
		ListView list = (ListView) orders.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(orders.getString(R.string.order_status_name_O) + " " + orders.getString(R.string.order_status_name_R),
				status(list, 0) + " " + status(list, 1));
		// The older order, with status R, has no cancel button; only the open order at row 0 can
		// be cancelled.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.orderCancel).getVisibility());
		row(list, 0).findViewById(R.id.orderCancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(orders.getString(R.string.orders_cancel_order_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> orders.getString(R.string.order_status_name_C).equals(status(list, 0)));
		// Cancelling returns the 100 points, bringing the balance back to 650.
		assertEquals(650, post("getWelcomeInfo").get("points").getAsInt());
	}

	@Test
	public void transactionHistoryListsPullsAndOpensDetails() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		Activity history = start(TransactionHistoryActivity_.class, openTile(R.string.transactions_title)).get();
		ListView list = (ListView) history.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// The day-month-year format must match the date the rows show.
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
		assertEquals("40 " + history.getString(R.string.transactions_transaction_points_format) + " "
				+ history.getString(R.string.transactions_transaction_type_I) + " " + day.format(1740069900000L),
				rowText(list, 0));
		// An order of 250 points adds a fifth transaction, shown first as −250 with type R and
		// today's date.
		long orderId = order("Museum pass", 250);
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		String today = day.format(new Date());
		assertEquals("-250 " + history.getString(R.string.transactions_transaction_points_format) + " "
				+ history.getString(R.string.transactions_transaction_type_R) + " " + today, rowText(list, 0));
		list.performItemClick(row(list, 0), 0, 0);
		Activity details = start(TransactionHistoryDetailsActivity_.class, shadowOf(history).getNextStartedActivity()).get();
		waitFor(() -> ("Order " + orderId).equals(text(details, R.id.transactionDetailsComment)));
		assertEquals(today + " " + history.getString(R.string.transactions_transaction_status_1),
				text(details, R.id.transactionDetailsRealizationDate) + " " + text(details, R.id.transactionDetailsStatus));
		// details the app can't read are reported, not shown as an empty success
		server.list("accounts").get(0).getAsJsonObject().getAsJsonArray("transactions").get(0).getAsJsonObject()
				.addProperty("processDate", "tomorrow");
		list.performItemClick(row(list, 4), 4, 0);
		start(TransactionHistoryDetailsActivity_.class, shadowOf(history).getNextStartedActivity());
		waitFor(() -> history.getString(R.string.error_invalidMessageFormat).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registrationListsInvitersAndAcceptingOneFinishesOnDesktop() throws Exception {
		Session.setSignedInUser("fb-token-maria", "Maria", "Shevchenko", "maria@example.com");
		MainActivity a = register();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The adapter holds two rows besides the invitations, so one invitation means a count of
		// 3, with the inviter at position 1.
		assertEquals(1, list.getAdapter().getCount() - 2);
		View olena = list.getAdapter().getView(1, null, list);
		assertEquals("Olena Kovalenko", ((TextView) olena.findViewById(R.id.textViewName)).getText().toString());
		olena.findViewById(R.id.buttonAccept).performClick();
		waitFor(() -> shown(a) instanceof StartFragment_);
		assertEquals(UserSession.LOGGED_BY_FACEBOOK, UserSession.getUserMode());
		// Accepting sets the stored invitation to status A; ignoring, in the next test, leaves it
		// at P.
		assertEquals("A", server.list("invitations").get(0).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void ignoringInvitationsRegistersAndLeavesThemPending() throws Exception {
		Session.setSignedInUser("fb-token-maria", "Maria", "Shevchenko", "maria@example.com");
		MainActivity a = register();
		a.findViewById(R.id.buttonIgnore).performClick();
		waitFor(() -> shown(a) instanceof StartFragment_);
		assertTrue(UserSession.isUserLogged());
		assertEquals("P", server.list("invitations").get(0).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void familyInvitationsShowStatusesAndAnswers() throws Exception {
		// Maria registered earlier, leaving Olena's invitation unanswered
		JSONObject maria = new JSONObject().put("action", "createVirtualAccount").put("firstName", "Maria")
				.put("lastName", "Shevchenko").put("email", "maria@example.com").put("mobile", "+380501112233")
				.put("invitationAnswer", true).put("facebookToken", "fb-token-maria");
		// Registers the account straight through Net, so the invitations screen later opens for an
		// existing user.
		new Net().postJSON(maria.toString());
		logIn("", "", "fb-token-maria");
		// Each id-and-name pair after the email is a Facebook relative. The screen then lists one
		// row per relative.
		Session.setSignedInUser("fb-token-maria", "Maria", "Shevchenko", "maria@example.com",
				"100001", "Olena Kovalenko", "100077", "Petro Shevchenko");
		Activity invitations = start(InvitationsActivity_.class, openTile(R.string.invitations_title)).get();
		ListView list = (ListView) invitations.findViewById(R.id.listView);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// Rows are looked up again inside each wait, because a held row view may be stale once the
		// list redraws after a status change.
		View olena = invitationRow(list, "Olena Kovalenko"), petro = invitationRow(list, "Petro Shevchenko");
		assertEquals(View.VISIBLE, olena.findViewById(R.id.buttonReject).getVisibility());
		olena.findViewById(R.id.buttonAccept).performClick();
		waitFor(() -> invitations.getString(R.string.invitations_statusName_A).equals(
				text(invitationRow(list, "Olena Kovalenko"), R.id.textViewStatus)));
		// Inviting the second relative changes that row's status to FP.
		petro.findViewById(R.id.buttonInvite).performClick();
		waitFor(() -> invitations.getString(R.string.invitations_statusName_FP).equals(
				text(invitationRow(list, "Petro Shevchenko"), R.id.textViewStatus)));
	}

	@Test
	public void failedFacebookLoginOnInvitationsClosesItsDialog() throws Exception {
		logIn("", "", "fb-token-olena");
		Session.setLoginError(new RuntimeException("network unreachable"));
		start(InvitationsActivity_.class, openTile(R.string.invitations_title));
		idle();
		// The progress dialog opened for the Facebook login must have been dismissed once the
		// login error was reported.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreadableFamilyOnInvitationsShowsError() throws Exception {
		logIn("", "", "fb-token-olena");
		// Facebook lists a relative without an id
		Session.setSignedInUser("fb-token-olena", "Olena", "Kovalenko", "olena@example.com", null, "Petro Kovalenko");
		Activity invitations = start(InvitationsActivity_.class, openTile(R.string.invitations_title)).get();
		waitFor(() -> invitations.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
		assertEquals(invitations.getString(R.string.error), text(invitations, R.id.textView));
		assertEquals(View.GONE, invitations.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void invitationsWithoutServerShowError() throws Exception {
		logIn("", "", "fb-token-olena");
		Session.setSignedInUser("fb-token-olena", "Olena", "Kovalenko", "olena@example.com", "100077", "Petro Kovalenko");
		// The intent is taken and pending work settled while the server is still up. Only the
		// invitations screen then meets the stopped server.
		Intent intent = openTile(R.string.invitations_title);
		settle();
		server.stop();
		Activity invitations = start(InvitationsActivity_.class, intent).get();
		waitFor(() -> invitations.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
		assertEquals(invitations.getString(R.string.error), text(invitations, R.id.textView));
		assertEquals(View.GONE, invitations.findViewById(R.id.progressBar).getVisibility());
	}

	/** Welcome screen -> register with Facebook -> form with a phone -> the invitations screen. */
	private MainActivity register() throws Exception {
		// Each step waits for the expected fragment before the next tap, since fragment changes
		// happen after background work.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonRegisterFacebook).performClick();
		waitFor(() -> shown(a) instanceof RegisterFragment_);
		((EditText) a.findViewById(R.id.editTextPhone)).setText("+380501112233");
		a.findViewById(R.id.buttonRegister).performClick();
		waitFor(() -> shown(a) instanceof InvitationsFragment_);
		return a;
	}

	/** The orderAward request OrderRewardTaskAbstract sends; the new order's id. */
	private static long order(String award, int points) throws Exception {
		// OrderRewardTo is serialized with Gson, then the action and the current session's token
		// are added, so the request needs a prior login.
		JSONObject json = new JSONObject(new Gson().toJson(new OrderRewardTo(1, "PP", "CAT", award, points)));
		json.put("action", "orderAward").put("token", UserSession.getUserToken());
		return new Net().postJSON(json.toString()).get("orderId").getAsLong();
	}

	private static JsonObject post(String action) {
		// Reads the server's reply for an action fresh each time, so its numbers reflect state
		// after the UI's changes.
		return new Net().post(action, null, "en");
	}

	/** The intent of the next screen the activity starts, once its background work is done. */
	private static Intent next(Activity a) throws Exception {
		// The one-element array lets the lambda keep the intent, since getNextStartedActivity pops
		// it and can't be called twice.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	private static View withText(View v, String text) {
		// A depth-first search that returns the first TextView whose text matches exactly, or null
		// if there is none.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	private static String status(ListView list, int i) {
		return text(row(list, i), R.id.orderStatus);
	}

	/**
	 * Joins points, type name and date with spaces, the form the history assertions compare
	 * against.
	 */
	private static String rowText(ListView list, int i) {
		View row = row(list, i);
		return text(row, R.id.transactionPoints) + " " + text(row, R.id.transactionName) + " "
				+ text(row, R.id.transactionDate);
	}

	private static View invitationRow(ListView list, String name) {
		// Returns the first row whose name matches, or null, which makes a caller's findViewById
		// throw.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (name.equals(text(row, R.id.textViewName))) {
				return row;
			}
		}
		return null;
	}
}
