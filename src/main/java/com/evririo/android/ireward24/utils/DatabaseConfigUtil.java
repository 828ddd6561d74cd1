/*
 * Generates the ORMLite table configuration file when run as a standalone Java program at build
 * time, and lists the app's persisted model classes.
 */
package com.evririo.android.ireward24.utils;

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
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * The ten model classes whose tables are stored through ORMLite.
	 */
	public static final Class<?>[] MODELS = { Location.class,
			LocationCategories.class, News.class, Coupon.class, Product.class,
			ProductCategories.class, Invitation.class, RewardCategories.class,
			Reward.class, Revision.class };

	/**
	 * writeConfigFile finds the project's res/raw directory and writes ormlite_config.txt there,
	 * which the app can load to avoid annotation processing at runtime.
	 */
	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile("ormlite_config.txt");
	}
}
