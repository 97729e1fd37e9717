package com.selmerex.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selmerex.android.R;
import com.selmerex.android.ui.HomeActivity;
import com.selmerex.android.util.Logger;

/**
 * Intent service which receives GCM messages and displays them in notification
 * area.
 */
public class GcmIntentService extends IntentService {

    /**
     * Fallback notification id, used when the message carries no numeric id; it starts at 1 and is
     * not reset while the process lives.
     */
    private static int NOTIFICATION_ID = 1;
    private static String MSG_KEY_TITLE = "title";
    private static String MSG_KEY_URL = "url";
    private static String MSG_KEY_ID = "id";

    public GcmIntentService() {
        super("GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // A missing or empty extras bundle is only logged; nothing is shown.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Logger.error("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Logger.error("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only ordinary data messages produce a notification; send errors and
                // deleted-message notices are logged.
                sendNotification(extras);
            }
        } else {
            Logger.info("onHandleIntent: extras empty.");
        }
    }

    private void sendNotification(Bundle msg) {
        String title = msg.getString(MSG_KEY_TITLE);
        String url = msg.getString(MSG_KEY_URL);
        String id = msg.getString(MSG_KEY_ID);

        // A message without a url is dropped silently; the url is the only thing passed on to the
        // opened screen.
        if (url == null || url.length() == 0) {
            // We cannot display notification wihout post URL.
            return;
        }

        // A null title would be passed to the builder, so it becomes an empty string instead.
        if (title == null) {
            title = "";
        }

        int idInt;
        // A numeric id keeps one notification per post: a second message with the same id replaces
        // the first. A missing or non-numeric id takes the next counter value, so such messages
        // never replace each other.
        if (id == null) {
            // If no POST ID is passed, use default incrementation.
            idInt = NOTIFICATION_ID++;
        } else {
            try {
                idInt = Integer.parseInt(id);
            } catch (NumberFormatException nfe) {
                // A non-numeric id, e.g. "abc", falls back to the counter rather than failing the
                // whole message.
                idInt = NOTIFICATION_ID++;
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The url travels under the key "ExtraArticleId", the same string as
        // ArticleActivity.EXTRA_ARTICLE_ID, so both must stay in step.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        // Clear activities above an existing instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Pass the URL to open.
        intent.putExtra("ExtraArticleId", url);

        // Pending intent is wrapped Intent instance.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(), idInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		/*
         * Create notification builder, set title and content. Set
		 * PendintIntent to open main screen.
		 */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setContentText(title);

        // Set default settings (sound, vibration & lights)
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        // The request code is the notification id, so each post gets its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes the url extra when the same id is reused.
        mBuilder.setContentIntent(contentIntent);

        // Tapping the notification also removes it.
        mBuilder.setAutoCancel(true);

        // The same id as the request code above, so a repeated post id overwrites its earlier
        // notification.
        notificationManager.notify(
                idInt, // Id for managing notification.
                mBuilder.build());

    }

}
