/*
 * Keeps one shared ORMLite database helper and lazily builds and caches two kinds of DAO for each
 * entity over it: a checked Dao and a RuntimeExceptionDao. The constructor gets the helper from
 * OpenHelperManager. close() releases it and sets it to null, and getInstance(Context) treats that
 * null as closed and builds a fresh factory. Each getter creates its DAO on the first call and
 * returns the same object afterwards, so the helper must still be open the first time a getter
 * runs. The static instance points to the factory constructed most recently.
 */
package com.evririo.android.ireward24.database;

import android.content.Context;

import com.evririo.android.ireward24.model.Coupon;
import com.evririo.android.ireward24.model.Invitation;
import com.evririo.android.ireward24.model.Location;
import com.evririo.android.ireward24.model.LocationCategories;
import com.evririo.android.ireward24.model.News;
import com.evririo.android.ireward24.model.Product;
import com.evririo.android.ireward24.model.ProductCategories;
import com.evririo.android.ireward24.model.Revision;
import com.evririo.android.ireward24.model.Reward;
import com.evririo.android.ireward24.model.RewardCategories;
import com.evririo.android.library.log.Logger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class DaoFactory {

    /**
     * Each entity has two independent caches: a Dao whose calls throw checked SQLException, and a
     * RuntimeExceptionDao whose calls wrap that in an unchecked exception. The pairs below follow
     * the same pattern.
     */
    private Dao<News, Integer> newsDao = null;
    private RuntimeExceptionDao<News, Integer> newsRuntimeDao = null;

    private Dao<Invitation, Integer> invitationDao = null;
    private RuntimeExceptionDao<Invitation, Integer> invitationRuntimeDao = null;

    private Dao<Location, Integer> locationsDao = null;
    private RuntimeExceptionDao<Location, Integer> locationsRuntimeDao = null;

    private Dao<LocationCategories, Integer> locationsCategoriesDao = null;
    private RuntimeExceptionDao<LocationCategories, Integer> locationsCategoriesRuntimeDao = null;

    private Dao<Coupon, Integer> couponsDao = null;
    private RuntimeExceptionDao<Coupon, Integer> couponsRuntimeDao = null;

    private Dao<Product, Integer> productDao = null;
    private RuntimeExceptionDao<Product, Integer> productRuntimeDao = null;

    private Dao<ProductCategories, Integer> productCategoriesDao = null;
    private RuntimeExceptionDao<ProductCategories, Integer> productCategoriesRuntimeDao = null;

    private Dao<Reward, Integer> rewardDao = null;
    private RuntimeExceptionDao<Reward, Integer> rewardRuntimeDao = null;

    private Dao<RewardCategories, Integer> rewardCategoriesDao = null;
    private RuntimeExceptionDao<RewardCategories, Integer> rewardCategoriesRuntimeDao = null;

    private Dao<Revision, Integer> revisionDao = null;
    private RuntimeExceptionDao<Revision, Integer> revisionRuntimeDao = null;

    /**
     * This is null once close() has run, and getInstance(Context) uses that to decide whether to
     * rebuild.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Holds the last factory constructed, whether it came from getInstance(Context) or from the
     * public constructor directly.
     */
    private static DaoFactory instance;

    /**
     * Each construction takes one more reference on OpenHelperManager's helper, which close()
     * gives back. It also replaces the shared instance, so an older factory stays reachable only
     * through references already held.
     */
    public DaoFactory(Context ctx) {
        this.databaseHelper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
        instance = this;
    }
    /**
     * Returns null until some factory has been constructed, and may return a closed one after
     * close(). Use getInstance(Context) when the factory may not exist yet.
     */
    public static DaoFactory getInstance() {
        return instance;
    }

    /**
     * Creates the factory on the first call, or when the last one was closed. Other calls ignore the
     * given context and return the existing instance.
     */
    public static DaoFactory getInstance(Context context) {
        if (instance == null || instance.databaseHelper == null) {
            instance = new DaoFactory(context);
        }
        return instance;
    }


    /**
     * The helper builds the DAO on the first call and it is cached, so later calls return the same
     * DAO without touching the helper. The helper must still be open on that first call, because
     * close() sets it to null. If creation fails, SQLException propagates and the field stays
     * null, so the next call tries again.
     */
    public Dao<News, Integer> getNewsDao() throws SQLException {
        if (newsDao == null) {
            newsDao = databaseHelper.getDao(News.class);
        }
        return newsDao;
    }

    public Dao<Location, Integer> getLocationDao() throws SQLException {
        if (locationsDao == null) {
            locationsDao = databaseHelper.getDao(Location.class);
        }
        return locationsDao;
    }

    public Dao<LocationCategories, Integer> getLocationCategoriesDao() throws SQLException {
        if (locationsCategoriesDao == null) {
            locationsCategoriesDao = databaseHelper.getDao(LocationCategories.class);
        }
        return locationsCategoriesDao;
    }

    public Dao<Coupon, Integer> getCouponsDao() throws SQLException {
        if (couponsDao == null) {
            couponsDao = databaseHelper.getDao(Coupon.class);
        }
        return couponsDao;
    }

    public Dao<ProductCategories, Integer> getProductCategoriesDao() throws SQLException {
        if (productCategoriesDao == null) {
            productCategoriesDao = databaseHelper.getDao(ProductCategories.class);
        }
        return productCategoriesDao;
    }

    public Dao<Invitation, Integer> getInvitationDao() throws SQLException {
        if (invitationDao == null) {
            invitationDao = databaseHelper.getDao(Invitation.class);
        }
        return invitationDao;
    }

    public Dao<Product, Integer> getProductDao() throws SQLException {
        if (productDao == null) {
            productDao = databaseHelper.getDao(Product.class);
        }
        return productDao;
    }

    public Dao<Reward, Integer> getRewardDao() throws SQLException {
        if (rewardDao == null) {
            rewardDao = databaseHelper.getDao(Reward.class);
        }
        return rewardDao;
    }

    public Dao<RewardCategories, Integer> getRewardCategoriesDao() throws SQLException {
        if (rewardCategoriesDao == null) {
            rewardCategoriesDao = databaseHelper.getDao(RewardCategories.class);
        }
        return rewardCategoriesDao;
    }

    public Dao<Revision, Integer> getRevisionDao() throws SQLException {
        if (revisionDao == null) {
            revisionDao = databaseHelper.getDao(Revision.class);
        }
        return revisionDao;
    }

    /**
     * Uses the same lazy caching as the checked getters but goes through getRuntimeExceptionDao,
     * so callers need no try/catch and database errors arrive as RuntimeException.
     */
    public RuntimeExceptionDao<News, Integer> getNewsDataDao() {
        if (newsRuntimeDao == null) {
            newsRuntimeDao = databaseHelper.getRuntimeExceptionDao(News.class);
        }
        return newsRuntimeDao;
    }

    public RuntimeExceptionDao<Location, Integer> getLocationsDataDao() {
        if (locationsRuntimeDao == null) {
            locationsRuntimeDao = databaseHelper.getRuntimeExceptionDao(Location.class);
        }
        return locationsRuntimeDao;
    }

    public RuntimeExceptionDao<LocationCategories, Integer> getLocationsCategoriesDataDao() {
        if (locationsCategoriesRuntimeDao == null) {
            locationsCategoriesRuntimeDao = databaseHelper.getRuntimeExceptionDao(LocationCategories.class);
        }
        return locationsCategoriesRuntimeDao;
    }

    public RuntimeExceptionDao<Coupon, Integer> getCouponsDataDao() {
        if (couponsRuntimeDao == null) {
            couponsRuntimeDao = databaseHelper.getRuntimeExceptionDao(Coupon.class);
        }
        return couponsRuntimeDao;
    }

    public RuntimeExceptionDao<ProductCategories, Integer> getProductCategoriesDataDao() {
        if (productCategoriesRuntimeDao == null) {
            productCategoriesRuntimeDao = databaseHelper.getRuntimeExceptionDao(ProductCategories.class);
        }
        return productCategoriesRuntimeDao;
    }

    public RuntimeExceptionDao<Product, Integer> getProductDataDao() {
        if (productRuntimeDao == null) {
            productRuntimeDao = databaseHelper.getRuntimeExceptionDao(Product.class);
        }
        return productRuntimeDao;
    }

    public RuntimeExceptionDao<Invitation, Integer> getInvitationDataDao() {
        if (invitationRuntimeDao == null) {
            invitationRuntimeDao = databaseHelper.getRuntimeExceptionDao(Invitation.class);
        }
        return invitationRuntimeDao;
    }

    public RuntimeExceptionDao<RewardCategories, Integer> getRewardCategoriesDataDao() {
        if (rewardCategoriesRuntimeDao == null) {
            rewardCategoriesRuntimeDao = databaseHelper.getRuntimeExceptionDao(RewardCategories.class);
        }
        return rewardCategoriesRuntimeDao;
    }

    public RuntimeExceptionDao<Reward, Integer> getRewardDataDao() {
        if (rewardRuntimeDao == null) {
            rewardRuntimeDao = databaseHelper.getRuntimeExceptionDao(Reward.class);
        }
        return rewardRuntimeDao;
    }

    public RuntimeExceptionDao<Revision, Integer> getRevisionDataDao() {
        if (revisionRuntimeDao == null) {
            revisionRuntimeDao = databaseHelper.getRuntimeExceptionDao(Revision.class);
        }
        return revisionRuntimeDao;
    }


    /**
     * Releases this factory's hold on the shared helper, and OpenHelperManager closes the database
     * when its last user releases. The null check makes a second close a no-op, so the usage count
     * is not decremented twice. Cached DAOs are not cleared.
     */
    public void close() {
        if (databaseHelper != null) {
            Logger.i("DAO, CLOSE DB");
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

}
