/*
 * Drives the account screens through Robolectric against the test server inherited from
 * ServerTest, then checks the shown fragments, dialogs, toasts and the session kept in
 * UserSession. Each test either builds MainActivity or opens a screen directly, clicks views and
 * reads results through the helpers at the bottom. desktop() waits for StartFragment_ with its
 * loader gone, tiles() and walkTiles() work the desktop grid, actions() lists what the server
 * received, and decode() reads barcodes back from image views with ZXing. Static state is shared
 * between tests, so StartFragment.SHOULD_REFRESH_DESKTOP is cleared before each test and the
 * Facebook Session is cleared after each.
 */
package com.evririo.android.ireward24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.android.ireward24.fragments.CardFragment_;
import com.evririo.android.ireward24.fragments.LoginFragment_;
import com.evririo.android.ireward24.fragments.RegisterFragment_;
import com.evririo.android.ireward24.fragments.StartFragment;
import com.evririo.android.ireward24.fragments.StartFragment_;
import com.evririo.android.ireward24.fragments.WelcomeFragment_;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quatalin.tavria.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 1-9 and 13: start, login, Facebook login and registration, logout, desktop, card, status, autologin. */
public class AccountJobsTest extends ServerTest {

	/**
	 * The flag is static, and a login made from another screen leaves it true
	 * (cardWhenLoggedOutAsksLoginThenShowsCard asserts this), so each test starts with it false.
	 */
	@Before
	public void noPendingDesktopRefresh() {
		StartFragment.SHOULD_REFRESH_DESKTOP = false;
	}

	/**
	 * Both the signed-in user and the login error are set on the Session class itself, so a test
	 * that sets either would otherwise decide the Facebook outcome of the next test.
	 */
	@After
	public void signOutOfFacebook() {
		Session.setSignedInUser(null, null, null, null);
		Session.setLoginError(null);
	}

	/**
	 * With no stored user, the first start shows WelcomeFragment_ beneath an alert whose neutral
	 * button must start an ACTION_VIEW intent.
	 */
	@Test
	public void startShowsWelcomeUnderStoreLinkDialog() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(a) instanceof WelcomeFragment_);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.alert_description), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void startWithRememberedUserRenewsTokenAndShowsDesktop() throws Exception {
		// The stored standard login carries the token "stale", so start-up must log in again
		// before anything else: the first recorded action is login and the token changes.
		UserSession.setUserData("ivan@example.com", "tavria123", "stale", UserSession.LOGGED_STANDARD, null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		desktop(a);
		waitFor(() -> !"stale".equals(UserSession.getUserToken()));
		// Only the first action is checked here; the rest depend on what the desktop loads
		// afterwards.
		assertTrue(actions().startsWith("[login, "));
		// The label is the desktop_yourPoints string, a space and the points; 650 is this
		// account's balance on the test server.
		assertEquals(a.getString(R.string.desktop_yourPoints) + " 650", text(a, R.id.yourPoints));
	}

	@Test
	public void enterWithoutLoginShowsNotLoggedDesktop() throws Exception {
		// A Facebook user is set up, yet only the no-login button is pressed, so the desktop must
		// still come up in its logged-out form.
		Session.setSignedInUser("fb-token-taras", "Taras", "Melnyk", "taras@example.com");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonNoLogin).performClick();
		desktop(a);
		assertEquals("Welcome to Tavria! Log in to collect points with every purchase.", text(a, R.id.message));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginLink).getVisibility());
		// walkTiles clicks every tile in order; the visitor grid has no card, account or logout
		// tiles, and its last two tiles open the login and register fragments.
		assertEquals("news:NewsListActivity_ locs:LocationsActivity coup:CouponListActivity_ prod:ProductsActivity_"
				+ " login:LoginFragment_ crea:RegisterFragment_", walkTiles(a));
		// walkTiles pops every fragment it opened, so the desktop is waited for again before
		// loginLink is clicked.
		desktop(a);
		a.findViewById(R.id.loginLink).performClick();
		assertTrue(shown(a) instanceof LoginFragment_);
	}

	@Test
	public void loginChecksFieldsAndStoresSession() throws Exception {
		// The first click is on the welcome screen and brings up LoginFragment_; the second, with
		// both fields empty, must raise the empty-fields alert before any request is made.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonLogin).performClick();
		idle();
		a.findViewById(R.id.buttonLogin).performClick();
		assertEquals(a.getString(R.string.login_alert_emptyFieldsMessage), alert());
		type(a, R.id.editTextLogin, "ivan@example.com");
		type(a, R.id.editTextPassword, "wrong");
		a.findViewById(R.id.buttonLogin).performClick();
		// The wrong password is only refused once the server answers, so the alert is waited for
		// instead of read at once.
		waitFor(() -> a.getString(R.string.login_alert_loginFailMessageWrongData).equals(alert()));
		type(a, R.id.editTextPassword, "tavria123");
		a.findViewById(R.id.buttonLogin).performClick();
		desktop(a);
		assertEquals(UserSession.LOGGED_STANDARD, UserSession.getUserMode());
		assertEquals("tavria123", UserSession.getUserPassword());
		assertEquals(a.getString(R.string.desktop_yourPoints) + " 650", text(a, R.id.yourPoints));
		// The expected day is built from the millisecond value with the same dd.MM.yyyy pattern in
		// the JVM's default zone, not written out as a literal.
		String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date(1736683200000L));
		assertEquals("(" + a.getString(R.string.desktop_pointsOnDay) + " " + day + ")", text(a, R.id.onDay));
		// "remember me" was left unticked: the next start forgets the user
		assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof WelcomeFragment_);
		// A second MainActivity built in the same test is what clears the session, because
		// "remember me" was not ticked.
		assertFalse(UserSession.isUserLogged());
	}

	@Test
	public void loginWithFacebookShowsFacebookDesktop() throws Exception {
		// The token given here is the one expected back from UserSession.getUserFacebookToken once
		// the login has gone through.
		Session.setSignedInUser("fb-token-olena", "Olena", "Kovalenko", "olena@example.com");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonLogin).performClick();
		idle();
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		desktop(a);
		// LOGGED_BY_FACEBOOK rather than LOGGED_STANDARD tells which kind of session the desktop
		// was reached with.
		assertEquals(UserSession.LOGGED_BY_FACEBOOK, UserSession.getUserMode());
		assertEquals("fb-token-olena", UserSession.getUserFacebookToken());
		assertEquals(a.getString(R.string.desktop_yourPoints) + " 300", text(a, R.id.yourPoints));
		// her QR card expired in 2024
		waitFor(() -> a.getString(R.string.card_expiredMessage).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedFacebookLoginClosesItsProgressDialog() throws Exception {
		// Every Facebook attempt in this test fails. Each of the three entry points (the welcome
		// screen's register button, LoginFragment_'s Facebook button and the visitor desktop's
		// last tile) must leave a ProgressDialog behind that is no longer showing.
		Session.setLoginError(new RuntimeException("network unreachable"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonRegisterFacebook).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.buttonLogin).performClick();
		idle();
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the desktop's registration tile
		a.getSupportFragmentManager().popBackStackImmediate();
		a.findViewById(R.id.buttonNoLogin).performClick();
		desktop(a);
		// getCount() - 1 picks the last tile whatever the grid's size; in the visitor grid that is
		// the register tile.
		tiles(a).performItemClick(null, tiles(a).getCount() - 1, 0);
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void facebookAnswerAfterWelcomeScreenWentIsIgnored() throws Exception {
		Session.setSignedInUser("fb-token-taras", "Taras", "Melnyk", "taras@example.com");
		// The controller is kept so the same activity can be recreated while the Facebook request
		// is still pending.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.buttonRegisterFacebook).performClick();
		// the screen is recreated before Facebook answers
		main.recreate();
		settle();
		// The answer arrives after recreate() has replaced the activity that asked, so the new
		// activity must stay on WelcomeFragment_ instead of moving to RegisterFragment_.
		assertTrue(shown(main.get()) instanceof WelcomeFragment_);
	}

	@Test
	public void registerWithFacebookChecksFormAndLogsIn() throws Exception {
		Session.setSignedInUser("fb-token-taras", "Taras", "Melnyk", "taras@example.com");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonRegisterFacebook).performClick();
		waitFor(() -> shown(a) instanceof RegisterFragment_);
		// Name, surname and email are prefilled from the values given to Session.setSignedInUser,
		// joined here with single spaces.
		assertEquals("Taras Melnyk taras@example.com",
				text(a, R.id.editTextName) + " " + text(a, R.id.editTextSurname) + " " + text(a, R.id.editTextEmail));
		// The phone is still empty, so the empty-fields alert comes first.
		a.findViewById(R.id.buttonRegister).performClick();
		assertEquals(a.getString(R.string.registration_alert_emptyFieldsMessage), alert());
		// The phone has two digits too many and the email lacks a domain. The email is checked
		// before the phone, so wrongEmail is shown first, and once the email is corrected
		// wrongPhone follows; the 13-character "+380501234567" then passes.
		type(a, R.id.editTextPhone, "+38050123456789");
		type(a, R.id.editTextEmail, "taras@");
		a.findViewById(R.id.buttonRegister).performClick();
		assertEquals(a.getString(R.string.registration_alert_wrongEmail), alert());
		type(a, R.id.editTextEmail, "taras@example.com");
		a.findViewById(R.id.buttonRegister).performClick();
		assertEquals(a.getString(R.string.registration_alert_wrongPhone), alert());
		type(a, R.id.editTextPhone, "+380501234567");
		a.findViewById(R.id.buttonRegister).performClick();
		desktop(a);
		assertEquals(UserSession.LOGGED_BY_FACEBOOK, UserSession.getUserMode());
		assertEquals("taras@example.com", UserSession.getUserLogin());
		// A newly registered account starts with 0 points.
		assertEquals(a.getString(R.string.desktop_yourPoints) + " 0", text(a, R.id.yourPoints));
	}

	@Test
	public void logoutConfirmsAndShowsWelcome() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		desktop(a);
		// The token is read before logout so it can be sent to the server directly afterwards.
		String token = UserSession.getUserToken();
		// Logout is the last tile of the logged-in grid (see the tile list in
		// desktopShowsWelcomeInfoFooterLinkAndTiles), and it asks for confirmation first.
		tiles(a).performItemClick(null, tiles(a).getCount() - 1, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.login_alert_logoutMessage), alert());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(a) instanceof WelcomeFragment_);
		assertFalse(UserSession.isUserLogged());
		// the server no longer knows the token
		assertEquals("AUTHORIZATION_ERROR", new Net().postJSON("{\"action\":\"getMobileCard\",\"token\":\"" + token + "\"}").get("errCode").getAsString());
	}

	@Test
	public void desktopShowsWelcomeInfoFooterLinkAndTiles() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		desktop(a);
		View desk = shown(a).getView();
		assertEquals("Hello, Ivan! New rewards are waiting in the catalogue.", text(a, R.id.message));
		// The link text comes from getConfiguration, which the desktop sends after getWelcomeInfo,
		// so it may still be missing when desktop() returns.
		waitFor(() -> "www.tavria.example".equals(((TextView) desk.findViewById(R.id.link)).getText().toString()));
		desk.findViewById(R.id.seeMoreBox).performClick();
		assertEquals(NewsListActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Each entry is a tile tag and what the click opened; logout opens a dialog, so its title
		// "Log out" is recorded.
		assertEquals("card:CardActivity_ news:NewsListActivity_ locs:LocationsActivity coup:CouponListActivity_"
				+ " prod:ProductsActivity_ awards:AwardsActivity_ myord:MyOrdersActivity_ trhi:TransactionHistoryActivity_"
				+ " stat:RegistrationStatusActivity_ sett:SettingsActivity_ logout:Log out", walkTiles(a));
	}

	@Test
	public void cardShowsNumberBarcodeAndValidToAndClosesWhenExpired() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		Activity a = open(CardActivity_.class);
		// progressBar reaching GONE marks the card response as shown on screen.
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("4820000123457", text(a, R.id.cardCode));
		Result code = decode(a, R.id.cardBarcodeImage);
		// The image is decoded back, so both the drawn format and the content are checked, not
		// just the text view.
		assertEquals(BarcodeFormat.EAN_13 + " 4820000123457", code.getBarcodeFormat() + " " + code.getText());
		assertEquals("Show this card at the checkout to collect points.", text(a, R.id.cardInstructions));
		// Today is formatted and re-parsed with yyyy-MM-dd, which drops the time of day and leaves
		// midnight M in the default zone. Then 365 × 86,400,000 = 31,536,000,000 ms is added, and
		// the day of M plus that amount is expected in dd.MM.yyyy after the card_validTo string.
		String validTo = new SimpleDateFormat("dd.MM.yyyy").format(new Date(new SimpleDateFormat("yyyy-MM-dd")
				.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime() + 365 * 86400000L));
		assertEquals(a.getString(R.string.card_validTo) + " " + validTo, text(a, R.id.cardExpirationDate));

		// An empty login and password with a Facebook token switches the session to the account
		// whose card has expired. The screen finishes itself with a toast, yet its QR image can
		// still be decoded from the finished activity.
		logIn("", "", "fb-token-olena");
		Activity b = open(CardActivity_.class);
		waitFor(b::isFinishing);
		assertEquals(b.getString(R.string.card_expiredMessage), ShadowToast.getTextOfLatestToast());
		code = decode(b, R.id.cardBarcodeImage);
		assertEquals(BarcodeFormat.QR_CODE + " TAVRIA-100001-0630", code.getBarcodeFormat() + " " + code.getText());
	}

	@Test
	public void pendingRegistrationShowsCodeAndResendsForm() throws Exception {
		logIn("ivan@example.com", "tavria123", null);
		Activity a = open(RegistrationStatusActivity_.class);
		// barcodeContainer only turns VISIBLE for a pending application, which is why it is the
		// signal waited for.
		waitFor(() -> a.findViewById(R.id.barcodeContainer).getVisibility() == View.VISIBLE);
		Result code = decode(a, R.id.registrationBarcodeImage);
		assertEquals(BarcodeFormat.CODE_128 + " APP-000123", code.getBarcodeFormat() + " " + code.getText());
		assertEquals("APP-000123", text(a, R.id.registrationCode));
		assertTrue(text(a, R.id.registrationInstructions).startsWith("Show this code at the information desk"));
		// resendForm is only checked through its success toast.
		a.findViewById(R.id.resendForm).performClick();
		waitFor(() -> a.getString(R.string.registrationStatus_formSentSuccessfully).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void requestWithUnknownTokenLogsInAgainAndRetries() throws Exception {
		// The server does not know the token "stale", so the card request is refused. One login is
		// made with the stored password, and the same request is sent again, giving exactly three
		// actions.
		UserSession.setUserData("ivan@example.com", "tavria123", "stale", UserSession.LOGGED_STANDARD, null);
		Activity a = open(CardActivity_.class);
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("4820000123457", text(a, R.id.cardCode));
		assertNotEquals("stale", UserSession.getUserToken());
		assertEquals("[getMobileCard, login, getMobileCard]", actions());
	}

	// ---------------- rules the jobs rest on -----------------

	@Test
	public void cardWhenLoggedOutAsksLoginThenShowsCard() throws Exception {
		// With no session, CardActivity_ shows LoginFragment_ inside itself. After the login, the
		// same activity switches to CardFragment_ and sets StartFragment.SHOULD_REFRESH_DESKTOP.
		CardActivity_ a = open(CardActivity_.class);
		assertTrue(shown(a) instanceof LoginFragment_);
		type(a, R.id.editTextLogin, "ivan@example.com");
		type(a, R.id.editTextPassword, "tavria123");
		a.findViewById(R.id.buttonLogin).performClick();
		waitFor(() -> shown(a) instanceof CardFragment_ && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("4820000123457", text(a, R.id.cardCode));
		assertTrue(StartFragment.SHOULD_REFRESH_DESKTOP);
	}

	@Test
	public void logoutWithoutWelcomeScreenShowsNotLoggedDesktop() throws Exception {
		// With the welcome screen switched off, logout must land on StartFragment_ in its visitor
		// form: loginLink visible, and as many tiles as available_menu_items_not_logged lists.
		App.IS_WELCOME_SCREEN_AVAILABLE = false;
		logIn("ivan@example.com", "tavria123", null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		desktop(a);
		tiles(a).performItemClick(null, tiles(a).getCount() - 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.findViewById(R.id.loginLink).getVisibility() == View.VISIBLE);
		assertTrue(shown(a) instanceof StartFragment_);
		assertEquals(a.getResources().getStringArray(R.array.available_menu_items_not_logged).length, tiles(a).getCount());
	}

	@Test
	public void accountErrorsShowTheirMessages() throws Exception {
		// This Facebook token has no linked account, so the Facebook login fails with
		// facebookAccountDidNotConnect. Registering the same user then fails because its email is
		// already used by the standard account.
		Session.setSignedInUser("fb-token-nobody", "Ivan", "Petrenko", "ivan@example.com");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.buttonLogin).performClick();
		idle();
		a.findViewById(R.id.buttonLoginFacebook).performClick();
		waitFor(() -> a.getString(R.string.login_alert_facebookAccountDidNotConnect).equals(alert()));
		a.getSupportFragmentManager().popBackStackImmediate();
		a.findViewById(R.id.buttonRegisterFacebook).performClick();
		waitFor(() -> shown(a) instanceof RegisterFragment_);
		type(a, R.id.editTextPhone, "+380501234567");
		a.findViewById(R.id.buttonRegister).performClick();
		waitFor(() -> a.getString(R.string.registration_alert_registrationFailEmailAlreadyExists).equals(alert()));
		// A second Facebook user with an unused email passes the email check, so the
		// account-already-exists refusal is the one left; none of the three attempts leaves a
		// session.
		Session.setSignedInUser("fb-token-olena", "Olena", "Kovalenko", "olena.k@example.com");
		a.getSupportFragmentManager().popBackStackImmediate();
		a.findViewById(R.id.buttonRegisterFacebook).performClick();
		waitFor(() -> shown(a) instanceof RegisterFragment_);
		type(a, R.id.editTextPhone, "+380501234567");
		a.findViewById(R.id.buttonRegister).performClick();
		waitFor(() -> a.getString(R.string.registration_alert_registrationFailAccountAlreadyExists).equals(alert()));
		assertFalse(UserSession.isUserLogged());
	}

	@Test
	public void registeredAndRejectedStatusShowTheirDate() throws Exception {
		// The Facebook account is logged in through the test helper; its registration day is
		// rebuilt from the millisecond value with dd.MM.yyyy.
		logIn("", "", "fb-token-olena");
		String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date(1719705600000L));
		Activity a = open(RegistrationStatusActivity_.class);
		waitFor(() -> a.findViewById(R.id.registrationDate).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.registrationStatus_registeredInDay) + " " + day, text(a, R.id.registrationDate));
		// An application that has been registered or decided on offers no resend.
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.resendForm).getVisibility());
		// the office rejects her application
		server.list("accounts").get(1).getAsJsonObject().getAsJsonObject("registration").addProperty("status", "R");
		// Entry 1 of the server's accounts was changed directly, so a new status screen is opened
		// to request it again; the same day is now shown after rejectedInDay.
		Activity b = open(RegistrationStatusActivity_.class);
		waitFor(() -> b.findViewById(R.id.registrationDate).getVisibility() == View.VISIBLE);
		assertEquals(b.getString(R.string.registrationStatus_rejectedInDay) + " " + day, text(b, R.id.registrationDate));
	}

	@Test
	public void failedAutologinIsNotRetriedAndHidesPoints() throws Exception {
		// The stored password no longer matches the server's, so every automatic login fails: the
		// welcome container stays INVISIBLE and the token stays "stale".
		UserSession.setUserData("ivan@example.com", "changed-elsewhere", "stale", UserSession.LOGGED_STANDARD, null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		desktop(a);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.welcomeInfoContainer).getVisibility());
		assertEquals("stale", UserSession.getUserToken());
		// each refused request tries one login and is not sent again
		settle();
		// The seven actions must appear in exactly this order, and none of getWelcomeInfo,
		// getConfiguration or getMobileCard appears twice.
		assertEquals("[login, login, getWelcomeInfo, login, getConfiguration, getMobileCard, login]", actions());
	}

	// ---------------- helpers -----------------

	/** Opens a screen directly; the launcher would have given the request classes their context. */
	private static <T extends Activity> T open(Class<T> screen) {
		// setContext is called on the two request classes rather than on an instance, so it has to
		// happen before a screen built directly sends anything.
		RequestData.setContext(RuntimeEnvironment.getApplication());
		RequestDataWithParams.setContext(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The actions the server received, in order. */
	private String actions() {
		// The action fields of server.requests are joined in order as "[a, b]", the form the tests
		// compare against; with no requests the result is "[]".
		StringBuilder out = new StringBuilder();
		for (JsonObject r : server.requests)
			out.append(out.length() > 0 ? ", " : "").append(r.get("action").getAsString());
		return "[" + out + "]";
	}

	/** Clicks each desktop tile and names what it opened: "tag:Activity", "tag:Fragment" or "tag:dialog title". */
	private static String walkTiles(FragmentActivity a) {
		StringBuilder out = new StringBuilder();
		GridView g = tiles(a);
		for (int i = 0; i < g.getCount(); i++) {
			// The fragment shown before the click is kept, to tell a fragment swap apart from a
			// dialog.
			Fragment desk = shown(a);
			g.performItemClick(null, i, 0);
			idle();
			// A click has three possible outcomes, checked in this order: a started activity, a
			// new fragment (named, then popped so the next tile is clicked on the desktop), or a
			// dialog (its title is taken, then it is dismissed).
			Intent started = shadowOf(a).getNextStartedActivity();
			String opened;
			if (started != null) {
				// The greedy ".*\\." removes everything up to the last dot, so
				// "com.x.NewsListActivity_" becomes "NewsListActivity_".
				opened = started.getComponent().getClassName().replaceAll(".*\\.", "");
			} else if (shown(a) != desk) {
				opened = shown(a).getClass().getSimpleName();
				a.getSupportFragmentManager().popBackStackImmediate();
			} else {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				opened = shadowOf(d).getTitle().toString();
				d.dismiss();
			}
			// The tag comes from the adapter's MenuItem at the same index, not from the view that
			// was clicked.
			out.append(out.length() > 0 ? " " : "").append(((com.evririo.android.ireward24.model.MenuItem) g.getAdapter().getItem(i)).getTag()).append(':').append(opened);
		}
		return out.toString();
	}

	/**
	 * The bitmap is copied row by row with stride equal to its width into ARGB ints, and
	 * MultiFormatReader finds the format itself. It throws when no barcode is found, which fails
	 * the test.
	 */
	private static Result decode(Activity a, int id) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
	}

	/** Waits for the desktop to load its welcome info. */
	private static void desktop(final FragmentActivity a) throws Exception {
		// Both must hold at the same time: StartFragment_ is shown and its loader is GONE.
		waitFor(() -> shown(a) instanceof StartFragment_ && a.findViewById(R.id.loader).getVisibility() == View.GONE);
	}

	private static GridView tiles(Activity a) {
		return (GridView) a.findViewById(R.id.menuItemsContaner);
	}

	/**
	 * The text is set directly instead of typed, and it replaces what was there, which the login
	 * and register tests rely on when they correct a field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The result is null when no alert exists or the alert has no message, so a waitFor
		// comparing a string with alert() keeps waiting instead of throwing.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}
}
