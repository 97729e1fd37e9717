// Stand-in for Google Cloud Messaging's client (play-services-gcm is not served): register hands
// out a registration id it makes itself, and the message type is read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Returns this device's registration id for the senders, making one on the first call. Needs
     * a network connection, as the real service does.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (mRegistrationId == null) {
            mRegistrationId = mContext.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return mRegistrationId;
    }

    /**
     * The type a GCM broadcast carries in its "message_type" extra; an ordinary message has none.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
