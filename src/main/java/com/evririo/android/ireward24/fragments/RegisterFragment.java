/*
 * Collects email, first name, surname and phone for account registration, prefilling them from
 * fragment arguments and the device's line number once the views are bound. On the register click,
 * isFormValid checks the form. The fields, the stored GCM id, device details and the argument
 * token are then packed into one JSON request, which a RegisterWrapper receives together with a
 * callback. The callback closes the blocking progress dialog and turns the returned errCode into
 * an alert. On "0" it stores the session and replaces the back stack with the start screen or the
 * invitations screen, depending on whether invitations are stored locally.
 */
package com.evririo.android.ireward24.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.RegisterWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(resName = "fragment_register")
public class RegisterFragment extends Fragment {
 
	// LOG TAG
	private static final String LOG_TAG = "RegisterFragment";
	 
	@ViewById
	Button buttonRegister;
	@ViewById
	EditText editTextEmail;
	@ViewById
	EditText editTextName;
	@ViewById
	EditText editTextSurname;
	@ViewById
	EditText editTextPhone;

    /**
     * The pending registration request, kept so onDestroy can cancel it while it still runs. It
     * stays null until the first valid submit.
     */
    private RegisterWrapper rw = null;

	/**
	 * Read from default shared preferences under "GCMId" in bindUIActions. When it is null the
	 * request carries no registrationId key.
	 */
	private String gcmId = null;
	
	/**
	 * Taken from the "token" argument and sent as facebookToken. It is also handed to the session
	 * and to the invitations screen, and stays null when no arguments were given.
	 */
	String token;
		
	/**
	 * The Flurry session opens here and closes in onStop, so each visible period of this screen is
	 * one analytics session.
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
	
	@Override
	public void onDestroy(){
		// Only a wrapper still in RUNNING state is cancelled, with thread interruption allowed. A
		// finished or never-created wrapper is left alone.
		if(rw != null && rw.getStatus() == AsyncTask.Status.RUNNING){
	        Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");	        
			rw.cancel(true);
    	}
		super.onDestroy();
	}
    	
	@Click(resName="buttonRegister")
	void register() {
    	// The keyboard is hidden on every click, before validation and whether or not the form
    	// passes.
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
		// isFormValid shows its own alert on failure, so an invalid form ends the click here with
		// no request.
		if(isFormValid()) {
			try {			
				JSONObject json = new JSONObject();
				json.put("mobile", editTextPhone.getText().toString());
				json.put("lastName", editTextSurname.getText().toString());
			    if(gcmId!=null)			    
			    {
			    	json.put("registrationId", gcmId);	
			    }
				json.put("invitationAnswer", false);
				json.put("firstName", editTextName.getText().toString());
				json.put("osVersion", UserSession.getUserOSVersion());
				json.put("email", editTextEmail.getText().toString());
				json.put("lngCode", UserSession.getUserLanguageCode(getActivity()));
				json.put("deviceId", UserSession.getUserDeviceId(getActivity()));
				json.put("deviceType", "Android");
				json.put("action", "createVirtualAccount");
				// org.json's put with a null value removes the key, so without a token argument
				// the request has no facebookToken field.
				json.put("facebookToken", token);

				// Serialized once. The same string goes to the wrapper and, after a success with
				// invitations, to the invitations screen as registerJson.
				final String jsonString = json.toString();
								
				final ProgressDialog progress = new ProgressDialog(getActivity());
				progress.setTitle(getString(R.string.registration_title));
				progress.setMessage("");
				progress.setIndeterminate(true);
				// The user cannot dismiss the dialog; only the callback closes it.
				progress.setCancelable(false);
				progress.show();

                DataCompleted callback = new DataCompleted() {
                    @Override
                    public void onRequestDataCompleted(JsonObject result) {
                        // The dialog is closed before any branch, so every outcome clears it:
                        // null, error code or success.
                        if(progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // A null result counts as a generic failure.
                        if (result == null) {
                            showErrorAlert(getString(R.string.registration_alert_registrationFailMessage));
                        } else {
                            if (result.has("errCode")) {
                                String errCode = result.get("errCode").getAsString();
                                // "0" means success. The session is updated only when a non-null
                                // token came back, but navigation happens either way.
                                if (errCode.equals("0")) {
                                    if (result.has("token") &&
                                            result.get("token") != null && !result.get("token").isJsonNull())
                                        UserSession.setUserData(editTextEmail.getText().toString(), "", result.get("token").getAsString(), result.get("mode").getAsString(), token);

                                    // pobranie zaproszen i wyświetlenie ekranu - jesli sa zaproszenia
                                    try {
                                        DaoFactory daoFactory = DaoFactory.getInstance();
                                        Dao<Invitation, Integer> daoInvitation;

                                        daoInvitation = daoFactory.getInvitationDao();
                                        // Invitations already in the local database decide the
                                        // next screen. An empty table leads to StartFragment_; one
                                        // or more rows lead to InvitationsFragment_.
                                        List<Invitation> invitations = daoInvitation.queryForAll();

                                        if(invitations.size() == 0) {
                                            // The back stack is cleared before loading, so Back
                                            // cannot return to this form after a successful
                                            // registration.
                                            FragmentLoader.clearBackStack(getActivity());
                                            FragmentLoader.load(new StartFragment_(), getActivity(), false);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("hideReject", true); // brak przycisku odrzuc
                                            // The original request JSON, the login email and the
                                            // token travel to the invitations screen, so that
                                            // screen has the registration data without this form.
                                            bundle.putString("registerJson", jsonString); // zapisanie wartosci z pol podczas rejestracji
                                            bundle.putString("registerLogin", editTextEmail.getText().toString());
                                            bundle.putString("facebookToken", token);
                                            FragmentLoader.clearBackStack(getActivity());
                                            FragmentLoader.load(new InvitationsFragment_(), getActivity(), bundle, false);
                                        }
                                    } catch (Exception e) {
                                        // A database or navigation failure is only printed. The
                                        // dialog is already closed and the user stays on the form.
                                        e.printStackTrace();
                                    }
                                } else if (errCode.equals("PERSON_EMAIL_IS_NOT_UNIQUE")) {
                                    // Two known error codes get their own alerts; any other code
                                    // falls through to the connectivity check below.
                                    showErrorAlert(getString(R.string.registration_alert_registrationFailEmailAlreadyExists));
                                } else if (errCode.equals("PERSON_ALREADY_EXISTS")) {
                                    showErrorAlert(getString(R.string.registration_alert_registrationFailAccountAlreadyExists));
                                } else {
                                    // For other codes the generic alert appears only while a
                                    // network is active. Offline, the user sees nothing.
                                    if (isConnected()) {
                                        showErrorAlert(getString(R.string.registration_alert_registrationFailMessage));
                                    }
                                }
                            } else {
                                // A response without an errCode field is treated as a failure.
                                showErrorAlert(getString(R.string.registration_alert_registrationFailMessage));
                            }
                        }
                    }
                };
                // The wrapper gets the callback and the serialized JSON. Keeping it in rw lets
                // onDestroy cancel it.
                rw = new RegisterWrapper(callback, jsonString);
			} catch (JSONException e) {
				// The dialog is created only after every put, so a JSON failure here leaves no
				// dialog open; it is just logged.
				Logger.e(e.getMessage());
			}						
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports connected. The callback uses it
	 * to suppress the generic alert when offline.
	 */
	public boolean isConnected() {
	    ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnected()) {
	        return true;
	    }
	    return false;
	}		
	
	@AfterViews
	public void bindUIActions() {
		FooterSettings.setupFooter(getActivity());				
		gcmId= PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("GCMId", null);
		
		// The "email", "name" and "surname" arguments fill their fields only when present. "token"
		// is stored whatever its value, including null.
		Bundle extras = getArguments();
    	String email = null;  
    	String firstname = null;
    	String secondname = null;
    	if(extras!=null)
    	{
    		email = extras.getString("email");
    		firstname = extras.getString("name");
    		secondname = extras.getString("surname");
    		token = extras.getString("token");
    		if(email != null) {
    			editTextEmail.setText(email);
    		}
    		if(firstname != null) {    		    			    		
    			editTextName.setText(firstname);    		
    		}
    		if(secondname != null) {    		    			    		
    			editTextSurname.setText(secondname);    		
    		}
    	}
    	try
    	{
			// The phone field is prefilled from the SIM line number. Any exception is logged and
			// the field is left as it was.
			TelephonyManager tMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();
		    editTextPhone.setText(mPhoneNumber);
    	}
    	catch (Exception e)
    	{
    		Logger.e(e.getMessage());
    	}    		
	}
			
	/**
	 * Checks run in order and only the first failure shows an alert: the views exist, all four
	 * fields are non-empty, the email matches the pattern, the phone is at most 13 characters. For
	 * example, a 14-character phone with valid other fields gives the wrong-phone alert. If any
	 * view is null the method returns false with no alert.
	 */
	private boolean isFormValid() {
		boolean validFields = false;
		
		if(editTextName != null && editTextSurname != null && editTextEmail != null && editTextPhone != null) {
			if(editTextEmail.getText().toString().length() == 0 || editTextName.getText().toString().length() == 0 || editTextSurname.getText().toString().length() == 0 || editTextPhone.getText().toString().length() == 0) {
				// one of the fields is empty
				showErrorAlert(getString(R.string.registration_alert_emptyFieldsMessage));
			} else {
				// all fields are filled
				if(!isValidEmail(editTextEmail.getText().toString())) {
					showErrorAlert(getString(R.string.registration_alert_wrongEmail));
				} else if(editTextPhone.getText().toString().length() > 13) {
					showErrorAlert(getString(R.string.registration_alert_wrongPhone));			
				} else {
					validFields = true;
				}
			}
		}
		return validFields;
	}
	
	public final static boolean isValidEmail(String target) {
	    if (target == null) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * The alert has a single OK button with no listener, so pressing it only dismisses the dialog.
	 */
	private void showErrorAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.alert_ok), null);
        builder.show();
	}	
}
