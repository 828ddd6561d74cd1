/*
 * Loads the product category list and keeps its local table in step with the server. The
 * constructor reads the stored timestamp of the product_categories revision row and starts the
 * inherited background task with the action name and that timestamp. The background step uses the
 * stored rows, the updateFrequency preference, the mode and the timestamp to choose between
 * reusing the table and downloading. After a download it saves the rows, restamps the revision and
 * builds the icon URL list. The returned object only signals the outcome; callers read rows and
 * URLs through the getters once the task has completed.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.ProductCategories;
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

public class ProductCategoriesWrapper extends RequestData {
    String LOG_TAG = "ProductCategoriesWrapper";
    String actionName = "getProductCategories";
    /**
     * Rows last read from the table; null until the background step has run, or if every query
     * fails.
     */
    List<ProductCategories> productCategories;
    Dao<ProductCategories, Integer> dao = null;
    Dao<Revision, Integer> revisionDao = null;
    /**
     * Starts true, so a revision timestamp that is missing or cannot be parsed leads to a
     * download.
     */
    private boolean shouldUpdate = true;
    /**
     * Stays null when no rows are held, so callers must check for null as well as for an empty
     * list.
     */
    private ArrayList<String> images = null;
    private int mode;

    /**
     * The DAOs and mode are set before the execute call at the end, because execute starts the
     * task that reads them.
     */
    public ProductCategoriesWrapper(DataCompleted ctx, int mode) {
        super(ctx);
        this.mode = mode;
        List<Revision> revList;
        String currentRevision = null;

        if (df != null) {
            try {
                dao = df.getProductCategoriesDao();
                revisionDao = df.getRevisionDao();
                /** get current revision */
                revList = revisionDao.queryForEq("tableName", "product_categories");
                // Only a single matching row counts; zero or several rows leave currentRevision
                // null, which later forces a refresh.
                if (revList != null && revList.size() == 1) {
                    currentRevision = revList.get(0).getVersion();
                }
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }

        // pass current revision
        Logger.i(">>>CURRENT ver from DB: " + currentRevision);
        // The array always has two entries, so params[1] exists in the background step but may be
        // null.
        execute(new String[]{actionName, currentRevision});
    }

    /**
     * Returns an empty JsonObject when stored rows are reused or when an offline refresh falls
     * back to them, and otherwise whatever the download returned. It returns null when either DAO
     * is missing.
     */
    protected JsonObject doInBackground(String... params) {
        JsonObject result = null;
        if (dao != null && revisionDao != null) {
            try {
                // Read first so the stored rows are available whether or not a download follows.
                productCategories = dao.queryForAll();
            } catch (SQLException e) {
                Logger.i(LOG_TAG, " " + e.getMessage());
            }
            // A value of -1 turns refresh off; any other value is an age limit in milliseconds
            // added to the revision time.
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

                // A missing revision falls back to the epoch timestamp, so with any ordinary
                // frequency the table counts as stale and is refreshed.
                if (ver == null)
                    ver = "1970-01-01 00:00:00";
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDataVersion = null;

                try {
                    // A string that does not parse leaves currentDataVersion null, and
                    // shouldUpdate keeps its initial true.
                    currentDataVersion = formatter.parse(ver);
                } catch (ParseException pe) {
                }

                if (currentDataVersion != null) {
                    // Example: a stamp written two hours ago with a frequency of 3600000 ms gives
                    // stamp + 1 h <= now, so shouldUpdate is true; with 86400000 ms it is false.
                    // The stamp is written and parsed in the same default time zone.
                    shouldUpdate = currentDataVersion.getTime() + updateFrequency <= System.currentTimeMillis();
                }

                Logger.i(LOG_TAG, "data version: " + ver + " current date: "
                        + DateFormat.getDateTimeInstance().format(new Date()));
            }
            Logger.i(LOG_TAG, "should update: " + shouldUpdate);

            // mode 2 always downloads instead of using the stored data
            if (productCategories != null && productCategories.size() != 0 && mode != MODE_UPDATE_DATA && !shouldUpdate) {
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            } else {
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                result = super.doInBackground(params);
                if (result != null && errCode.equals(SUCCESS)) {
                    List<ProductCategories> categories = gson.fromJson(result.get("productCategories"),
                            new TypeToken<ArrayList<ProductCategories>>() {
                            }.getType());
                    // Rows are upserted by id one at a time; a failing row is logged and skipped,
                    // and rows already stored but absent from the reply are kept.
                    for (ProductCategories pc : categories) {
                        try {
                            dao.createOrUpdate(pc);
                        } catch (SQLException e) {
                            Logger.e(e.getMessage());
                        }
                    }

                    try {
                        // Re-read so the held list contains both the kept rows and the newly saved
                        // ones.
                        productCategories = dao.queryForAll();
                    } catch (SQLException e) {
                        Logger.e(e.getMessage());
                    }

                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String revision = sdf.format(new Date());
                    // The fixed id 5 makes createOrUpdate overwrite the same revision row on each
                    // download, stamped with local time in the pattern the background step parses.
                    Revision productCategoriesRev = new Revision(5L, "product_categories", revision, 0L);
                    try {
                        revisionDao.createOrUpdate(productCategoriesRev);
                        Logger.i(">>>CURRENT ver to DB: " + revision);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
                    }
                } else {
                    // When offline with stale data outside update mode, the empty object reports
                    // success, so the caller uses the stored rows loaded above and no toast
                    // appears.
                    if (shouldUpdate && !online && mode != MODE_UPDATE_DATA) {
                        result = new JsonObject();
                    }
                    Logger.i(LOG_TAG, "Download data error");
                }
            }

            // prepare images list
            if ((productCategories != null) && (productCategories.size() > 0)) {
                images = new ArrayList<String>();
                for (int i = 0; i < productCategories.size(); i++) {
                    images.add(productCategories.get(i).getIconUrl());
                }
            }

        }
        return result;
    }

    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // The toast appears only for a null result while offline; an online failure shows nothing
        // here.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * @return the productCategories
     */
    public List<ProductCategories> getProductCategories() {
        return productCategories;
    }

    /**
     * @return the images list
     */
    public ArrayList<String> getImagesUrl() {
        return images;
    }
}
