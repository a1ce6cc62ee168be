/*
 * Receives FCM data messages and reports a "delivered" event when both mid and cid are present. It
 * then hands every non-empty data map to PushNotifier.handlePayload as a NotificationPayload,
 * using this service as the Context. Messages with a null or empty data map are only logged.
 */
package com.valravik.android.push.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valravik.android.push.PushNotifier;
import com.valravik.android.push.model.NotificationPayload;
import com.valravik.android.utils.PyzeLog;

import java.util.Map;

public class FcmPushListenerService extends FirebaseMessagingService {
    private static int receivedCount;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();

        if (null != data && !data.isEmpty()) {
            final String mid = data.get("mid");
            final String cid = data.get("cid");

            // Missing IDs only skip the delivery event; the payload is still passed on to be shown
            // below.
            if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(cid)) {
                PyzeLog.debug("FCM message Id or campaignId is null or empty.");
            } else {
                PyzeLog.debug("FCM message Id: " + mid + " campaignID: " + cid);
                PushNotifier.trackPushEvent(mid, cid, "delivered");
            }

            NotificationPayload notificationPayload = new NotificationPayload(data);
            PushNotifier.handlePayload(this, notificationPayload);
        }
        else {
            PyzeLog.debug("FCM data is empty.");
        }
    }

}
