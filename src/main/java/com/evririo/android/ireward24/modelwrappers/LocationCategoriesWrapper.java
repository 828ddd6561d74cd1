/*
 * Keeps a local database copy of location categories in step with the server and hands the list to
 * a DataCompleted handler. The constructor reads the stored revision timestamp for the
 * location_categories table and starts the request with it. doInBackground loads the cached rows
 * and uses the saved update interval to decide whether to download. When it downloads, it upserts
 * the rows, stamps a new revision and then collects icon URLs. onPostExecute shows a no-connection
 * toast when the result is null while offline, and the remaining methods query or update rows
 * through the same dao.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.LocationCategories;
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

public class LocationCategoriesWrapper extends RequestData {

    /**
     * Rows read from the database in doInBackground and read again after a successful download, so
     * the list reflects what was actually stored; stays null if the query fails.
     */
    List<LocationCategories> categories;
    String LOG_TAG = "LocationCategoriesWrapper";
    String actionName = "getLocationsCategories";

    Dao<LocationCategories, Integer> dao = null;
    Dao<Revision, Integer> revisionDao = null;

    /**
     * Starts true, so when the stored version cannot be parsed the download path is still taken.
     */
    private boolean shouldUpdate = true;
    private ArrayList<String> images = null;

    private int mode;

    public LocationCategoriesWrapper(DataCompleted handler, int mode) {
        super(handler);
        this.mode = mode;
        // get revision what we have
        List<Revision> revList;
        // Stays null when df is null, the query fails, or the table does not have exactly one
        // revision row; doInBackground then falls back to the oldest timestamp.
        String currentRevision = null;
        if (df != null) {
            try {
                dao = df.getLocationCategoriesDao();
                revisionDao = df.getRevisionDao();

                revList = revisionDao.queryForEq("tableName", "location_categories");
                if (revList != null && revList.size() == 1) {
                    currentRevision = revList.get(0).getVersion();
                }
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }

        // params[1] carries the revision so doInBackground can judge its age; a null entry still
        // keeps the array length at two.
        this.execute(new String[]{actionName, currentRevision});
    }

    @Override
    protected JsonObject doInBackground(String... params) {

        JsonObject result = null;
        // Without both daos nothing is loaded or downloaded and the result stays null, which
        // triggers the offline toast in onPostExecute.
        if (dao != null && revisionDao != null) {
            try {
                categories = dao.queryForAll();
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException2: " + e.getMessage());
            }

            long updateFrequency = prefs.getLong("updateFrequency",
                    App.DEFAULT_UPDATE_INTERVAL);
            // A frequency of -1 turns age checks off, so a download happens only when the cache is
            // empty or update mode is requested.
            if (updateFrequency == -1) {
                shouldUpdate = false;
                Logger.i(LOG_TAG, "Update frequency is set to \"Never\" ");
            } else {
                String ver = null;
                if (params.length == 2)
                    ver = params[1];
                if (ver == null) {
                    // set very old version of data
                    ver = "1970-01-01 00:00:00";
                }
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDataVersion = null;
                try {
                    currentDataVersion = formatter.parse(ver);
                } catch (ParseException e1) {
                }

                if (currentDataVersion != null) {
                    // The interval is in milliseconds because it is added to getTime(); for
                    // example, a revision stamped 10 hours ago with an interval of 86400000 (24
                    // hours) ends 14 hours in the future, so shouldUpdate is false.
                    shouldUpdate = (currentDataVersion.getTime() + updateFrequency) <= System
                            .currentTimeMillis();
                }

                Logger.i(LOG_TAG,
                        "data version: " + ver + " current date: "
                                + DateFormat.getDateTimeInstance()
                                        .format(new Date()));
            }

            Logger.i(LOG_TAG, "should update: " + shouldUpdate);
            // no cached data, refresh requested or revision outdated -> update data in DB
            if ((categories == null || categories.size() == 0 || mode == MODE_UPDATE_DATA || shouldUpdate)) {
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                // download fresh data
                result = super.doInBackground(params);
                if (result != null && errCode.equals(SUCCESS)) {

                    // update data in DB
                    ArrayList<LocationCategories> list = gson.fromJson(
                            result.get("locationCategories"),
                            new TypeToken<ArrayList<LocationCategories>>() {
                            }.getType());
                    // Each row is upserted and failures are only logged, so one bad row does not
                    // stop the rest; rows absent from the response stay in the table.
                    for (LocationCategories lc : list) {
                        try {
                            dao.createOrUpdate(lc);
                        } catch (SQLException e) {
                            Logger.e(e.getMessage());
                        }
                    }

                    // get data from db to be sure
                    try {
                        categories = dao.queryForAll();
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }

                    // update revision
                    // get actual time for data revision
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String version = sdf.format(new Date());

                    // create or update revision info for this table
                    Revision locationsCategoryRev = new Revision(2L,
                            "location_categories", version, 0L);
                    // The revision is written even if some rows failed to save, and its timestamp
                    // uses the same pattern the age check parses, so it round-trips at second
                    // precision.
                    try {
                        revisionDao.createOrUpdate(locationsCategoryRev);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
                    }
                } else {
                    // Offline with an expired revision and no forced update, an empty object is
                    // returned so the caller falls back to the cached rows without a toast;
                    // otherwise the downloaded result, or null, passes through.
                    if (shouldUpdate && (!online && mode != MODE_UPDATE_DATA)) {
                        result = new JsonObject();
                    }
                    Logger.e(LOG_TAG, "Download data error");
                }
            } else {
                // An empty object rather than null keeps onPostExecute from showing the offline
                // toast.
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            }

            if (categories != null && categories.size() > 0) {
                // collect image urls
                images = new ArrayList<String>();
                for (int i = 0; i < categories.size(); i++) {
                    images.add(categories.get(i).getIconUrl());
                }
            }

        } // if (dao != null && revisionDao != null)

        return result;
    }

    @Override
    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);

        // Only a null result combined with no connection shows the toast; an empty cached-data
        // result never does.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable,
                    Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    public List<LocationCategories> getLocationCategories() {
        return categories;
    }

    /**
     * Filters on the checked column compared with the string "true"; returns null, not an empty
     * list, on SQLException.
     */
    public List<LocationCategories> getCheckedLocationCategories() {
        List<LocationCategories> list;
        try {
            list = dao.queryForEq("checked", "true");
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Cant get selected categories " + e.getMessage());
            list = null;
        }

        return list;
    }

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public LocationCategories getLocationCategoryById(Integer id) {

        LocationCategories category;
        try {
            category = dao.queryForId(id);
        } catch (SQLException e) {
            category = null;
            Logger.e(LOG_TAG, "getLocationCategoryById error: " + e.getMessage());
        }

        return category;
    }

    /**
     * Returns false only when the update throws; it does not report whether a row matched.
     */
    public boolean updateLocationCategory(LocationCategories lc) {
        boolean result = true;
        try {
            dao.update(lc);
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "Cant update category " + lc.getName() + " Error: " + e.getMessage());
            result = false;
        }

        return result;
    }

    public ArrayList<String> getImagesUrl() {
        return images;
    }

}
