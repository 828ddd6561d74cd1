/*
 * Gives Universal Image Loader a downloader built with fixed connect and read timeouts.
 */
package com.evririo.android.ireward24.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader App gives Universal Image Loader: images are fetched over http(s) with the
 * given connect and read timeouts (milliseconds).
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		// Both timeouts go unchanged to BaseImageDownloader, which applies them to its
		// connections.
		super(context, connectTimeout, readTimeout);
	}
}
