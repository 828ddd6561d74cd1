// Stand-in for Google Play services' GoogleCloudMessaging: a push service, not rebuilt. register
// answers, as the service does, with a REGISTRATION broadcast to the app carrying a generated id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String regId = "reg-" + UUID.randomUUID();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", regId);
		context.sendBroadcast(intent);
		return regId;
	}

	public String getMessageType(Intent intent) {
		// The message_type extra is never read, so deleted-message and send-error notices also
		// pass as messages, unlike the library.
		return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
	}
}
