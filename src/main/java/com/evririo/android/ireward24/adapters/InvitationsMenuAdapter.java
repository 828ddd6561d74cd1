/*
 * Shows the user's Facebook-linked invitations in a menu list, choosing each row's controls from
 * the invitation's status. The constructor loads all Invitation rows from the local database. It
 * also takes a map from Facebook id to a JSON object whose name labels each row. The accept,
 * reject and invite buttons build a JSON request with the session's language code, device id and
 * token and send it through InvitationAnswerWrapper. Each response is passed on unchanged to the
 * fragment's DataCompleted callback.
 */
package com.evririo.android.ireward24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.ireward24.modelwrappers.InvitationAnswerWrapper;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InvitationsMenuAdapter extends BaseAdapter {
	/**
	 * Keyed by Facebook id; each value needs a "name" string for getView.
	 */
	HashMap<String, JSONObject> family;
	List<Invitation> invitations;
	Context context;
	private LayoutInflater inflater;
	DataCompleted fragmentDataRequest;
	
	public InvitationsMenuAdapter(Context context, HashMap<String, JSONObject> family, DataCompleted fragmentDataRequest) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.family = family;
		this.fragmentDataRequest = fragmentDataRequest;
		try{
			DaoFactory df = DaoFactory.getInstance();
			Dao<Invitation, Integer> invitationDao = df.getInvitationDao();
			// On a query failure the error is logged and invitations stays null, so getCount gives
			// 0.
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
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}
	private class ViewHolder{
		Button accept;
		Button reject;
		Button invite;
		TextView textViewStatus;
		ProgressBar progressStatus;
		TextView name;
	}
	
	/**
	 * Each of the three helpers below sets all five controls, so a row shown through them carries
	 * no visibility over from its previous status.
	 */
	void setInvitationButton(ViewHolder holder) {
		holder.accept.setVisibility(View.GONE);
		holder.reject.setVisibility(View.GONE);
		holder.invite.setVisibility(View.VISIBLE);
		holder.progressStatus.setVisibility(View.GONE);
		holder.textViewStatus.setVisibility(View.GONE);
	}

	void setButtons(ViewHolder holder) {
		holder.accept.setVisibility(View.VISIBLE);
		holder.reject.setVisibility(View.VISIBLE);
		holder.invite.setVisibility(View.GONE);
		holder.progressStatus.setVisibility(View.GONE);
		holder.textViewStatus.setVisibility(View.GONE);
	}
	
	void setOptionsText(ViewHolder holder, String text) {
		holder.textViewStatus.setText(text);
		holder.accept.setVisibility(View.GONE);
		holder.reject.setVisibility(View.GONE);
		holder.invite.setVisibility(View.GONE);
		holder.progressStatus.setVisibility(View.GONE);
		holder.textViewStatus.setVisibility(View.VISIBLE);		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Invitation invitation =  invitations.get(position);
		ViewHolder holder;
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.adapter_menuinvitations_item, parent, false);
			holder = new ViewHolder();
			holder.accept = (Button)convertView.findViewById(R.id.buttonAccept);
			holder.reject = (Button)convertView.findViewById(R.id.buttonReject);
			holder.invite = (Button)convertView.findViewById(R.id.buttonInvite);
			holder.name = (TextView)convertView.findViewById(R.id.textViewName);
			holder.textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
			holder.progressStatus = (ProgressBar)convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}	
		try {
			// A missing map entry or name makes the lookup throw, and the row then shows an empty
			// name.
			holder.name.setText(family.get(invitation.getFacebookId()).getString("name"));
		} catch(Exception e) {
			holder.name.setText("");
			e.printStackTrace();
		}
		// Eight status codes are handled. "P" shows accept and reject, and "S" shows the invite
		// button. The other six show their matching status string with no buttons.
		if( invitation.getStatus() != null ) {
			if( invitation.getStatus().equals("A") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_A));
			} else if ( invitation.getStatus().equals("M") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_M));
			} else if ( invitation.getStatus().equals("FR") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_FR));
			} else if ( invitation.getStatus().equals("FP") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_FP));
			} else if ( invitation.getStatus().equals("FA") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_FA));
			} else if ( invitation.getStatus().equals("P") ) {
				setButtons(holder);
			} else if ( invitation.getStatus().equals("S") ) {
				setInvitationButton(holder);
			} else if ( invitation.getStatus().equals("R") ) {
				setOptionsText(holder, context.getString(R.string.invitations_statusName_R));
			}
		} else {
			Logger.e("FB status missing");
		}
		// Listeners are replaced on each bind so a recycled row acts on its current invitation;
		// accept sends kind "A" and reject kind "R".
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvitationRequest(invitation.getFacebookId(), "A");
			}
		});
		holder.reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvitationRequest(invitation.getFacebookId(), "R");
			}
		});
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvite(invitation.getFacebookId());
			}
		});
		return convertView;
	}
	
	/**
	 * kind is "A" or "R" from the row buttons; if building the JSON throws, the error is logged
	 * and no wrapper is created.
	 */
	void sendInvitationRequest(String id, String kind) {
		try {
			JSONObject json = new JSONObject();
			json.put("action", "invitationAnswer");
			json.put("kind", kind);
			json.put("lngCode", UserSession.getUserLanguageCode(context));
			json.put("deviceId", UserSession.getUserDeviceId(context));
			json.put("deviceType", "Android");
			json.put("facebookId", id);
			json.put("token", UserSession.getUserToken());
			// Forwards the response as it arrives, null included, so the fragment decides how to
			// handle it.
			DataCompleted c = new DataCompleted() {
				@Override
				public void onRequestDataCompleted(JsonObject json) {
					fragmentDataRequest.onRequestDataCompleted(json);
				}
			};			
			new InvitationAnswerWrapper(c, json.toString());
		} catch( Exception e ) {
			Logger.e(e.getMessage());
		}
	}
	
	void sendInvite(String id) {
		try {
			JSONObject json = new JSONObject();
			// Same request shape as sendInvitationRequest, but with action "invite" and no kind
			// field, sent through the same wrapper.
			json.put("action", "invite");
			json.put("lngCode", UserSession.getUserLanguageCode(context));
			json.put("deviceId", UserSession.getUserDeviceId(context));
			json.put("deviceType", "Android");
			json.put("facebookId", id);
			json.put("token", UserSession.getUserToken());
			DataCompleted c = new DataCompleted() {
				@Override
				public void onRequestDataCompleted(JsonObject json) {
					fragmentDataRequest.onRequestDataCompleted(json);
				}
			};			
			new InvitationAnswerWrapper(c, json.toString());
		} catch( Exception e ) {
			Logger.e(e.getMessage());
		}
	}
}
