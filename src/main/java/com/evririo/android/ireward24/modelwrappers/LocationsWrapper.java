/*
 * Mirrors the server's location list in the local database and reports completion to a
 * DataCompleted handler. Construction looks up the stored timestamp for the locations table and
 * immediately starts the request. doInBackground reads the cached rows and compares the timestamp
 * plus the saved update interval with the current time. When needed it downloads and upserts rows,
 * writes a fresh revision and gathers image URLs. Afterwards callers read the list or image URLs,
 * or query the dao by category, and onPostExecute warns with a toast when nothing came back while
 * offline.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.ireward24.net.RequestData;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationsWrapper extends RequestData {

    /**
     * Loaded from the dao before the update decision and reloaded after a successful download;
     * null when the query fails.
     */
    List<Location> locations;

    String actionName = "getLocations";
    String LOG_TAG = "LocationsWrapper";

    Dao<Location, Integer> dao = null;

    Dao<Revision, Integer> revisionDao = null;

    private ArrayList<String> images = null;

    /**
     * True by default so an unparseable revision still leads to a download.
     */
    private boolean shouldUpdate = true;

    private int mode;

    public LocationsWrapper(DataCompleted handler, int mode) {
        super(handler);
        this.mode = mode;
        // get revision what we have
        List<Revision> revList;
        // Null unless exactly one revision row exists for locations; doInBackground substitutes
        // the oldest timestamp in that case.
        String currentRevision = null;
        if (df != null) {
            try {
                dao = df.getLocationDao();

                revisionDao = df.getRevisionDao();
                revList = revisionDao.queryForEq("tableName", "locations");
                if (revList != null && revList.size() == 1) {
                    currentRevision = revList.get(0).getVersion();
                }
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }

        this.execute(new String[]{actionName, currentRevision});
    }

    @Override
    protected JsonObject doInBackground(String... params) {
        JsonObject result = null;
        // When df supplied no daos, this whole step is skipped and null is returned.
        if (dao != null && revisionDao != null) {
            try {
                locations = dao.queryForAll();

            } catch (SQLException e1) {
                Logger.e(LOG_TAG, "SQLException2: " + e1.getMessage());
            }

            long updateFrequency = prefs.getLong("updateFrequency",
                    App.DEFAULT_UPDATE_INTERVAL);
            // -1 disables age-based refresh; shouldUpdate becomes false and only an empty cache or
            // forced mode downloads.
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
                    // Example: with an interval of 3600000 ms (one hour) and a revision stamped 90
                    // minutes ago, the sum lies 30 minutes in the past, so shouldUpdate is true.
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
            if ((locations == null || locations.size() == 0 || mode == MODE_UPDATE_DATA || shouldUpdate)) {
                // download fresh data
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                result = super.doInBackground(params);
                // Nothing is saved and the revision stays unchanged unless errCode equals SUCCESS.
                if (result != null && errCode.equals(SUCCESS)) {

                    // update data in DB
                    ArrayList<Location> list = gson.fromJson(
                            result.get("locations"),
                            new TypeToken<ArrayList<Location>>() {
                            }.getType());
                    // Upsert only: locations no longer sent by the server remain in the database,
                    // and a failed row is logged and skipped.
                    for (Location l : list) {
                        try {
                            dao.createOrUpdate(l);
                        } catch (SQLException e) {
                            Logger.e(e.getMessage());
                        }
                    }
                    // get data from db to be sure
                    try {
                        locations = dao.queryForAll();
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }

                    // update revision
                    // get actual time for data revision
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String version = sdf.format(new Date());

                    // create or update revision info for this table
                    Revision locationsRev = new Revision(3L, "locations", version, 0L);
                    // The new timestamp comes from the device clock at save time, in the pattern
                    // parsed above; it is written even if some rows failed.
                    try {
                        revisionDao.createOrUpdate(locationsRev);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
                    }

                } else {
                    // Offline, with stale data and no forced refresh, the empty object lets the
                    // cached rows be used silently; in forced mode the result from
                    // super.doInBackground is passed on unchanged, and a null one while offline
                    // shows the toast.
                    if (shouldUpdate && (!online && mode != MODE_UPDATE_DATA)) {
                        result = new JsonObject();
                    }
                    Logger.i(LOG_TAG, "Download data error");
                }

            } else {
                // A non-null empty object marks a cache hit and suppresses the offline toast.
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            }

            // Image URLs are taken in list order, one per location, and only when rows exist;
            // otherwise images stays null.
            if (locations != null && locations.size() > 0) {
                // collect image urls
                images = new ArrayList<String>();
                for (int i = 0; i < locations.size(); i++) {
                    images.add(locations.get(i).getImageUrl());
                }
            }

        }
        return result;
    }

    @Override
    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable,
                    Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Matches rows whose locCategoryId equals catId; returns null, not an empty list, on
     * SQLException.
     */
    public List<Location> getLocationsByCategoryId(Long catId) {
        List<Location> list = null;
        try {

            list = dao.queryForEq("locCategoryId", catId);

        } catch (SQLException e) {
            Logger.e(LOG_TAG, ">>>getLocationsByCategoryId error: " + e.getMessage());
            list = null;
        }
        return list;

    }

    /**
     * Builds an IS NULL condition on locCategoryId, so it returns locations without a category;
     * null on SQLException.
     */
    public List<Location> getLocationsWithoutCategories() {
        QueryBuilder<Location, Integer> queryBuilder = dao.queryBuilder();
        List<Location> list = null;

        try {
            Where<Location, Integer> where = queryBuilder.where().isNull("locCategoryId");
            list = where.query();
        } catch (SQLException e) {
            Logger.e("getLocationsWithoutCategories error: " + e.getMessage());
            list = null;
        }

        return list;
    }

    public ArrayList<String> getImagesUrl() {
        return images;
    }
}
