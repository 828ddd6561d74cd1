// Stand-in for the old GCM client's GCMRegistrar: registers through the GoogleCloudMessaging
// stand-in, which answers with the same REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		try {
			// This registers synchronously, while the library's register only sends an
			// asynchronous request.
			GoogleCloudMessaging.getInstance(context).register(senderIds);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
