/*
 * Loads the reward category list and keeps its local table current. The constructor reads the
 * stored timestamp of the rewards_categories revision row and starts the inherited task with the
 * action name and that timestamp. The background step loads stored rows and decides from the
 * updateFrequency preference, the mode and the timestamp whether to reuse them or download.
 * Downloaded rows are parsed and saved as a unit, and only a complete save restamps the revision,
 * so a partial save is retried on the next run. Image URLs are then built from the held rows, and
 * callers read rows and URLs through the getters after completion.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.model.RewardCategories;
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

public class RewardCategoriesWrapper extends RequestData {
    String LOG_TAG = "RewardCategoriesWrapper";
    String actionName = "getRewardCategories";
    /**
     * Rows last read from the table; null before the task runs or when the queries fail.
     */
    List<RewardCategories> rewardCategories;
    Dao<RewardCategories, Integer> dao = null;
    Dao<Revision, Integer> revisionDao = null;
    /**
     * Starts true, so a missing or unreadable timestamp leads to a refresh.
     */
    private boolean shouldUpdate = true;
    /**
     * Null whenever no rows are held.
     */
    private ArrayList<String> images = null;
    private int mode;

    /**
     * mode and both DAOs are assigned before execute at the end, because execute starts the task
     * that uses them.
     */
    public RewardCategoriesWrapper(DataCompleted ctx, int mode) {
        super(ctx);
        this.mode = mode;
        List<Revision> revList;
        String currentRevision = null;

        if (df != null) {
            try {
                dao = df.getRewardCategoriesDao();
                revisionDao = df.getRevisionDao();
                /** get current revision */
                revList = revisionDao.queryForEq("tableName", "rewards_categories");
                // Only a single matching row supplies a timestamp; any other count leaves it null
                // and forces a refresh.
                if (revList != null && revList.size() == 1) {
                    currentRevision = revList.get(0).getVersion();
                }
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }

        // pass current revision
        execute(new String[]{actionName, currentRevision});
    }

    /**
     * Returns an empty JsonObject when stored rows are used or when an offline refresh falls back
     * to them, otherwise the download's result; null when a DAO is missing.
     */
    protected JsonObject doInBackground(String... params) {
        JsonObject result = null;
        if (dao != null && revisionDao != null) {
            try {
                // Loaded first so stored rows stay usable if the download fails.
                rewardCategories = dao.queryForAll();
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException2: " + e.getMessage());
            }
            // -1 means never refresh; other values are a maximum age in milliseconds.
            long updateFrequency = prefs.getLong("updateFrequency",
                    App.DEFAULT_UPDATE_INTERVAL);
            // if update frequency is set to "Never"
            if (updateFrequency == -1) {
                shouldUpdate = false;
                Logger.i(LOG_TAG, "Update frequency is set to \"Never\" ");
            } else {
                // get current revision
                String ver;
                if (params.length == 2) {
                    ver = params[1];
                } else {
                    ver = null;
                }

                // No stored timestamp falls back to the epoch, which makes the data stale for any
                // ordinary frequency.
                if (ver == null)
                    ver = "1970-01-01 00:00:00";
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDataVersion = null;

                try {
                    // If parsing fails, currentDataVersion stays null and shouldUpdate remains
                    // true.
                    currentDataVersion = formatter.parse(ver);
                } catch (ParseException pe) {
                }

                if (currentDataVersion != null) {
                    // Example: a stamp written 25 hours ago with a frequency of 86400000 ms (24 h)
                    // gives stamp + 24 h <= now, so a refresh follows.
                    shouldUpdate = currentDataVersion.getTime() + updateFrequency <= System.currentTimeMillis();
                }

                Logger.i(LOG_TAG, "data version: " + ver + " current date: "
                        + DateFormat.getDateTimeInstance().format(new Date()));
            }
            Logger.i(LOG_TAG, "should update: " + shouldUpdate);

            // mode 2 always downloads instead of using the stored data
            if (rewardCategories != null && rewardCategories.size() != 0 && mode != MODE_UPDATE_DATA && !shouldUpdate) {
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            } else {
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                result = super.doInBackground(params);
                if (result != null && errCode.equals(SUCCESS)) {
                    // Parsing and every save share one try, so the first exception stops the
                    // remaining rows from being stored, and the revision is then not stamped.
                    boolean saved = false;
                    try {
                        // The reply's rewardCategories array is mapped to model rows.
                        List<RewardCategories> categories = gson.fromJson(result.get("rewardCategories"),
                                new TypeToken<ArrayList<RewardCategories>>() {
                                }.getType());
                        for (RewardCategories rc : categories) {
                            dao.createOrUpdate(rc);
                        }
                        // Reached only when parsing and every save succeeded.
                        saved = true;
                    } catch (Exception e) {
                        Logger.e("XXX Error when get categories");
                    }
                    try {
                        // Re-read even after a failed save, so the held list shows whatever
                        // reached the table.
                        rewardCategories = dao.queryForAll();
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }

                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String version = sdf.format(new Date());
                    // Fixed id 7 keys this row; it is stamped with the local time once every row
                    // was saved.
                    Revision rewardCategoriesRev = new Revision(7L, "rewards_categories", version, 0L);
                    try {
                        if (saved)
                            revisionDao.createOrUpdate(rewardCategoriesRev);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
                    }
                } else {
                    // Offline and stale outside update mode, the empty object reports success and
                    // the caller shows the stored rows, so no toast appears.
                    if (shouldUpdate && !online && mode != MODE_UPDATE_DATA) {
                        result = new JsonObject();
                    }
                    Logger.i(LOG_TAG, "Download data error");
                }
            }

            // prepare images list
            if ((rewardCategories != null) && (rewardCategories.size() > 0)) {
                images = new ArrayList<>();
                for (int i = 0; i < rewardCategories.size(); i++) {
                    images.add(rewardCategories.get(i).getImageUrl());
                }
            }

        }
        return result;
    }

    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // A null result while offline is the only case that shows the network toast.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * @return the rewardCategories
     */
    public List<RewardCategories> getRewardCategories() {
        return rewardCategories;
    }

    /**
     * @return the images list
     */
    public ArrayList<String> getImagesUrl() {
        return images;
    }
}
