/*
 * Logs the user into Facebook, reads the family list from the Graph "me" reply, and then asks the
 * app server for invitations, sending those family members' Facebook ids along. load opens the
 * session once the views are ready; its Graph callback fills familyHash and calls getInvitations,
 * whose reply builds an InvitationsMenuAdapter that is shown in the list or replaced by a message.
 * showLoading, showList and showText switch between the progress bar, the message and the list. A
 * separate chain answers queued invitations with kind "R" one at a time and ends by reloading the
 * invitations. onDestroy dismisses the login dialog and cancels a running invitations request.
 */
package com.evririo.android.ireward24.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.InvitationsMenuAdapter;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.InvitationAnswerWrapper;
import com.evririo.android.ireward24.modelwrappers.InvitationMenuWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.library.log.Logger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(resName = "fragment_invitations")
public class InvitationsMenuFragment extends Fragment {

	@ViewById
	ProgressBar progressBar;
	@ViewById
	ListView listView; 
	@ViewById
	TextView textView; 

	InvitationsMenuAdapter adapter;
	/**
	 * Maps each family member's Facebook id to that member's Graph JSON; it stays null when the
	 * Graph reply has no family object, and getInvitations then sends an empty id array.
	 */
	HashMap<String, JSONObject> familyHash;
	
	/**
	 * Holds only the latest invitations request, since every getInvitations call replaces it, so
	 * onDestroy can cancel just that one.
	 */
	InvitationMenuWrapper imw;
	ProgressDialog loginDialog;
	
	/**
	 * Each of the three view-state helpers shows exactly one of progress bar, message and list and
	 * hides the other two.
	 */
	void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	void showList(){
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);		
	}
	
	void showText(String text){
		textView.setText(text);
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}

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
	public void onDestroy() {
		// The login dialog goes with the screen; a later login callback then finds it dismissed.
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		// Only a task in the RUNNING state is cancelled; a pending or finished one is left as it
		// is.
		if (imw != null){
			if (imw.getStatus() == AsyncTask.Status.RUNNING){
				Logger.i("InvitationsMenuFragment", ">>>onDestroy -> canceling task");
				imw.cancel(true);
			}
		}
		super.onDestroy();
	}
	
	public boolean isConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// False when there is no active network at all, not only when it is disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * Queue of invitations still to be answered; getPendingInvitationsToReject always takes its
	 * first element and the answer callback removes it.
	 */
	ArrayList<Invitation> invitationsToReject;
	
	/**
	 * Returns a new list holding the invitations whose status is exactly "P", in input order; a
	 * null status is skipped and an empty input gives an empty list.
	 */
	ArrayList<Invitation> getIgnoreCount(List<Invitation> invitations){
		ArrayList<Invitation> invitationsToReject = new ArrayList<Invitation>();
		
		for (int i = 0; i < invitations.size(); i++){
			Invitation invitation = invitations.get(i);
			if (invitation.getStatus() != null){
				if (invitation.getStatus().equals("P")){
					invitationsToReject.add(invitation);
				}
			}
		}
		return invitationsToReject;
	}
	
	/**
	 * Builds an invitationAnswer request for one Facebook id; the callback ignores the reply's
	 * content, removes the answered invitation from the queue and moves on, so answers go out one
	 * after another, never in parallel.
	 */
	void sendInvitationRequest(String id, String kind, final Invitation toReject){
		try {
			JSONObject json = new JSONObject();
			json.put("action", "invitationAnswer");
			json.put("kind", kind); //R - odbiju,
			json.put("lngCode", UserSession.getUserLanguageCode(getActivity()));
			json.put("deviceId", UserSession.getUserDeviceId(getActivity()));
			json.put("deviceType", "Android");
			json.put("version", "0");
			json.put("facebookId", id);
			json.put("token", UserSession.getUserToken());
			
			DataCompleted callback = new DataCompleted() {	
				@Override
				public void onRequestDataCompleted(JsonObject result) {
					invitationsToReject.remove(toReject);
					getPendingInvitationsToReject();
				}
			};
			
			// The wrapper is not kept, so onDestroy has no handle to cancel this request.
			new InvitationAnswerWrapper(callback, json.toString());
		} catch (Exception e) {
			// After an exception here no callback runs, so the queue is not advanced and
			// getInvitations is not reached.
			Logger.e(e.getMessage());
		}
	}
	    
	/**
	 * Walks the queue through the answer callback: with [A, B], A is answered and removed, then B
	 * is answered and removed, and the now empty queue leads to getInvitations. A null queue goes
	 * straight to getInvitations.
	 */
	void getPendingInvitationsToReject(){
		try {
			if (invitationsToReject != null && invitationsToReject.size() > 0){
				Invitation toReject = invitationsToReject.get(0);
				sendInvitationRequest(toReject.getFacebookId(), "R", toReject);
			}else{
				getInvitations();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}


	
	/**
	 * Without a connection this shows a toast and finishes the host activity. With one, it opens a
	 * new Facebook session with read permissions. A non-cancelable dialog blocks input until the
	 * session opens, the login fails or the screen is destroyed.
	 */
	@AfterViews
	public void load() {
		
		showLoading();

		if(isConnected()) {
		
			// Kept final so the session and Graph callbacks can dismiss it, and stored in
			// loginDialog so onDestroy can too.
			final ProgressDialog progress = new ProgressDialog(getActivity());
			loginDialog = progress;
			progress.setTitle("");
			progress.setMessage("");
			progress.setCancelable(false);
			progress.show();
	
			List<String> permissions = new ArrayList<String>();
			permissions.add("basic_info");
			permissions.add("email");
			permissions.add("user_relationships");

			// A fresh Session is built on every load and made the active one before it is opened,
			// replacing any earlier active session.
			Session session = new Session(getActivity());
			
			Session.OpenRequest request = new Session.OpenRequest(getActivity())
											.setPermissions(permissions);

		    Session.StatusCallback statusCallback = new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// Any error, a cancelled login too, closes the dialog here.
					if (exception != null) {
						progress.dismiss();
					}
	
					// Each callback call that finds the session open sends its own "me" request.
					if (session.isOpened()) {
						progress.dismiss();
						Request me = Request.newMeRequest(session, 
								new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user, Response response) {
										progress.dismiss();
										if (user != null) {
											try {
												// retrieve family list
												Object familyProperty = user.getProperty("family");
												if (familyProperty instanceof JSONObject) {
													JSONObject familyObject = (JSONObject) familyProperty;
													
													JSONArray family = familyObject.getJSONArray("data");
													
													familyHash = new HashMap<String, JSONObject>();
													
													for (int i = 0; i < family.length(); i++) {  
														JSONObject person = family.getJSONObject(i);
														// A repeated id overwrites the earlier entry, so
														// each id appears once in the request.
														familyHash.put(person.getString("id"), person);
													}
												} 
												
												getInvitations();
											} catch (Exception e) {
												e.printStackTrace();
												// The Graph reply can arrive after the fragment has
												// left its activity; getString needs an attached
												// fragment, so the message is skipped then.
												if (getActivity() != null) {
													showText(getString(R.string.error));
												}
											}
										} else if (getActivity() != null) {
											showText(getString(R.string.error));
										}
									}
								});

						Bundle params = me.getParameters();

						// Asks Graph for the family field besides the name and email fields; only
						// family is read here.
						params.putString("fields", "email,first_name,last_name, family");

						me.setParameters(params);
						me.executeAsync();
					}
				}

			};

			request.setCallback(statusCallback);
			Session.setActiveSession(session);
			// The status callback was attached to the request before this call, so it is in place
			// when opening starts.
			session.openForRead(request);
			
		}else{
			Toast.makeText(getActivity(), getString(R.string.error_networkConnnectionNotAvailable), Toast.LENGTH_SHORT).show();
			// Without a connection the screen closes right after the toast, so the loading view
			// set above is never replaced.
			getActivity().finish();
		}
	}
	
	private void getInvitations() {
		// Shows the spinner again on each reload, including reloads triggered through the adapter
		// callback.
		showLoading();
		final DataCompleted dataCompleted = new DataCompleted() {
			
			@Override
			public void onRequestDataCompleted(JsonObject result) {
				// Only a reply with errCode "0" rebuilds the adapter. Any other reply, or none,
				// shows the error text.
				if (result != null) {
					if (result.has("errCode")) {
						String errCode = result.get("errCode").getAsString();
						if (errCode.equals("0")) {
							
						// Handed to the adapter; whenever it is invoked, the whole list is fetched
						// again from the server.
						DataCompleted onClickDataRequest = new DataCompleted() {	
							@Override
							public void onRequestDataCompleted(JsonObject result) {
								getInvitations();
							}
						};
							
							// The adapter gets the family map and the reload callback; the reply
							// itself is used here only for its errCode.
							adapter = new InvitationsMenuAdapter(getActivity(), familyHash, onClickDataRequest);
							
							if (adapter.getCount() == 0){
								showText(getString(R.string.invitations_noInvitations));
							}else{
								listView.setAdapter(adapter);
								showList();
							}
							// Returning here skips the error text below.
							return;
						}
					}
				}
				showText(getString(R.string.error));
			}
		};
		
		 try {
			// Ids come from the map's keys, so their order in the request follows HashMap
			// iteration and is not fixed.
			ArrayList<String> familyIds = new ArrayList<String>();

			if (familyHash != null) {
				for (Map.Entry<String, JSONObject> entry : familyHash.entrySet()) {  
					familyIds.add(entry.getKey());
				}
			}
			
			JSONArray requestFamily = new JSONArray(familyIds);
			
			JSONObject json = new JSONObject();
			json.put("action", "getInvitations");
			json.put("lngCode", UserSession.getUserLanguageCode(getActivity()));
			json.put("familyFacebookIds", requestFamily);
			json.put("token", UserSession.getUserToken());
			
			String jsonString = json.toString();
		    // Replacing imw means onDestroy sees this newest request.
		    imw = new InvitationMenuWrapper(dataCompleted, jsonString);
			
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}
}
