/*
 * Caches the server's news list in the local database and supplies it, plus image URLs, to a
 * DataCompleted handler. The constructor reads the news table's revision timestamp and starts the
 * request. doInBackground uses the cache contents, the mode and the saved update interval to
 * decide whether to download. On success it replaces the old news rows, stores the new ones and
 * records a new revision. The caller can then mark one item as current with setCurrentNews and
 * hide it with removeCurrentNews, which persists a visibility flag instead of deleting the row.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.view.Gravity;
import android.widget.Toast;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.News;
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

public class NewsWrapper extends RequestData {

    List<News> news;
    /**
     * Set only through setCurrentNews and read by removeCurrentNews; null until then.
     */
    News currentNews;
    String LOG_TAG = "NewsWrapper";
    String actionName = "getNews";

    // news database dao
    Dao<News, Integer> dao = null;

    Dao<Revision, Integer> revisionDao = null;

    private boolean shouldUpdate = true;
    private ArrayList<String> images = null;

    private int mode;

    public NewsWrapper(DataCompleted handler, int mode) {
        super(handler);
        this.mode = mode;
        currentNews = null;
        // get revision what we have
        List<Revision> revList;
        // Remains null unless exactly one revision row exists for news.
        String currentRevision = null;
        if (df != null) {
            try {
                dao = df.getNewsDao();
                revisionDao = df.getRevisionDao();

                revList = revisionDao.queryForEq("tableName", "news");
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
        if (dao != null && revisionDao != null) {
            try {
                news = dao.queryForAll();

            } catch (SQLException e) {
                Logger.i(LOG_TAG, " " + e.getMessage());
            }

            long updateFrequency = prefs.getLong("updateFrequency",
                    App.DEFAULT_UPDATE_INTERVAL);
            Logger.i("update freq: " + updateFrequency);
            if (updateFrequency == -1) {
                shouldUpdate = false;
                Logger.i(LOG_TAG, "Update frequency is set to \"Never\" ");
            } else {
                String ver = null;
                if (params.length == 2)
                    ver = params[1];
                if (ver == null) {
                    // set very old version of data
                    ver = "1970-11-11 00:00:00";
                }
                // The fallback timestamp is far enough in the past that any interval shorter than
                // the time since then makes shouldUpdate true.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDataVersion = null;
                try {
                    currentDataVersion = formatter.parse(ver);
                } catch (ParseException e1) {
                    Logger.e("DATE PARSE EXC");
                }

                if (currentDataVersion != null) {
                    // Example: an interval of 43200000 ms (12 hours) and a revision stamped 13
                    // hours ago give a sum one hour in the past, so a download follows.
                    shouldUpdate = (currentDataVersion.getTime() + updateFrequency) <= System
                            .currentTimeMillis();
                }

                Logger.i(LOG_TAG,
                        "data version: " + ver + " current date: "
                                + DateFormat.getDateTimeInstance()
                                        .format(new Date()));
            }

            Logger.i(LOG_TAG, "should update: " + shouldUpdate);
            // Download when the cache is empty or unreadable, when forced by MODE_UPDATE_DATA, or
            // when the revision has expired.
            if ((news == null || news.size() == 0 || mode == MODE_UPDATE_DATA || shouldUpdate)) {
                Logger.i(LOG_TAG, "DOWNLOAD DATA mode:" + mode);
                // download fresh data
                result = super.doInBackground(params);
                if (result != null && errCode.equals(SUCCESS)) {

                    // remove previous news
                    try {
                        // Unlike the location wrappers, the previously cached rows are deleted
                        // first, so items missing from the new response disappear from the table.
                        dao.delete(news);
                    } catch (SQLException e1) {
                        Logger.e(e1.getMessage());
                    }

                    // update data in DB
                    news = gson.fromJson(
                            result.get("news"),
                            new TypeToken<ArrayList<News>>() {
                            }.getType());
                    // news now holds the parsed response rather than a reread from the database,
                    // so it includes items whose save failed.
                    for (News n : news) {
                        try {
                            dao.createOrUpdate(n);
                        } catch (SQLException e) {
                            Logger.e(e.getMessage());
                        }
                    }

                    // update revision
                    // get actual time for data revision
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String version = sdf.format(new Date());

                    // create or update revision info for this table
                    Revision newsRev = new Revision(4L, "news", version, 0L);
                    // The revision timestamp is the device time at save, in the same pattern the
                    // age check parses.
                    try {
                        revisionDao.createOrUpdate(newsRev);
                    } catch (SQLException e) {
                        Logger.e(LOG_TAG, "Can't update or create revision: " + e.getMessage());
                    }

                } else {
                    // Offline with expired data and no forced refresh, an empty object lets the
                    // old list stand without a toast.
                    if (shouldUpdate && (!online && mode != MODE_UPDATE_DATA)) {
                        result = new JsonObject();
                    }
                    Logger.i(LOG_TAG, "Download data error");
                }
            } else {
                // Fresh cache: an empty object signals success without a download.
                result = new JsonObject();
                Logger.i(LOG_TAG, "LOAD DATA FROM DB mode:" + mode);
            }

            if (news != null && news.size() > 0) {
                // collect image urls
                images = new ArrayList<String>();
                // Two URLs per item, main image then thumbnail, so images holds twice as many
                // entries as news.
                for (int i = 0; i < news.size(); i++) {
                    images.add(news.get(i).getImageUrl());
                    images.add(news.get(i).getThumbUrl());
                }
            }

        } // if (dao != null && revisionDao != null)

        return result;
    }

    @Override
    public void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // The toast appears only for a null result while offline.
        if (result == null && !online) {
            Toast t = Toast.makeText(mCtx, R.string.error_networkConnnectionNotAvailable,
                    Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    public List<News> getNews() {
        return news;
    }

    /**
     * Hides rather than deletes: sets visible to false and saves the row; returns false when no
     * current news is set or the update throws, though the in-memory flag stays false in that
     * case.
     */
    public boolean removeCurrentNews() {

        boolean result = false;

        if (currentNews != null) {
            currentNews.setVisible(false);
            try {
                dao.update(currentNews);
                result = true;
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "Can't delete news: " + e.getMessage());
            }
        } else {
            Logger.e(LOG_TAG, "Current news is NULL!!!");
        }

        return result;
    }

    public void setCurrentNews(News currentNews) {
        this.currentNews = currentNews;
    }

    /**
     * Null when no news rows were available.
     */
    public ArrayList<String> getImagesUrl() {
        return images;
    }
}
