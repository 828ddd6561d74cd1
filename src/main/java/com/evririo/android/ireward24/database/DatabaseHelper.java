/*
 * Defines the app's SQLite database for ORMLite: its file name, its schema version and the twelve
 * entity tables. Android calls onCreate when the file is first made and onUpgrade when the stored
 * version is older than DATABASE_VERSION. onUpgrade drops every table and rebuilds them through
 * onCreate, so stored rows do not survive a version change.
 */
package com.evririo.android.ireward24.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.Coupon;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.LocationCategories;
import com.evririo.android.ireward24.model.News;
import com.evririo.android.ireward24.model.Order;
import com.evririo.android.ireward24.model.Product;
import com.evririo.android.ireward24.model.ProductCategories;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.ireward24.model.Transaction;
import com.evririo.android.library.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ireward24.db";
    /**
     * Raising this value makes Android run onUpgrade on existing installs, which wipes all stored
     * data.
     */
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        // R.raw.ormlite_config supplies precomputed table configuration, so ORMLite reads table
        // layouts from that file instead of scanning entity annotations at runtime.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logger.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, LocationCategories.class);
            TableUtils.createTable(connectionSource, Coupon.class);
            TableUtils.createTable(connectionSource, ProductCategories.class);
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, News.class);
            TableUtils.createTable(connectionSource, Invitation.class);
            TableUtils.createTable(connectionSource, RewardCategories.class);
            TableUtils.createTable(connectionSource, Reward.class);
            TableUtils.createTable(connectionSource, Revision.class);

            TableUtils.createTable(connectionSource, Order.class);
            TableUtils.createTable(connectionSource, Transaction.class);
        } catch (SQLException e) {
            Logger.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Logger.i(DatabaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, Location.class, true);
            TableUtils.dropTable(connectionSource, LocationCategories.class, true);
            TableUtils.dropTable(connectionSource, Coupon.class, true);
            TableUtils.dropTable(connectionSource, ProductCategories.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, Invitation.class, true);
            TableUtils.dropTable(connectionSource, RewardCategories.class, true);
            TableUtils.dropTable(connectionSource, Reward.class, true);
            TableUtils.dropTable(connectionSource, Revision.class, true);

            TableUtils.dropTable(connectionSource, Order.class, true);
            TableUtils.dropTable(connectionSource, Transaction.class, true);


            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Logger.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

}
