/*
 * Signs a user in either with a login and password or through a Facebook session, by sending a
 * JSON "login" request through LoginWrapper and reacting to the errCode in the response. Both
 * click handlers build the same request fields and differ only in the credentials: the form path
 * fills login and a SHA-1 password hash, while the Facebook path leaves them empty and sends the
 * access token. On errCode "0" the result is stored in UserSession, the back stack is cleared, and
 * StartFragment_ or CardFragment_ opens depending on the "go_to" argument. bindUIActions must run
 * first because it fills goTo and gcmId for both handlers, and onDestroy cancels a login task that
 * is still running.
 */
package com.evririo.android.ireward24.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.LoginWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends Fragment {

	/**
	 * Tag used for the cancellation log in onDestroy.
	 */
	private static final String LOG_TAG = "LoginFragment";

	@ViewById protected EditText editTextLogin;
	@ViewById protected EditText editTextPassword;
	@ViewById protected Button buttonLogin;
	@ViewById protected RelativeLayout buttonLoginFacebook;
	@ViewById protected CheckBox checkBoxRememberLogin;
	@ViewById protected ProgressBar loginProgressBar;

	/**
	 * Name of the fragment to open after a successful login, taken from the "go_to" argument; null
	 * means StartFragment_.
	 */
	private String goTo = null;
	/**
	 * Push registration id read from the default shared preferences under "GCMId"; it is added to
	 * the request as "registrationId" only when present.
	 */
	private String gcmId = null;
	/**
	 * Latest login request, kept so that onDestroy can cancel it while it is still running.
	 */
	private LoginWrapper loginTask = null;

	public LoginFragment() {}

	/**
	 * The Flurry session spans onStart to onStop, so analytics follow the fragment's visible
	 * lifetime.
	 */
	@Override
    public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
    }

	@Override
    public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(getActivity());
	    
    }

	/*----------------- helpers for user verification -------------*/

	private boolean isFormValid() {
		// Returns true only when both fields hold at least one character; empty fields show an
		// alert, while missing views return false without an alert.
		boolean valid = false;
		if (editTextLogin != null && editTextPassword != null) {
			if (editTextLogin.getText().toString().length() != 0 && editTextPassword.getText().toString().length() != 0) {
				valid = true;
			} else {
				showErrorAlert(getString(R.string.login_alert_emptyFieldsMessage));
			}
		}
		return valid;
	}

	/**
	 * Opens a new Facebook session with read permissions; once it is open, its token is sent to
	 * the server in place of a login and password. A modal progress dialog stays up until the
	 * server answers or the session reports an exception.
	 */
	@Click(R.id.buttonLoginFacebook)
	void buttonFacebookLogin() {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextLogin.getWindowToken(), 0);

		final ProgressDialog progress = new ProgressDialog(getActivity());
		progress.setTitle(getString(R.string.login_loginViaFacebookButton));
		progress.setMessage("");
		// Not cancelable, so the user cannot start a second login while this one is pending.
		progress.setCancelable(false);
		progress.show();

		List<String> permissions = new ArrayList<String>();
		permissions.add("basic_info");
		permissions.add("email");
		permissions.add("user_relationships");

		Session session = new Session(getActivity());
		Session.OpenRequest request = new Session.OpenRequest(getActivity()).setPermissions(permissions);
		Session.StatusCallback statusCallback = new Session.StatusCallback() {

			@SuppressWarnings("deprecation")
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Called on each session state change; the request is built and sent only when the
				// session reports it is opened.
				if (exception != null) {
					progress.dismiss();
				}
				if (session.isOpened()) {
					Logger.d("facebook token", "obtained");

					try {
						JSONObject json = new JSONObject();
						json.put("action", "login");
						// Login and pass are sent empty; the account is carried by facebookToken
						// instead.
						json.put("login", "");
						json.put("pass", "");
						json.put("lngCode", UserSession.getUserLanguageCode(getActivity()));
						json.put("deviceId", UserSession.getUserDeviceId(getActivity()));
						json.put("deviceType", "Android");
						json.put("osVersion", UserSession.getUserOSVersion());
						json.put("facebookToken", session.getAccessToken());

						if (gcmId != null) json.put("registrationId", gcmId);
						
						String jsonString = json.toString();

						DataCompleted dataCompleted = new DataCompleted() {

							@Override
							public void onRequestDataCompleted(JsonObject jsonObject) {
								progress.dismiss();
								if (jsonObject != null && jsonObject.has("errCode") &&
									!jsonObject.get("errCode").isJsonNull()) {
									// errCode "0" is success: the server token and mode are stored
									// with the Facebook access token, and login and password are
									// left empty.
									if (jsonObject.get("errCode").getAsString().equals("0")) {
										UserSession.setUserData("", "", jsonObject.get("token").getAsString(),
											jsonObject.get("mode").getAsString(), session.getAccessToken());

										// Clearing the back stack first keeps the user from
										// navigating back to this login screen.
										FragmentLoader.clearBackStack(getActivity());

										if (goTo == null) {
											FragmentLoader.load(new StartFragment_(), getActivity(), false);
										} else if (goTo.equals(CardFragment_.class.getSimpleName())) {
											// Set before CardFragment_ loads, so StartFragment
											// reloads its data when it is shown again.
											StartFragment.SHOULD_REFRESH_DESKTOP = true;
											Logger.d("<<<SHOULD REFRESH>>>>>>>>>>>>>>>>>>>" +
												StartFragment.SHOULD_REFRESH_DESKTOP);
											FragmentLoader.load(new CardFragment_(), getActivity(), false);
										}
									} else if (jsonObject.get("errCode").getAsString().equals("AUTHORIZATION_ERROR")) {
										showErrorAlert(getString(R.string.login_alert_loginFailMessageWrongData));
									} else if (jsonObject.get("errCode").getAsString().equals("FACEBOOK_ACCOUNT_NOT_FOUND")) {
										showErrorAlert(getString(R.string.login_alert_facebookAccountDidNotConnect));
									} else {
										showErrorAlert(getString(R.string.login_alert_loginFailMessage));
									}
								} else {
									showErrorAlert(getString(R.string.login_alert_loginFailMessage));
								}
								// The progress bar is hidden on every outcome, including failures.
								loginProgressBar.setVisibility(View.INVISIBLE);
							}
						};

						loginProgressBar.setVisibility(View.VISIBLE);
						// Passes the callback and the request body to LoginWrapper; the reference
						// is kept for onDestroy.
						loginTask = new LoginWrapper(dataCompleted, jsonString);
					} catch (Exception e) {
						Logger.e(e.getMessage());
					}

				}
			}
		};

		request.setCallback(statusCallback);
		// Registered as the active session before openForRead, which starts the Facebook login and
		// later invokes statusCallback.
		Session.setActiveSession(session);
		session.openForRead(request);
	}

	/**
	 * Form login: validates the fields, hashes the password, and sends the request only when
	 * RequestData reports a connection.
	 */
	@Click(R.id.buttonLogin)
	void buttonLogin() {
		if (isFormValid()) {
			try {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextLogin.getWindowToken(), 0);

				JSONObject json = new JSONObject();
				json.put("action", "login");
				json.put("login", editTextLogin.getText().toString());
				
				//checking password hashing policy
				
				String hashing = getActivity().getString(R.string.password_hashing);
				Logger.i("PASSWORD HASHING: " + hashing);
				String hashedPass;
				if(hashing.equalsIgnoreCase("password")) {
					hashedPass = Net.SHA1(editTextPassword.getText().toString());
				} else {
					hashedPass = Net.SHA1(editTextLogin.getText().toString() + editTextPassword.getText().toString());
				}
				
				json.put("pass", hashedPass);
				json.put("lngCode", UserSession.getUserLanguageCode(getActivity()));
				json.put("deviceId", UserSession.getUserDeviceId(getActivity()));
				json.put("deviceType", "Android");
				json.put("osVersion", UserSession.getUserOSVersion());

				// An empty facebookToken marks this as a credential login.
				json.put("facebookToken", "");
				
				if (gcmId != null) json.put("registrationId", gcmId);
				
				String jsonString = json.toString();

				DataCompleted dataCompleted = new DataCompleted() {

					@Override
					public void onRequestDataCompleted(JsonObject jsonObject) {
						if (jsonObject != null && jsonObject.has("errCode") && !jsonObject.get("errCode").isJsonNull()) {
							if (jsonObject.get("errCode").getAsString().equals("0")) {
								// On success the entered login and password text are stored with
								// the server token and mode, and the Facebook token is null.
								UserSession.setUserData(editTextLogin.getText().toString(), editTextPassword.getText()
									.toString(), jsonObject.get("token").getAsString(), jsonObject.get("mode")
									.getAsString(), null);

								// The remember-login checkbox state is passed to
								// UserSession.setTemporarySession before navigating.
								UserSession.setTemporarySession(checkBoxRememberLogin.isChecked());
								FragmentLoader.clearBackStack(getActivity());
								if (goTo == null) {
									FragmentLoader.load(new StartFragment_(), getActivity(), false);
								} else if (goTo.equals(CardFragment_.class.getSimpleName())) {
									StartFragment.SHOULD_REFRESH_DESKTOP = true;
									Logger.d("<<<SHOULD REFRESH>>>>>>>>>>>>>>>>>>>" +
										StartFragment.SHOULD_REFRESH_DESKTOP);
									FragmentLoader.load(new CardFragment_(), getActivity(), false);
								}
							} else if (jsonObject.get("errCode").getAsString().equals("AUTHORIZATION_ERROR") 
									|| jsonObject.get("errCode").getAsString().equals("INTERNAL_SYSTEM_ERROR")) {
								showErrorAlert(getString(R.string.login_alert_loginFailMessageWrongData));
							} else {
								showErrorAlert(getString(R.string.login_alert_loginFailMessage));
							}
							Logger.d("RESPONSE>>> " + jsonObject.get("errCode").getAsString());
						} else {
							showErrorAlert(getString(R.string.login_alert_loginFailMessage));
						}
						loginProgressBar.setVisibility(View.INVISIBLE);
					}
				};

				// Connectivity is checked only on this path; without it no task is created and an
				// alert is shown instead.
				if (RequestData.isConnected()) {
					loginProgressBar.setVisibility(View.VISIBLE);
					loginTask = new LoginWrapper(dataCompleted, jsonString);
				} else {
					showErrorAlert(getString(R.string.login_alert_loginFailMessageNoConnection));
				}

			} catch (Exception e) {
				// JSON or hashing errors are only printed, and no alert appears.
				e.printStackTrace();
			}
		}
	}

	/*-------------------- fragment lifecycle  ----------------------*/

	@Override
	public void onDestroy() {
		// Only a running task is cancelled; passing true lets the cancel interrupt its worker
		// thread.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.d(LOG_TAG, ">>>onDestroy -> canceling task");
			loginTask.cancel(true);
		}

		super.onDestroy();

	}

	/**
	 * Runs once the views are injected. It sets up the footer, reads the push id and the "go_to"
	 * target, hides the Facebook button when the is_facebook_available resource is false, and
	 * forces the keyboard open on the login field.
	 */
	@AfterViews
	void bindUIActions() {
		// setting up footer
		FooterSettings.setupFooter(getActivity());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		gcmId = prefs.getString("GCMId", null);

		if (getArguments() != null && getArguments().containsKey("go_to")) {
			goTo = getArguments().getString("go_to");
		} else {
			// Reset explicitly, so that an instance without the argument falls back to
			// StartFragment_.
			goTo = null;
		}
		// facebook login enable/disable
		if (!getActivity().getResources().getBoolean(R.bool.is_facebook_available)) {
            buttonLoginFacebook.setVisibility(View.GONE);
        }

		editTextLogin.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextLogin, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Shows a modal error dialog whose OK button only closes it.
	 */
	private void showErrorAlert(String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(R.string.error);
		adb.setMessage(message);
		adb.setPositiveButton(getString(R.string.alert_ok), null);
		adb.show();
	}
}
