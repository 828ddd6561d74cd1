/*
 * Prefetches a list of image URLs into the disk cache and reports back once every URL has
 * finished. Each URL gets its own load with memory caching off and disc caching on. A listener
 * counts completions, failures and cancellations alike. When the count reaches the list size, it
 * calls onRequestDataCompleted with an empty JsonObject. The work starts from the constructor.
 */
package com.evririo.android.ireward24.modelwrappers;

import android.graphics.Bitmap;
import android.view.View;

import com.evririo.android.ireward24.net.DataCompleted;
import com.evririo.android.library.log.Logger;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ImageWrapper {

	/**
	 * Counts finished loads of any outcome and is compared against imagesSize.
	 */
	private int currentIndex;
	private ImageLoader imageLoader;
	private int imagesSize;
	private ArrayList<String> images = null;
	private final DataCompleted callback;

	public ImageWrapper(DataCompleted callback, ArrayList<String> images) {

		this.callback = callback;
		this.images = images;
		downloadImages();
	}

	private void downloadImages() {
		imageLoader = ImageLoader.getInstance();
		// A null or empty list starts no loads: the callback fires at once.
		if (images == null || images.size() == 0) {
			callback.onRequestDataCompleted(new JsonObject());
		} else {
			// Set before any load starts, so no listener callback compares against a stale size.
			// Example: three URLs where two load and one fails bring the count to 3 on the last
			// callback, firing the callback once.
			imagesSize = images.size();
			currentIndex = 0;
			for (String url : images) {
				DisplayImageOptions opts = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(true).build();
				Logger.i("url = "+url);
				imageLoader.loadImage(url, opts,
						new ImageLoadingListenerImplementation());
			}
		}
	}

	private final class ImageLoadingListenerImplementation implements
			ImageLoadingListener {
		@Override
		public void onLoadingStarted(String url, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			currentIndex++;
			Logger.i("IMAGE DOWNLOAD FAILED");
			if (currentIndex == imagesSize) {
				Logger.i(">>>DOWNLOAD IMAGES COMPLETED downloaded:/"+imagesSize);
				callback.onRequestDataCompleted(new JsonObject());
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			currentIndex++;
			Logger.i("IMAGE LOADED SUCCESSFULLY");
			if (currentIndex == imagesSize) {
				Logger.i(">>>DOWNLOAD IMAGES COMPLETED downloaded:/"+imagesSize);
				callback.onRequestDataCompleted(new JsonObject());
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			currentIndex++;
			Logger.i("IMAGE DOWNLOAD CANCELLED");
			if (currentIndex == imagesSize) {
				Logger.i(">>>DOWNLOAD IMAGES COMPLETED downloaded:/"+imagesSize);
				callback.onRequestDataCompleted(new JsonObject());

			}
		}
	}
}
