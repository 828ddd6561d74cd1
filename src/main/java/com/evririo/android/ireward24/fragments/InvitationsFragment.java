/*
 * Shows an invitations list with a header and a footer whose ignore button completes a pending
 * registration. load runs after views are bound, reads up to three optional string arguments,
 * builds the adapter from them and reveals the list. Pressing ignore sends the stored registration
 * JSON with invitationAnswer set to true through a RegisterWrapper. On success the session is
 * saved and StartFragment_ is loaded after the back stack is cleared. rw keeps the latest wrapper
 * so that onDestroy can cancel it while it runs.
 */
package com.evririo.android.ireward24.fragments;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.adapters.InvitationsAdapter;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.RegisterWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.utils.FooterSettings;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(resName = "fragment_invitations")
public class InvitationsFragment extends Fragment {

	@ViewById
	TextView textView;
	@ViewById
	ListView listView;
	@ViewById
	ProgressBar progressBar;

	InvitationsAdapter adapter;
	/**
	 * These three stay null when the matching argument key is absent, and they are passed to the
	 * adapter as they are.
	 */
	String registerString = null;
	String registerLogin = null;
	String facebookToken = null;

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
	public void onResume() {
		super.onResume();
		FooterSettings.setupFooter(getActivity());
	}

	/**
	 * Replaced on every ignore press, so only the latest request can be cancelled in onDestroy.
	 */
	private RegisterWrapper rw = null;

	@Override
	public void onDestroy() {
		if (rw != null && rw.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.i("InvitationsFragment", ">>>onDestroy -> canceling task");
			rw.cancel(true);
		}
		super.onDestroy();
	}

	@AfterViews
	public void load() {

		if (getArguments() != null && getArguments().containsKey("registerJson")) {
			registerString = getArguments().getString("registerJson");
		}
		if (getArguments() != null && getArguments().containsKey("registerLogin")) {
			registerLogin = getArguments().getString("registerLogin");
		}
		if (getArguments() != null && getArguments().containsKey("facebookToken")) {
			facebookToken = getArguments().getString("facebookToken");
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View header = inflater.inflate(R.layout.adapter_invitations_header, null);
		View footer = inflater.inflate(R.layout.adapter_invitations_footer, null);

		adapter = new InvitationsAdapter(getActivity(),registerString,registerLogin,facebookToken);

		// Headers and footers are added before setAdapter, which ListView requires on older
		// platform versions.
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);

		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		Button ignore = (Button) footer.findViewById(R.id.buttonIgnore);

		ignore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without registration JSON the button does nothing.
				if (registerString != null) {
					String jsonString;
					try {
						JSONObject json = new JSONObject(registerString);
						json.put("invitationAnswer", true);
						jsonString = json.toString();

						DataCompleted callback = new DataCompleted() {

							@Override
							public void onRequestDataCompleted(JsonObject result) {

								// Success means errCode is the string "0"; a null reply or any
								// other code leaves the screen as it is.
								if (result != null && result.has("errCode") && result.get("errCode").getAsString().equals("0")) {
									// The login, token, mode and Facebook token are stored in
									// UserSession only when the reply holds a non-null token.
									if (result.has("token") && result.get("token") != null && !result.get("token").isJsonNull()) {
										UserSession.setUserData(registerLogin, "", result.get("token").getAsString(), result.get("mode").getAsString(), facebookToken);
									}
									FragmentLoader.clearBackStack(getActivity());
									FragmentLoader.load(new StartFragment_(),
											getActivity(), false);
								}
							}
						};

						// The wrapper receives the modified JSON text and reports back to the
						// callback above.
						rw = new RegisterWrapper(callback, jsonString);

					} catch (Exception e) {
						Logger.e(e.getMessage());
					}

				}
			}
		});
	}
}
