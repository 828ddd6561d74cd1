/*
 * Lists locally stored invitations and lets the user register by accepting one of them. The
 * constructor reads every Invitation from the database and keeps the registration JSON, login and
 * Facebook token. Tapping accept adds that invitation's id to a copy of the registration JSON and
 * hands it to RegisterWrapper. The callback then either saves the session and opens StartFragment_
 * when a token comes back, or reloads the list.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.fragments.StartFragment_;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.RegisterWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.utils.FragmentLoader;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.json.JSONObject;

public class InvitationsAdapter extends BaseAdapter {
	List<Invitation> invitations;
	Context context;
	private LayoutInflater inflater;
	String registerString = null;
	String registerLogin = null;
	String facebookToken = null;
	/**
	 * jsonString must be the text of a JSON object, since sendRegisterRequest parses it on each
	 * accept tap.
	 */
	public InvitationsAdapter(Context context, String jsonString, String registerLogin, String facebookToken) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		registerString = jsonString;
		this.registerLogin = registerLogin;
		this.facebookToken = facebookToken;
		try{
			DaoFactory df = DaoFactory.getInstance();
			Dao<Invitation, Integer> invitationDao = df.getInvitationDao();
			// If the query throws, the error is logged and invitations stays null, which getCount
			// reports as 0 rows.
			invitations = invitationDao.queryForAll();
		} catch( Exception e ) {
			Logger.e(e.getMessage());
		}		
	}

	@Override
	public int getCount() {
		return invitations == null ? 0 : invitations.size();
	}


	@Override
	public Object getItem(int position) {
		// No items or ids are exposed; rows are built straight from the invitations list.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}
	private class ViewHolder{
		Button accept;
		TextView name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Invitation invitation =  invitations.get(position);
		ViewHolder holder;
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.adapter_invitations_item, parent, false);
			holder = new ViewHolder();
			holder.accept = (Button)convertView.findViewById(R.id.buttonAccept);
			holder.name = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.name.setText(invitation.getFirstName()+" "+invitation.getLastName());
		// Set on each bind because a recycled view may still hold a different invitation's
		// listener.
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRegisterRequest(invitation.getId());
			}
		});
		
		return convertView;
	}

	void sendRegisterRequest(Long id) {
		DataCompleted c = new DataCompleted() {
			
			@Override
			public void onRequestDataCompleted(JsonObject dataJson) {
				Logger.d("sendRegisterRequest onRequestDataCompleted");
				// A null response, a missing errCode or any errCode other than "0" all show the
				// same failure toast.
				if( dataJson == null ) {
					Toast.makeText(context, R.string.registration_alert_registrationFailMessage, Toast.LENGTH_SHORT).show();
				} else {
					if( dataJson.has("errCode")) {
						if( dataJson.get("errCode").getAsString().equals("0") ) {
							// The token is checked for presence and JSON null before use; when it
							// is present, "mode" is read as a string too.
							if( dataJson.has("token") && dataJson.get("token") != null && !dataJson.get("token").isJsonNull() ) {
								UserSession.setUserData(registerLogin, "", dataJson.get("token").getAsString(), dataJson.get("mode").getAsString(), facebookToken);
							}
							try{
								DaoFactory df = DaoFactory.getInstance();
								Dao<Invitation, Integer> invitationDao = df.getInvitationDao();
								// The list is emptied before either branch, so its rows disappear
								// unless the reload below runs.
								invitations.clear();
								if( dataJson.has("token") && dataJson.get("token") != null && !dataJson.get("token").isJsonNull() ) {
									// context must be a FragmentActivity here; the start fragment
									// is loaded only after a token was stored.
									FragmentLoader.load(new StartFragment_(), (FragmentActivity)context, false);
								} else {
									invitations = invitationDao.queryForAll();
									notifyDataSetChanged();
								}
							} catch( Exception e ) {
								Logger.e(e.getMessage());
							}
						} else {
							Toast.makeText(context, R.string.registration_alert_registrationFailMessage, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, R.string.registration_alert_registrationFailMessage, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		};

		String invitingRegisterJson = null;
		try { 
			JSONObject j = new JSONObject(registerString);
			// The id is added as a string, e.g. id 7 gives "invitingPersonId":"7", and the other
			// registration fields stay as given.
			j.put("invitingPersonId", ""+id);
			invitingRegisterJson = j.toString();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		// If registerString could not be parsed, the exception is logged and null is passed on as
		// the request body.
		new RegisterWrapper(c, invitingRegisterJson);
	}
}
