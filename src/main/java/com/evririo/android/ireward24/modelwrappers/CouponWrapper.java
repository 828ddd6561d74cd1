/*
 * Keeps coupons in the local database and refreshes them from the server only when needed. The
 * constructor reads the stored "coupons" revision timestamp and passes it as the second request
 * parameter. doInBackground loads the stored coupons and uses the "updateFrequency" preference and
 * that timestamp to decide whether a refresh is due. It then either returns an empty JsonObject or
 * downloads, upserts each coupon and stamps a new revision. Callers read the list through
 * getCoupons after completion.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Coupon;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponWrapper extends RequestData {

    String LOG_TAG = "CouponWrapper";
    String actionName = "getCoupons";

    /**
     * Starts true, so a timestamp that cannot be parsed still leads to a download.
     */
    private boolean shouldUpdate = true;

    Dao<Coupon, Integer> dao = null;
    Dao<Revision, Integer> revisionDao = null;

    List<Coupon> coupons;

    private int mode = 0;

    public CouponWrapper(DataCompleted callback, int mode) {
        super(callback);

        this.mode = mode;
        String currentRevision = null;

        if (df != null) {
            try {
                dao = df.getCouponsDao();
                revisionDao = df.getRevisionDao();
                List<Revision> revList = revisionDao.queryForEq("tableName", "coupons");
                // Only a single matching revision row counts; none or several leave
                // currentRevision null.
                if (revList != null && revList.size() == 1) {
                    currentRevision = revList.get(0).getVersion();
                }
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }

        execute(actionName, currentRevision);
    }

    @Override
    protected JsonObject doInBackground(String... params) {

        JsonObject result = null;

        // If either DAO could not be obtained, nothing is loaded or downloaded and the task
        // returns null.
        if (dao != null && revisionDao != null) {

            try {
                coupons = dao.queryForAll();
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException2: " + e.getMessage());
            }

            long updateFrequency = prefs.getLong("updateFrequency", App.DEFAULT_UPDATE_INTERVAL);
            // With -1 no refresh is ever due, so stored coupons are served whenever any exist,
            // unless mode is MODE_UPDATE_DATA.
            if (updateFrequency == -1) {
                shouldUpdate = false;
                Logger.i(LOG_TAG, "Update frequency is set to \"Never\" ");
            } else {
                String ver = null;
                if (params.length == 2) {
                    ver = params[1];
                }
                if (ver == null) {
                    // Without a stored revision a fixed old timestamp is used, so the refresh
                    // check below comes out due.
                    ver = "1970-11-11 00:00:00";
                }

                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDataVersion = null;

                try {
                    currentDataVersion = formatter.parse(ver);
                } catch (ParseException e) {
                }

                // Example: with updateFrequency 3600000 ms and a revision stamped two hours ago,
                // stamp plus one hour is before now, so shouldUpdate is true; stamped thirty
                // minutes ago, it is false.
                if (currentDataVersion != null)
                    shouldUpdate = currentDataVersion.getTime() + updateFrequency <= System.currentTimeMillis();
                Logger.i(LOG_TAG, "data version: " + ver + " current date: " + DateFormat.getDateTimeInstance().format(new Date()));
            }
            Logger.i(LOG_TAG, "should update: " + shouldUpdate);

            // An empty JsonObject, not null, signals success here; the coupons themselves are
            // already in the coupons field.
            if (coupons != null && coupons.size() != 0 && mode != MODE_UPDATE_DATA && !shouldUpdate) {
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            } else {
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                result = super.doInBackground(params);
                if (result == null || !errCode.equals(SUCCESS)) {
                    // Offline with a refresh due, the stored coupons are still offered through an
                    // empty result, which also keeps onPostExecute from showing the toast.
                    if (shouldUpdate && !this.online && this.mode != MODE_UPDATE_DATA) {
                        result = new JsonObject();
                    }
                    Logger.e(LOG_TAG, "Download data error: " + errCode);
                } else {
                    List<Coupon> list = gson.fromJson(
                            result.get("coupons"),
                            new TypeToken<ArrayList<Coupon>>() {
                            }.getType());
                    // Each coupon is upserted on its own, so one failing row does not stop the
                    // rest from being stored.
                    for (Coupon c : list) {
                        try {
                            dao.createOrUpdate(c);
                        } catch (SQLException e) {
                            Logger.e(e.getMessage());
                        }
                    }
                    // reload the stored coupons from db
                    try {
                        coupons = dao.queryForAll();
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String version = sdf.format(new Date());
                    // The fixed id 1 makes each successful download overwrite the same revision
                    // row, and the version uses the same pattern the refresh check parses.
                    Revision couponsRev = new Revision(1L, "coupons", version, 0L);
                    try {
                        revisionDao.createOrUpdate(couponsRev);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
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
            Toast t = Toast.makeText(mCtx == null ? App.getAppCtx() : mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * Null until doInBackground has queried the database, so call this from the completion
     * callback or later.
     */
    public List<Coupon> getCoupons() {
        return coupons;
    }
}
