/*
 * Reads every stored revision row on a background thread, then reports completion to a
 * DataCompleted callback. It also offers a direct upsert of one revision. The DaoFactory is static
 * and shared by all instances, so setContext must run before an instance is built, and
 * releaseContext closes the factory for all of them.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.content.Context;
import android.os.AsyncTask;

import com.evririo.android.ireward24.database.DaoFactory;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class RevisionWrapper extends AsyncTask<Void, Void, JsonObject> {
    String LOG_TAG = "RevisionWrapper";
    /**
     * Shared by every instance; set only by setContext.
     */
    private static DaoFactory df;
    private DataCompleted callback;
    private Dao<Revision, Integer> dao = null;
    private List<Revision> revisions;

    /**
     * Without a prior setContext, dao stays null and the task completes with a null result.
     */
    public RevisionWrapper(DataCompleted ctx) {
        callback = ctx;
        if (df != null) {
            try {
                dao = df.getRevisionDao();
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException: " + e.getMessage());
            }
        }
        execute();
    }

    public static void setContext(Context ctx) {
        df = new DaoFactory(ctx);
    }

    /**
     * Closes the shared factory; instances built afterwards still see the closed factory until
     * setContext runs again.
     */
    public static void releaseContext() {
        df.close();
    }

    /**
     * Returns an empty JsonObject as a success marker after the query, even for an empty table. It
     * returns null on SQLException or when the DAO is missing.
     */
    protected JsonObject doInBackground(Void... params) {
        JsonObject result = null;
        if (dao != null) {
            try {
                revisions = dao.queryForAll();
                Logger.i(LOG_TAG, "revisions: " + revisions);
                if (revisions.size() == 0) {
                    Logger.i(LOG_TAG, "revisions table is empty");
                }
                result = new JsonObject();
            } catch (SQLException e) {
                Logger.e(LOG_TAG, "SQLException2: " + e.getMessage());
            }
        }
        return result;
    }

    protected void onPostExecute(JsonObject result) {
        super.onPostExecute(result);
        // The callback receives null or the empty marker; the rows themselves are read through
        // getRevisions.
        callback.onRequestDataCompleted(result);
    }

    /**
     * @return the revisions
     */
    public List<Revision> getRevisions() {
        return revisions;
    }

    /**
     * create or update Revision
     *
     * @param rev the revision to store
     * @return true if the revision was stored
     */
    public boolean createOrUpdateRevision(Revision rev) {
        // Runs on the caller's thread, not the task's, and returns false only when the upsert
        // throws SQLException.
        boolean res = true;
        try {
            dao.createOrUpdate(rev);
        } catch (SQLException e) {
            Logger.e(LOG_TAG, "createOrUpdateRevision SQLException: " + e.getMessage());
            res = false;
        }
        return res;
    }

}
