/*
 * Builds the app's start screen: a welcome box with the user's points, a link to the configured
 * web address, and a grid of menu tiles chosen by the current user mode. refreshDesktop creates
 * the request wrappers for welcome info, configuration and, for a logged user, card info, then
 * rebuilds the tile list and its click routing. Welcome data comes back through this fragment's
 * own onRequestDataCompleted, while the configuration and card results go to inline callbacks.
 * Tiles open activities, log the user out after a confirmation, or start a Facebook sign-in whose
 * profile fills in the registration form.
 */
package com.evririo.android.ireward24.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.AwardsActivity_;
import com.evririo.android.ireward24.CardActivity_;
import com.evririo.android.ireward24.CouponListActivity_;
import com.evririo.android.ireward24.InvitationsActivity_;
import com.evririo.android.ireward24.LocationsActivity;
import com.evririo.android.ireward24.MyOrdersActivity_;
import com.evririo.android.ireward24.NewsListActivity_;
import com.evririo.android.ireward24.ProductsActivity_;
import com.evririo.android.ireward24.PropertiesManager;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.RegistrationStatusActivity_;
import com.evririo.android.ireward24.RewardsActivity_;
import com.evririo.android.ireward24.SettingsActivity_;
import com.evririo.android.ireward24.TransactionHistoryActivity_;
import com.evririo.android.ireward24.adapters.MenuItemAdapter;
import com.evririo.android.ireward24.model.MenuItem;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.CardInfoWrapper;
import com.evririo.android.ireward24.modelwrappers.ConfigurationWrapper;
import com.evririo.android.ireward24.modelwrappers.LogoutWrapper;
import com.evririo.android.ireward24.modelwrappers.WelcomeInfoWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_start")
public class StartFragment extends Fragment implements DataCompleted {

	private static final String LOG_TAG = "StartFragment";
	/**
	 * Milliseconds in one day, 24 * 60 * 60 * 1000, used to turn the card's validity in days into
	 * a time span.
	 */
	private static final long DAY_TIME = 86400000;
	/**
	 * The flag is static so code outside this instance can ask for a rebuild; onResume acts on it
	 * and clears it.
	 */
	public static	boolean SHOULD_REFRESH_DESKTOP=false;

	/**
	 * Each wrapper is kept so onDestroy can cancel it if it is still running; refreshDesktop
	 * replaces them on every call.
	 */
	private	WelcomeInfoWrapper wiw = null;
	private	ConfigurationWrapper cw = null;
	private	LogoutWrapper lw = null;
	private	CardInfoWrapper ciw = null;
	
	@ViewById
	LinearLayout welcomeInfoContainer;
	@ViewById
	ProgressBar loader;
	@ViewById
	RelativeLayout seeMoreBox;	
	@ViewById
	TextView message;
	@ViewById
	TextView yourPoints;
	@ViewById
	TextView onDay;
	@ViewById
	TextView loginLink;
	@ViewById
	TextView link;	
	@ViewById
	GridView menuItemsContaner;
	
	/**
	 * Holds the tiles in grid order, so a clicked position maps to its tile and tag.
	 */
	private ArrayList<MenuItem> menuItems;
	private	SharedPreferences prefs;
	
	@Override
	public void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this.getActivity(), App.FLURRY_SESSION_ID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this.getActivity());
	}
	

	@Override
	public void onDestroy() {
		// Cancelling a running task with interruption stops AsyncTask from delivering its result,
		// so no callback touches this fragment's views after it is destroyed.
		if (wiw != null && wiw.getStatus() == AsyncTask.Status.RUNNING){
			Logger.d(LOG_TAG, ">>>onDestroy -> canceling task");
			wiw.cancel(true);	// request in progress, interrupting
		}
		if (cw != null && cw.getStatus() == AsyncTask.Status.RUNNING){
			Logger.d(LOG_TAG, ">>>onDestroy -> canceling task");
			cw.cancel(true);	// request in progress, interrupting
		}
		if (lw != null && lw.getStatus() == AsyncTask.Status.RUNNING){
			Logger.d(LOG_TAG, ">>>onDestroy -> canceling task");
			lw.cancel(true);	// request in progress, interrupting
		}
		if (ciw != null && ciw.getStatus() == AsyncTask.Status.RUNNING){
			Logger.d(LOG_TAG, ">>>onDestroy -> canceling task");
			ciw.cancel(true);	// request in progress, interrupting
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is cleared right after the refresh, so one request causes exactly one rebuild.
		if(SHOULD_REFRESH_DESKTOP){
			refreshDesktop();
			SHOULD_REFRESH_DESKTOP=false;
		}
	}
	
	@AfterViews 
	void afterViews(){
		FooterSettings.hideFooter(getActivity());
		refreshDesktop();
	}
	
	/**
	 * Can be called again, from onResume or after logout, and each call builds a fresh tile list
	 * and fresh wrappers.
	 */
	private	void refreshDesktop(){		
		prefs = this.getActivity().getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// This fragment is passed as the callback, so the welcome data arrives in its
		// onRequestDataCompleted.
		wiw = new WelcomeInfoWrapper(this);
		
		// The configuration result sets the footer link: a non-empty WWW_ADDRESS is stored and
		// shown, and in every other non-null case the link is hidden and the stored value cleared.
		cw = new ConfigurationWrapper(new DataCompleted() {
			@Override
			public void onRequestDataCompleted(JsonObject result) {
				if(result==null){
				}else{
					if(result!=null && result.has("configuration") && result.get("configuration").getAsJsonObject().has("WWW_ADDRESS")){
						
						final String www=result.get("configuration").getAsJsonObject().get("WWW_ADDRESS").getAsString();
						
						if(www!=null && www.length()>0){
							
							PropertiesManager.setFooterLink(getActivity(), www);
							
							link.setText(www);
							link.setVisibility(View.VISIBLE);
							link.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								    // Connectivity is checked at click time, not when the link is
								    // set up, so the link keeps working once the network returns.
								    if(RequestData.isConnected()){
								    	try{
											Intent i = new Intent(Intent.ACTION_VIEW);
											// The address goes through
											// FooterSettings.addHttpIfNotExist before parsing, so
											// that a bare host name such as "example.com" can
											// still open in a browser.
											i.setData(Uri.parse(FooterSettings.addHttpIfNotExist(www)));
											startActivity(i);
								    	} catch (ActivityNotFoundException e) {
											Toast t=Toast.makeText(App.getAppCtx(), R.string.view_activity_not_found, Toast.LENGTH_LONG);
											t.setGravity(Gravity.CENTER, 0, 0);
											t.show();
								    	}
								    }else{
										Toast.makeText(getActivity(), R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG).show();
								    }
								}
							});
								
						}else{
							link.setVisibility(View.INVISIBLE);
							PropertiesManager.setFooterLink(getActivity(), "");
						}
					
					}else{
						link.setVisibility(View.INVISIBLE);
						PropertiesManager.setFooterLink(getActivity(), "");
					}
				}
			}
		},1);
		
		// Card data is requested only for a logged user; otherwise the stored identifier is
		// blanked, as the else branch shows.
		if(UserSession.isUserLogged()){
			ciw = new CardInfoWrapper(new DataCompleted() {
				@Override
				public void onRequestDataCompleted(JsonObject result) {
					if(result!=null){
						// Try getting card number
						try {
							// If the result has no "cardNo", get returns null and getAsString
							// throws the NullPointerException caught below, so the stored
							// identifier is left unchanged.
							String cardNo = result.get("cardNo").getAsString();
							if (cardNo != null) {
								prefs.edit().putString("lastLoggedUserIdentifier", cardNo).commit();
							}
						}
						catch (NullPointerException e) {
							Logger.e("Exception when get cardNo from json.", e);
						}

						// Try getting generationDate string
						String generationDate = null;
						try {
							generationDate = result.get("generationDate").getAsString();
						}
						catch (Exception e) {

						}
						// Try getting days
						long days = -1;
						try {
							days = result.get("days").getAsLong();
						}
						catch (Exception e) {

						}
						try {
							if (generationDate != null && days != -1){
								DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						 
								Date date = formatter.parse(generationDate);
								// Expiry is midnight of the generation date, in the default time
								// zone, plus days times DAY_TIME; for example days = 30 adds
								// 2,592,000,000 ms, and once that instant is in the past the
								// expiry toast is shown.
								if (date.getTime() + DAY_TIME*days < new Date().getTime()){
									//showing toast 
									Logger.i(LOG_TAG, "KARTA NIE AKTUALNA ");
									Toast.makeText(StartFragment.this.getActivity(), StartFragment.this.getActivity().getString(R.string.card_expiredMessage), Toast.LENGTH_LONG).show();
								}
								else{
									Logger.i(LOG_TAG, "KARTA AKTUALNA ");
								}
							}
							else{
								// Reached when either field is missing, so such a card is only
								// logged and never reported as expired.
								Logger.i(LOG_TAG, "KARTA WA\ufffdNA BEZTERMINOWO ");
							}
						} 
						catch (ParseException e) {
							Logger.e(LOG_TAG, "Date ParseException: " + e.getMessage());
						}
					}
				}
			});
		}else{
			prefs.edit().putString("lastLoggedUserIdentifier", "").commit();
		}
		
		menuItems = new ArrayList<MenuItem>();
		
		String[] items;
		
		// The mode string picks which resource array lists the tiles: "NL", "ST", or any other
		// value, which falls back to the Facebook array.
		if(UserSession.getUserMode().equals("NL")){
			items= getActivity().getResources().getStringArray(
					R.array.available_menu_items_not_logged);		
		}else if(UserSession.getUserMode().equals("ST")){
			items= getActivity().getResources().getStringArray(
					R.array.available_menu_items_logged_standard);
		}else {
			items= getActivity().getResources().getStringArray(
					R.array.available_menu_items_logged_by_facebook);	
		}
		
		// Entries are matched against localized title strings, so each array entry must equal one
		// of these titles exactly; an entry that matches none adds no tile.
		for(String item:items){
			if(item.equalsIgnoreCase("empty")){
				// A blank tile with an empty tag keeps a gap in the grid; clicking it matches no
				// tag and does nothing.
				menuItems.add(new MenuItem("", "", 0));
			}
			else if(item.equals(getString(R.string.card_title))){
				menuItems.add(new MenuItem(getString(R.string.card_title), "card", R.drawable.selectable_menu_card));
			}
			else if(item.equals(getString(R.string.news_title))){
				Logger.w("--------->>>>>  ADD NEWS : <----------");
				menuItems.add(new MenuItem(getString(R.string.news_title), "news", R.drawable.selectable_menu_messages));
			}
			else if(item.equals(getString(R.string.invitations_title))){
				menuItems.add(new MenuItem(getString(R.string.invitations_title), "invi", R.drawable.selectable_menu_invitations));
			}
			else if(item.equals(getString(R.string.locations_title))){
				menuItems.add(new MenuItem(getString(R.string.locations_title), "locs", R.drawable.selectable_menu_locations));
			}
			else if(item.equals(getString(R.string.coupons_title))){
				menuItems.add(new MenuItem(getString(R.string.coupons_title), "coup", R.drawable.selectable_menu_coupons));
			}
			else if(item.equals(getString(R.string.registrationStatus_title))){
				menuItems.add(new MenuItem(getString(R.string.registrationStatus_title), "stat", R.drawable.selectable_menu_status));
			}
			else if(item.equals(getString(R.string.registration_desktop_title))){
				menuItems.add(new MenuItem(getString(R.string.registration_desktop_title), "crea", R.drawable.selectable_menu_create_acc));
			}
			else if(item.equals(getString(R.string.login_title))){
				menuItems.add(new MenuItem(getString(R.string.login_title), "login", R.drawable.selectable_menu_logon));
			}
			else if(item.equals(getString(R.string.login_logoutTitle))){
				menuItems.add(new MenuItem(getString(R.string.login_logoutTitle), "logout", R.drawable.selectable_menu_logout));
			}
			else if(item.equals(getString(R.string.settings_title))){
				menuItems.add(new MenuItem(getString(R.string.settings_title), "sett", R.drawable.selectable_menu_settings));
			}
			else if(item.equals(getString(R.string.products_title))){
				menuItems.add(new MenuItem(getString(R.string.products_title), "prod", R.drawable.selectable_menu_products));
			}
			else {
				// These three checks are independent ifs, but since the titles differ, at most one
				// of them adds a tile per entry.
				if(item.equals(getString(R.string.awards_title))){
					menuItems.add(new MenuItem(getString(R.string.awards_title), "awards", R.drawable.selectable_menu_awards_new));
				}
				if(item.equals(getString(R.string.orders_title))){
					menuItems.add(new MenuItem(getString(R.string.orders_title), "myord", R.drawable.selectable_menu_myorders));
				}
				if(item.equals(getString(R.string.transactions_title))){
					menuItems.add(new MenuItem(getString(R.string.transactions_title), "trhi", R.drawable.selectable_menu_transaction_history));
				}
			}
		}
		
		menuItemsContaner.setAdapter(new MenuItemAdapter((ActionBarActivity) getActivity(), menuItems));
		menuItemsContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				
				// Routing is done only by the tile's tag string, so each tag set when building the
				// list must appear in one of these checks to do anything.
				final String tag=menuItems.get(pos).getTag();
				
				if(tag.equals("prod")){
					Intent i = new Intent(StartFragment.this.getActivity(), ProductsActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("card")){
					Intent i = new Intent(StartFragment.this.getActivity(), CardActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("sett")){
					Intent i = new Intent(StartFragment.this.getActivity(), SettingsActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("locs")){
					Intent i = new Intent(StartFragment.this.getActivity(), LocationsActivity.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("rewa")){
					Intent i = new Intent(StartFragment.this.getActivity(), RewardsActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("coup")){
					Intent i = new Intent(StartFragment.this.getActivity(), CouponListActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("news")){
					Intent i = new Intent(StartFragment.this.getActivity(), NewsListActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("stat")){
					Intent i = new Intent(StartFragment.this.getActivity(), RegistrationStatusActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("invi")){
					Intent i = new Intent(StartFragment.this.getActivity(), InvitationsActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}				
				if(tag.equals("awards")){
					Intent i = new Intent(StartFragment.this.getActivity(), AwardsActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("myord")){
					Intent i = new Intent(StartFragment.this.getActivity(), MyOrdersActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				if(tag.equals("trhi")){
					Intent i = new Intent(StartFragment.this.getActivity(), TransactionHistoryActivity_.class);
					StartFragment.this.getActivity().startActivity(i);
				}
				// Logout asks for confirmation first; only "yes" creates the LogoutWrapper, and
				// "no" just closes the dialog.
				if(tag.equals("logout")){
					AlertDialog.Builder builder= new AlertDialog.Builder(StartFragment.this.getActivity());
					
					builder.setTitle(StartFragment.this.getString(R.string.login_alert_logoutTitle));
					builder.setMessage(StartFragment.this.getString(R.string.login_alert_logoutMessage));
					builder.setPositiveButton(StartFragment.this.getString(R.string.alert_yes), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DataCompleted callback=new DataCompleted() {
								@Override
								public void onRequestDataCompleted(JsonObject result) {
									if(result!=null){
										if(result.has("errCode") && result.get("errCode").getAsString().equals("0")){
											
										}									
									}
									// The local session is cleared whatever the server returns,
									// including a null result, so the user always ends up logged
									// out here.
									UserSession.userLogout();
									if(App.IS_WELCOME_SCREEN_AVAILABLE){
										FragmentLoader.load(new WelcomeFragment_(), StartFragment.this.getActivity());
									}
									else {
										// Without a welcome screen, the desktop is rebuilt in
										// place, and the new user mode selects the not-logged
										// tiles.
										refreshDesktop();										
									}
								}
							};							
							// The wrapper is stored in lw so onDestroy can cancel the logout
							// request if it is still running.
							lw = new LogoutWrapper(StartFragment.this.getActivity(), callback);						
						}
					});
					builder.setNegativeButton(StartFragment.this.getString(R.string.alert_no), null);
					builder.create().show();
					
				}
				if(tag.equals("login")){
					FragmentLoader.load(new LoginFragment_(), StartFragment.this.getActivity(),true);
				}
				if(tag.equals("crea")){
					registerWithFacebook();
				}
			}
		});
	}
	
	@Override
	public void onRequestDataCompleted(JsonObject result) {
		// Results can come back after the fragment has left its activity; returning early avoids
		// calling getString and touching views with no host.
		if(this.getActivity()==null || this.getActivity().isFinishing()){
			return;
		}
		// Only an errCode of "0" fills the welcome box; any other result, including null, hides
		// it.
		if(result!=null && result.get("errCode")!=null && result.get("errCode").getAsString().equals("0")){
			long points=0;
			String date="";
			String msg="";
			
			// Each field falls back to its default when missing or malformed: 0 points, an empty
			// date, an empty message.
			try{points=result.get("points").getAsLong();}catch(Exception e){}
			try{
				// balanceDate is read as epoch milliseconds and shown as day.month.year, for
				// example "05.03.2021" style output from the dd.MM.yyyy pattern.
				long d=result.get("balanceDate").getAsLong();
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				
				date=sdf.format(new Date(d));
				
			}catch(Exception e){}
			try{msg=result.get("message").getAsString();}catch(Exception e){}
			
			this.yourPoints.setText(this.getString(R.string.desktop_yourPoints)+" "+String.valueOf(points));
			this.onDay.setText("("+this.getString(R.string.desktop_pointsOnDay)+" "+date+")");
			this.message.setText(msg);
			this.seeMoreBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(StartFragment.this.getActivity(), NewsListActivity_.class);
					StartFragment.this.getActivity().startActivity(i);					
				}
			});
			
			
			this.welcomeInfoContainer.setVisibility(View.VISIBLE);
		}else{
			this.welcomeInfoContainer.setVisibility(View.INVISIBLE);
		}
		
		// For mode "NL" the points line is hidden and a login link is shown instead, independent
		// of whether the request succeeded.
		if(UserSession.getUserMode().equals("NL")){
			this.yourPoints.setVisibility(View.INVISIBLE);
			this.onDay.setVisibility(View.INVISIBLE);
			this.loginLink.setVisibility(View.VISIBLE);
			this.loginLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentLoader.load(new LoginFragment_(), StartFragment.this.getActivity(),true);
					}
			});			
		}else{
			this.loginLink.setVisibility(View.INVISIBLE);
			this.yourPoints.setVisibility(View.VISIBLE);
			this.onDay.setVisibility(View.VISIBLE);
		}
		// The loader is hidden on both the success and failure paths, once the guard above has
		// passed.
		this.loader.setVisibility(View.GONE);
	}	

	
	void registerWithFacebook(){
		// A Facebook session is opened for reading with basic_info and email, and on success the
		// user's profile is fetched and handed to the registration form.
		final ProgressDialog progress=new ProgressDialog(this.getActivity());
		progress.setTitle(this.getString(R.string.registration_title));
		progress.setMessage("");
		// Not cancelable; it is dismissed when the Facebook login fails or is cancelled, or when the
		// profile request completes.
		progress.setCancelable(false);
		progress.show();
		
		List<String> permissions = new ArrayList<String>();
		permissions.add("basic_info");
		permissions.add("email");

		final Session session = new Session(this.getActivity());
		Session.OpenRequest request = new Session.OpenRequest(this.getActivity()).setPermissions(permissions);
		
		Session.StatusCallback statusCallback=new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// A failure closes the dialog, and the isOpened check below keeps the profile
				// request from starting.
				if(exception!=null){
					progress.dismiss();
				}
				if (session.isOpened()) {
			        Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {
			            @Override
			            public void onCompleted(GraphUser user, Response response) {
			            	progress.dismiss();
			            	if (user != null) {
								Bundle bundle=new Bundle();
								bundle.putString("name", user.getFirstName());
								bundle.putString("surname", user.getLastName());
								// Concatenating with "" turns whatever getProperty returns into a
								// String for the bundle.
								bundle.putString("email", ""+user.getProperty("email"));
								// The access token travels with the name fields so
								// RegisterFragment_ receives everything from one bundle.
								bundle.putString("token", session.getAccessToken());
								
								FragmentLoader.load(new RegisterFragment_(), StartFragment.this.getActivity(),bundle,true);
			            	}
			            }
			        });
			        // The "fields" parameter limits the profile request to email and the two name
			        // fields that the bundle uses.
			        Bundle params = me.getParameters();
			        params.putString("fields", "email,first_name,last_name");
			        me.setParameters(params);
			        me.executeAsync();
			    }
			}
		};
		
		
		// The callback is attached before the session is opened so every state change from
		// openForRead reaches it.
		request.setCallback(statusCallback);
		Session.setActiveSession(session);
		session.openForRead(request);
	}
}
