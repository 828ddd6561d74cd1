/*
 * Turns incoming cloud messages into a status-bar notification. onReceive reads the intent extras,
 * asks GoogleCloudMessaging for the message type and, only for ordinary data messages, passes the
 * "message" and "newsId" extras to createNotification, which builds and posts the notification;
 * other message types are ignored.
 */
package com.evririo.android.ireward24.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evririo.android.ireward24.NewsListActivity_;
import com.evririo.android.ireward24.R;
import com.evririo.android.library.log.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {


	@Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        if (extras != null) {
        	// Logs the whole extras bundle at warning level, before the message type is checked.
        	Logger.w(extras.toString());
            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	String message = extras.getString("message");
            	String newsId = extras.getString("newsId");
            	createNotification(message, newsId, context);
            }
        }
    }

	/**
	 * Builds a notification titled with the app name; its text and tap action are added only for
	 * non-null arguments, so a null message gives a title-only notification.
	 */
	void createNotification(String message, String newsId, Context context) {
		NotificationCompat.Builder mBuilder = 
		        new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle(context.getString(R.string.app_name));
		if (message != null) {
			mBuilder.setContentText(message);
		}
		mBuilder.setAutoCancel(true);
		// Only when a newsId is present does tapping open NewsListActivity_, which receives the id
		// under the "newsId" extra.
		if (newsId != null) {
			Intent resultIntent = new Intent(context, NewsListActivity_.class);
			Bundle bundle = new Bundle();
			bundle.putString("newsId", newsId);
			resultIntent.putExtras(bundle);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras, so the newest newsId wins.
			PendingIntent resultPendingIntent = 
			    PendingIntent.getActivity(
			    context,
			    0,
			    resultIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);
		}
		// The fixed notification id 1 makes each new message replace the previous notification
		// instead of adding another.
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(1, mBuilder.build());
	}
}
