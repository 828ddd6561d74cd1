/*
 * Downloads the invitation list and replaces the locally stored invitations with it. The
 * constructor gets the invitation DAO before starting the task. doInBackground parses the
 * "invitations" array from the response, clears the table, then upserts each entry, and the raw
 * response is returned for the callback. An offline run with no result shows a network error
 * toast.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class InvitationMenuWrapper  extends RequestDataWithParams{
	
	Dao<Invitation, Integer> invitationDao = null;

	public InvitationMenuWrapper(DataCompleted callback, String registerData) {
		super(callback);
		if (df != null) {
			try {
				invitationDao = df.getInvitationDao();
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
		}
		execute(registerData);
	}

	@Override
	protected JsonObject doInBackground(String... params) {

		JsonObject result = super.doInBackground(params);
		if (result != null) {
			Gson gson = new Gson();
			String invitationsArray = result.get("invitations").toString();
			Type listType = new TypeToken<List<Invitation>>() {
			}.getType();
			List<Invitation> posts = gson.fromJson(invitationsArray, listType);
			try {
				// Cleared before inserting, so invitations missing from the new list do not
				// remain; a failed clear is printed and inserting continues.
				TableUtils.clearTable(invitationDao.getConnectionSource(),Invitation.class);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// When parsing yields null, the table stays cleared and empty.
			if (posts != null) {
				for (int i = 0; i < posts.size(); i++) {
					try {
						// Failures are logged per row, so the remaining invitations are still
						// stored.
						invitationDao.createOrUpdate(posts.get(i));
					} catch (SQLException e) {
						Logger.e(e.getMessage());
					}
				}
			}
			
		}
		
		return result;
	}

	@Override
	public void onPostExecute(JsonObject result) {
		super.onPostExecute(result);
		if (result == null && !online) {
			Toast t = Toast
					.makeText(mCtx == null ? App.getAppCtx() : mCtx,
							R.string.error_networkConnnectionNotAvailable,
							Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

}
