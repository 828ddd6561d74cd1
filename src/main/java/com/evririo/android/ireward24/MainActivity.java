/*
 * Entry screen: it registers this activity as the context for the request helpers and the user
 * session, shows StartFragment_ when a user is logged in or WelcomeFragment_ otherwise, and
 * silently logs the stored user in again. The login JSON depends on the saved user mode: "NL"
 * skips the call, "FB" sends a Facebook token, and any other mode sends the login and a SHA1
 * password hash. The login callback only stores a returned token. onDestroy cancels that request,
 * logs out unless the session is temporary and releases the request context.
 */
package com.evririo.android.ireward24;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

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

import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity(resName="activity_main")
public class MainActivity extends ActionBarActivity 
{
	private static final String LOG_TAG = "MainActivity";
	
	private LoginWrapper lw = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		BugSenseHandler.initAndStartSession(MainActivity.this, App.BUGSENSE_SESSION_ID);
		
		//Ustawienia activity
		ActionBarSettings.setActivity(this);
		
		//Ustawienia wrappera
		RequestData.setContext(this);
		RequestDataWithParams.setContext(this);
		
		//Ustawienia modelu uzytkownika
		UserSession.setContext(this);
						
		ActionBarSettings.setImage();
		
		//Instancja wrappera zarzadajacego powiadomieniami Push
		new GCMWrapper(this);		
		
		// sprawdzanie czy uzytkownik jest zalogowany
		if(UserSession.isUserLogged())
		{
			// The screen is picked from the stored login state before the re-login request has
			// answered.
			FragmentLoader.load(new StartFragment_(), this, false);
		}
		else
		{
			FragmentLoader.load(new WelcomeFragment_(), this, false);			
		}
		
		//wykonujemy call uwierzytelniajacy, ale tylko wtedy kiedy logowal sie ktorys z uzytkownikow
		if(!UserSession.getUserMode().equals("NL"))
		{
			try
			{
				JSONObject json = new JSONObject();
				
				json.put("action", "login");
				json.put("deviceType", "Android");
	    		        		
	    		json.put("osVersion", UserSession.getUserOSVersion());
	    		json.put("lngCode", UserSession.getUserLanguageCode(this));    		
	    		json.put("deviceId", UserSession.getUserDeviceId(this));
	    		
	    		// Facebook users send empty login and password fields and authenticate with the
	    		// stored token.
	    		if(UserSession.getUserMode().equals("FB"))
				{
	    			json.put("login", "");
	    			
		    		json.put("pass", "");
		    		json.put("facebookToken", UserSession.getUserFacebookToken());
		    		
				}
				else
				{					
					json.put("login", UserSession.getUserLogin());
					
					// The password_hashing resource chooses the hash input: "password" in any case
					// hashes the password alone, and any other value hashes the login joined with
					// the password.
					String hashing = getString(R.string.password_hashing);
					Logger.i("PASSWORD HASHING: "+hashing);
					
		    		json.put("pass", hashing.equalsIgnoreCase("password") ? Net.SHA1(UserSession.getUserPassword()) : Net.SHA1(UserSession.getUserLogin()+UserSession.getUserPassword()));
		    		json.put("facebookToken", "");
		    		
		    		
				}
							
				
				String jsonString = json.toString();
				
				DataCompleted dataCompleted = new DataCompleted()
				{					
					@Override
					public void onRequestDataCompleted(JsonObject result) 
					{
						
						// The token is stored only when errCode is present and equals "0" and
						// token is present and not JSON null; any other reply leaves the stored
						// session unchanged.
						if(result != null)
						{
							if(result.has("errCode"))										
							{
								if(result.get("errCode").getAsString().equals("0"))											
								{
									if(result.has("token"))
									{
										if(result.get("token") != null && !result.get("token").isJsonNull())
										{											
											UserSession.setUserToken(result.get("token").getAsString());
										}
									}
								}					
							}
						}
					}			
				};
				
				// The request runs through LoginWrapper, kept in lw so onDestroy can cancel it.
				lw = new LoginWrapper(dataCompleted, jsonString);
				
						
			}
			catch (Exception e)
			{
				// A JSON or hashing failure is only logged; the screen already shown stays.
				Logger.e(LOG_TAG, "Exception "+e.getMessage());			
			}	
		}
		
		
		
	}
	
	@Override
	protected void onDestroy() 
	{		
		if(lw!=null)
		{
			if(lw.getStatus() == AsyncTask.Status.RUNNING)
			{
				Logger.i(LOG_TAG, ">>>onDestroy -> canceling task");
				lw.cancel(true);				
			}
		}
		
		// Unless the session is marked temporary, the user is logged out when this activity is
		// destroyed.
		if(!UserSession.getTemporarySession())
		{
			UserSession.userLogout();			
		}
		
		// Releases the context that onCreate handed to RequestData.
		RequestData.releaseContext();
		
		super.onDestroy();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results go to the active Facebook session so its login flow can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
	}
}
