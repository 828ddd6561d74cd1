/*
 * Sends registration data and stores the inviting persons from the reply. The constructor obtains
 * the Invitation DAO and starts the inherited task with the single data string. In the background,
 * any non-null reply is parsed into a Register, the invitation table is emptied and the reply's
 * invitations are saved. The toast in onPostExecute covers a null result while offline.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.Register;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestDataWithParams;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class RegisterWrapper extends RequestDataWithParams {
    Dao<Invitation, Integer> invitationDao = null;

    /**
     * sData is passed on unchanged as the only task parameter.
     */
    public RegisterWrapper(DataCompleted ctx, String sData) {
        super(ctx);
        if (df != null) {
            try {
                invitationDao = df.getInvitationDao();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        execute(new String[]{sData});
    }

    protected JsonObject doInBackground(String... data) {

        // Every non-null reply is processed; no error code is checked here.
        JsonObject result = super.doInBackground(data);
        if (result != null) {
            // convert to register object for easy access to data
            Register registerOriginal = new Gson().fromJson(result.toString(), Register.class);
            // clear invitations table
            try {
                // The table is cleared before the invitations are checked, so a reply without
                // invitations leaves it empty instead of keeping old rows.
                TableUtils.clearTable(invitationDao.getConnectionSource(), Invitation.class);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            // save invitations list
            if (registerOriginal.getInvitingPersons() != null) {
                Invitation[] arr = registerOriginal.getInvitingPersons();
                // Each invitation is saved separately; a failed row is logged and the loop
                // continues.
                for (int i = 0; i < arr.length; i++) {
                    try {
                        invitationDao.createOrUpdate(arr[i]);
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }
                }
            }
        } else {
            Logger.e("RegisterWrapper", "download data error");
        }
        return result;
    }

    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // Only a null result while offline produces the network toast.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }
}
