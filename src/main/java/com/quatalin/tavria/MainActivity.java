/*
 * Entry screen of the app. It prepares the user session, push registration and request helpers,
 * then shows the start fragment for a logged-in user and the welcome fragment otherwise. For a
 * stored account it also starts a background login, and the token is stored only on a successful
 * reply. RequestData gets its context in onCreate and has it released in onDestroy. Every onStart
 * shows a dialog whose button opens a store page, and onActivityResult passes all results to the
 * active Session.
 */
package com.quatalin.tavria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.fragments.StartFragment_;
import com.evririo.android.ireward24.fragments.WelcomeFragment_;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.GCMWrapper;
import com.evririo.android.ireward24.modelwrappers.LoginWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.Net;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.evririo.android.ireward24.utils.ActionBarSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.bugsense.trace.BugSenseHandler;
import com.facebook.Session;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
	
	private static final String LOG_TAG = "MainActivity";

    /**
     * The login task is kept so that onDestroy can cancel it while it is still running.
     */
    private LoginWrapper lw = null;
    /**
     * Only one dialog is held at a time. onStart replaces it and onDestroy dismisses it.
     */
    private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This runs before every other UserSession call in this method.
        UserSession.setContext(this);
		
		// When the flag is false, the stored user is logged out and the flag is set. The
		// isUserLogged check below then sees the logged-out state.
		if (UserSession.getTemporarySession() == false) {
			UserSession.userLogout();
			UserSession.setTemporarySession(true);
		}

        // The id is read before registration is started. On a first run it is null, so the login
        // request below is sent without a registrationId.
        String gcmId = getRegId();
        Logger.i("GCM ID >>> " + gcmId);

        if(gcmId == null) {
            // register to GCM
            new GCMWrapper(getApplicationContext());
        }
		
		BugSenseHandler.initAndStartSession(this, App.BUGSENSE_SESSION_ID);
		
		Logger.i("bugsense id: " + App.BUGSENSE_SESSION_ID +
				 "\nFlurry id: " + App.FLURRY_SESSION_ID +
                 "\nFACEBOOK ID: " + getString(R.string.facebook_app_id));
		//load view, static instance and fragment
		setContentView(R.layout.activity_main);	
		ActionBarSettings.setActivity(this);
		RequestData.setContext(this);
		RequestDataWithParams.setContext(this);
		ActionBarSettings.setImage();
		
		// The choice of fragment happens before, and independently of, the background login below.
		if (UserSession.isUserLogged() == true) {
			FragmentLoader.load(new StartFragment_(), this, false);
		} else {
			FragmentLoader.load(new WelcomeFragment_(), this, false);
		}

        // The login runs only when the user mode is not "NL" and RequestData reports a connection.
        // Otherwise no token is requested.
        if (UserSession.getUserMode().equals("NL") == false && RequestData.isConnected()) {
        	try{
        		JSONObject json = new JSONObject();
                json.put("action", "login");
                json.put("deviceType", "Android");
                json.put("osVersion", UserSession.getUserOSVersion());
                json.put("lngCode", UserSession.getUserLanguageCode(this));
                json.put("deviceId", UserSession.getUserDeviceId(this));

                if(gcmId != null) {
                    json.put("registrationId", gcmId);
                }

                // Mode "FB" sends an empty login and password along with the stored token. Any
                // other mode sends the credentials and an empty token.
                if (UserSession.getUserMode().equals("FB")) {
                	json.put("login", "");
                    json.put("pass", "");
                    json.put("facebookToken", UserSession.getUserFacebookToken());
                } else {
                	json.put("login", UserSession.getUserLogin());
                    String hashing = getString(R.string.password_hashing);
                    Logger.i("PASSWORD HASHING: " + hashing );
                    // The hash input depends on the password_hashing resource. For login "ann" and
                    // password "x1", the value "password" (any case) hashes "x1", and any other
                    // value hashes "annx1".
                    json.put("pass",  hashing.equalsIgnoreCase("password") ? Net.SHA1(UserSession.getUserPassword()) : Net.SHA1(UserSession.getUserLogin() + UserSession.getUserPassword()) );
                    json.put("facebookToken", "");
                }

                String jsonString = json.toString();

                DataCompleted dataCompleted = new DataCompleted() {

                    @Override
                    public void onRequestDataCompleted(JsonObject result) {
                        if (result != null) {
                            // The token is saved only when errCode is exactly the string "0" and a
                            // non-null token is present. Any other reply, or a null result, leaves
                            // the stored token unchanged.
                            if (result.has("errCode") && result.get("errCode").getAsString().equals("0")) {
                                if (result.has("token") && result.get("token") != null && result.get("token").isJsonNull() == false)
                                    UserSession.setUserToken(result.get("token").getAsString());
                            }
                        }
                    }
                };

                lw = new LoginWrapper(dataCompleted, jsonString);
        	} catch (Exception e) {
        		// Any exception while building the request is logged and the login is skipped. The
        		// fragment already loaded stays in place.
        		Logger.e(LOG_TAG, "Exception " + e.getMessage());
        	}
        }
	}	
	
	@Override
    protected void onDestroy() {
		
	    // The task is cancelled only while its status is RUNNING. cancel(true) also interrupts its
	    // worker thread.
	    if (lw != null && lw.getStatus() == AsyncTask.Status.RUNNING) {
	    	Logger.i(LOG_TAG, ">>>onDestroy -> canceling task" );
	    	lw.cancel(true);
	    }
	    // This pairs with RequestData.setContext in onCreate.
	    RequestData.releaseContext();
	    if (alertDialog != null)
	        alertDialog.dismiss();

	    super.onDestroy();
	}

    @Override
    protected void onStart() {
        super.onStart();

        // The dialog is rebuilt and shown on every start, not only the first one.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(R.string.alert_description).setTitle(R.string.alert_title).setNeutralButton(R.string.alert_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.storeapp"));
                        startActivity(i);
                    }
                });
        // Создаем AlertDialog:
        if (alertDialog != null)
            alertDialog.dismiss();
        // Any earlier dialog was dismissed just above, so repeated starts never stack dialogs.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the active Session, whatever the request code.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private String getRegId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns null when no id has been saved yet, and onCreate then starts registration.
        return pref.getString("GCMId", null);
    }
}
