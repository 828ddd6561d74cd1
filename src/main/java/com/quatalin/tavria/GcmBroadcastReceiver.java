/*
 * Handles cloud messaging broadcasts. Any error extra is logged first, and an
 * AUTHENTICATION_FAILED error switches to the fallback registration and stops there. Otherwise the
 * action decides the path. A received message has its "message" and "newsId" extras turned into a
 * notification, a registration broadcast saves the id through GCMWrapper, and any other action is
 * only logged. A tapped notification opens the news list when a newsId is present and the main
 * activity when it is not.
 */
package com.quatalin.tavria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evririo.android.ireward24.NewsListActivity_;
import com.evririo.android.ireward24.modelwrappers.GCMWrapper;
import com.evririo.android.library.log.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The error extra is checked before the action. Errors other than AUTHENTICATION_FAILED
        // are only logged, and processing then goes on with the action as usual.
        String error = intent.getStringExtra("error");
        
        if(error != null && !error.isEmpty()) {
            Logger.e(error);
            if(error.equals("AUTHENTICATION_FAILED")) {
                Logger.w("Registration failed. Using GCM Registration Fallback");
                // The fallback gets the application context rather than the receiver's context,
                // which is only valid during this call.
                GCMWrapper.registerFallback(context.getApplicationContext());
                return;
            }
        }

        if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                Logger.i(">>>RECEIVE MESSAGE " );
                onMessageReceived(intent, context);
        } else if(action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String regId = intent.getStringExtra("registration_id");

            // A missing or empty registration_id counts as a failure, and nothing is saved.
            if (regId != null && !regId.isEmpty()) {
                    Logger.i("GCM successfully registered");

                    GCMWrapper.saveRegId(context, regId);
            } else {
                Logger.e("GCM Registration failed.");
            }
        } else {
            Logger.w("Received antoher action: " + action);
        }
    }
    
    private void onMessageReceived(Intent intent, Context context)
    {
        // With no extras at all, nothing is posted.
        Bundle extras = intent.getExtras();
        Logger.i("Message content: " + extras);
        if (extras != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            // Only regular GCM messages are handled; other message types are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String title = extras.getString("message");
                String newsId = extras.getString("newsId");

                createNotification(title, newsId, context);

                Logger.i("title: " + title + "\nnewsId: " + newsId);
            }
        }
    }
    
    // Put the message into a notification and post it.
    void createNotification(String title, String newsId,  Context context) {

        // create notification builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(title);
        // Auto-cancel removes the notification from the shade once it is tapped.
        mBuilder.setAutoCancel(true);
        
        // Only a null newsId picks the main activity. An empty string still opens the news list
        // with that empty id.
        if(newsId != null) {
            // intent opening the news list
            Intent resultIntent = new Intent(context, NewsListActivity_.class);
            // to avoid launching several tasks for one activity
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("newsId", newsId);
            resultIntent.putExtras(bundle);

            // Both branches use request code 0. FLAG_UPDATE_CURRENT makes a matching existing
            // PendingIntent take the newest extras, so the latest newsId replaces any earlier one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
        } else {
            // intent opening the main activity
            Intent resultIntent = new Intent(context, MainActivity.class);
            // to avoid launching several tasks for one activity
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
        }

        // notify
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode picks the alert. Vibrate mode gets vibration only and normal mode gets
        // sound only. Silent mode, or any other value, leaves the defaults unset, so the
        // notification posts with no sound or vibration.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
        }

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 1, so each new notification replaces the previous one instead of
        // stacking.
        mNotifyMgr.notify(1, mBuilder.build());
    }
}
