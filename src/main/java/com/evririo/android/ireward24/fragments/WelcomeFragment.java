/*
 * Welcome screen offering three ways in: the login screen, entering without login after clearing
 * the back stack, or registering through Facebook. The Facebook path opens a session with read
 * permissions. Once the session is open, it requests the user's profile and hands name, surname,
 * email and access token in a bundle to the registration screen. A non-cancellable progress dialog
 * covers the wait. An analytics session runs from onStart to onStop.
 */
package com.evririo.android.ireward24.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_welcome")
public class WelcomeFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so the analytics session covers the time the screen
        // is visible.
        FlurryAgent.onStartSession(getActivity(), App.FLURRY_SESSION_ID);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @ViewById
    Button buttonLogin;

    @ViewById
    Button buttonNoLogin;

    @ViewById
    RelativeLayout buttonRegisterFacebook;

    @Click(resName = "buttonLogin")
    void login() {
        // Unlike enterWithNoLogin, this keeps the back stack and passes true as the last argument.
        FragmentLoader.load(new LoginFragment_(), getActivity(), true);
    }

    @Click(resName = "buttonNoLogin")
    void enterWithNoLogin() {
        FragmentLoader.clearBackStack(getActivity());
        FragmentLoader.load(new StartFragment_(), getActivity(), false);
    }

    @Click(resName = "buttonRegisterFacebook")
    void registerWithFacebook() {

        // The dialog cannot be cancelled by the user. It closes when the Facebook login fails or is
        // cancelled, or when the profile request returns.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(getString(R.string.registration_title));
        progress.setMessage("");
        progress.setCancelable(false);
        progress.show();

        // The "email" permission is what lets the profile request return the email property read
        // later.
        List<String> permissions = new ArrayList<String>();
        permissions.add("basic_info");
        permissions.add("email");
        permissions.add("user_relationships");

        // Each click builds a new session, makes it the active session and opens it for read; the
        // callback set on the request receives its state changes.
        final Session session = new Session(getActivity());

        Session.OpenRequest request = new Session.OpenRequest(getActivity())
                .setPermissions(permissions);


        Session.StatusCallback callback = new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                // Called on each session state change; only a session that is open triggers the
                // profile request.
                Logger.i("Welcome Fragment", "StatusCallback exception: " + exception + "  state: " + state);

                // Only warns the user; the login attempt is not stopped. A detached fragment has no
                // activity to warn in.
                if (getActivity() != null && !isConnected()) {
                    Toast.makeText(getActivity(), getString(R.string.registration_alert_registrationFailMessageNoConnection),
                            Toast.LENGTH_SHORT).show();
                }

                // When there is neither an exception nor an open session, the dialog stays up and
                // waits for a later state change.
                if (exception != null) {
                    progress.dismiss();
                }

                if (session.isOpened()) {

                    // Asks the Graph API for the current user; the "fields" parameter limits the
                    // reply to email, first name and last name.
                    Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // The dialog closes whatever the result; the registration screen is
                            // loaded only when a user came back and the fragment is still
                            // attached.
                            progress.dismiss();
                            if (user != null && getActivity() != null) {
                                Bundle bundle = new Bundle();

                                bundle.putString("name", user.getFirstName());
                                bundle.putString("surname", user.getLastName());
                                // Appending "" turns the property into a String, so a missing
                                // email becomes the text "null".
                                bundle.putString("email", user.getProperty("email") + "");
                                bundle.putString("token", session.getAccessToken());

                                FragmentLoader.load(new RegisterFragment_(), getActivity(), bundle, true);
                            }
                        }
                    });
                    // The fields are set after the request is built and before executeAsync, so
                    // they are sent with it.
                    Bundle params = me.getParameters();
                    params.putString("fields", "email,first_name,last_name");
                    me.setParameters(params);
                    me.executeAsync();
                }
            }
        };

        request.setCallback(callback);

        Session.setActiveSession(session);
        session.openForRead(request);

    }

    /**
     * Returns false when there is no activity or it is finishing; otherwise returns true only when
     * an active network exists and reports itself connected.
     */
    public boolean isConnected() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @AfterViews
    public void bindUIActions() {
        // Runs after view injection, when buttonRegisterFacebook is set. When the boolean resource
        // is false the button is hidden, so registerWithFacebook cannot be reached from the
        // screen.
        if (!getActivity().getResources().getBoolean(R.bool.is_facebook_available)) {
            buttonRegisterFacebook.setVisibility(View.GONE);
        }
    }

}
