/*
 * Turns push payloads into system notifications and reports push events to the server.
 * handlePayload gives each payload either to the registered NotificationHandler or to
 * showNotification. showNotification may download an image first, then builds the notification
 * with the platform channel builder on API 26 and above, or with NotificationCompat below that.
 * Each notification gets an ID cut from the current time. Its click and button intents carry mid,
 * cid, that ID and an action type and info to PyzePushTrackingReceiver, which calls trackPushEvent
 * back. The handler is static, so one registration applies to every later payload in the process.
 */
package com.valravik.android.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;
import com.valravik.android.inapp.imagedownload.PyzeImageDownloader;
import com.valravik.android.payload.EventPayload;
import com.valravik.android.push.model.NotificationAction;
import com.valravik.android.push.model.NotificationPayload;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PyzeLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier {
    /**
     * Null means handlePayload falls back to showNotification; a non-null handler fully replaces
     * the built-in display.
     */
    private static NotificationHandler handler;

    public static void setNotificationHandler(NotificationHandler notificationHandler) {
        handler = notificationHandler;
    }

    /**
     * Sends an analytics event with mid, cid and action as attributes. It does nothing when mid is
     * empty or PyzeCore has no context yet, so events before initialization are dropped rather
     * than queued.
     */
    public static void trackPushEvent(String mid, String cid, final String action) {
        try {
            final Context context = PyzeCore.getContext();

            if (!TextUtils.isEmpty(mid) && null != context) {
                final JSONObject attributesJSONObject = new JSONObject();
                attributesJSONObject.put("mid", DeviceUtils.nullToEmpty(mid));
                attributesJSONObject.put("cid", cid);
                attributesJSONObject.put("action", action);

                // Starts from the common event envelope, then overwrites its event name and adds
                // the push attributes.
                JSONObject eventJSONObject = EventPayload.getInstance(context, "event").toJson(context);

                // Only the literal "delivered" gets the "opened" label; "clicked" and every other
                // action get "Reach out action taken".
                if (action.equals("delivered"))
                    eventJSONObject.put("event", "Push notification opened");
                else
                    eventJSONObject.put("event", "Reach out action taken");
                eventJSONObject.put("attributes", attributesJSONObject);

                // Success stamps the current time under "n-msSince1970" in the core preferences; a
                // failure is only logged and is not retried here.
                PyzePost.post(context, "n", eventJSONObject, new PyzePost.Callback(){
                    @Override
                    public void onResult(PyzeResponse response) {
                        if (null == response || response.hasError()) {
                            PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        } else {
                            PyzeCore.getPrefs(context).edit().putLong("n-msSince1970", System.currentTimeMillis()).apply();
                            if (response.getStatusCode() > 0) {
                                PyzeLog.debug("Push acknowledge success for action: " + action + " status code:" + response.getStatusCode());
                            }
                        }
                    }
                }, false);
            }
        } catch (JSONException e) {
            PyzeLog.error("Error while saving device traits", e);
        }
    }


    /**
     * Checking the handler on each call means a handler set or cleared later takes effect for the
     * next payload.
     */
    public static void handlePayload(final Context context, final NotificationPayload payload) {
        if (handler != null) {
            handler.handle(payload);
        } else {
            showNotification(context, payload);
        }
    }

    public static void showNotification(final Context context, final NotificationPayload payload) {

        // A null or empty image URL skips the download and posts a text-only notification at once.
        if (payload.imageUrl == null || TextUtils.isEmpty(payload.imageUrl)) {
            postLegacyNotification(context, payload.messageId, payload.campaignId, payload.title, payload.text, null,
                    payload.clickType, payload.clickInfo, payload.actions);
        } else {
            // Both outcomes post the notification, so a failed image download still shows the
            // message, just without the picture.
            PyzeImageDownloader downloader = new PyzeImageDownloader(new PyzeImageDownloader.ImageListener() {
                @Override
                public void onImageError(PyzeImageDownloader.ImageError error) {
                    postLegacyNotification(context, payload.messageId, payload.campaignId, payload.title, payload.text, null,
                            payload.clickType, payload.clickInfo, payload.actions);
                }

                @Override
                public void onImageLoaded(Bitmap bitmap, int index) {
                    postLegacyNotification(context, payload.messageId, payload.campaignId, payload.title, payload.text, bitmap,
                            payload.clickType, payload.clickInfo, payload.actions);
                }

                @Override
                public void onProgress(int progress) {
                }
            });

            // The notification is posted from the listener callbacks above, not from this method.
            downloader.download(payload.imageUrl, false, 1111);
        }
    }

    /**
     * Pre-channel path; on API 26 and above it hands every argument to postChannelNotification and
     * returns before building anything here.
     */
    private static void postLegacyNotification(Context context, String mid, String cid,
                                               String title, String text, Bitmap image,
                                               String clickType, String clickInfo,
                                               List<NotificationAction> actions) {

        if (Build.VERSION.SDK_INT >= 26) {
            postChannelNotification(context, mid, cid, title, text, image, clickType, clickInfo, actions);
            return;
        }

        int smallIcon = DeviceUtils.getNotificationIcon(context);
        long when = System.currentTimeMillis();
        // The cast keeps only the low 32 bits of the millisecond time, so the ID can be negative.
        // The same ID keys the notification, its content intent and its action intents, and the
        // receiver uses it to cancel the notification.
        int notificationID = (int) when;

        PendingIntent clickPendingIntent = createContentIntent(context, mid, cid, notificationID, clickType, clickInfo);
        // With an image the expanded view shows the picture with the text as summary; without one
        // it shows the full text.
        NotificationCompat.Style bigStyle = image == null ?
                new NotificationCompat.BigTextStyle().bigText(text) :
                new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) text)
                .setTicker(text)
                .setSmallIcon(smallIcon)
                .setWhen(when)
                .setContentIntent(clickPendingIntent)
                .setStyle(bigStyle);

        if (actions != null) {
            // Counting from 1 keeps action request codes apart from the content intent's code. For
            // example, ID 5000 gives the click 5000 and two buttons 5001 and 5002, so their extras
            // do not overwrite each other.
            int i = 1;
            for (NotificationAction action : actions) {
                Intent actionIntent = new Intent(context, PyzePushTrackingReceiver.class);
                actionIntent.putExtra("mid", mid);
                actionIntent.putExtra("cid", cid);
                actionIntent.putExtra("pnid", notificationID);

                actionIntent.putExtra("a_type", action.type);
                actionIntent.putExtra("a_info", action.info);

                // FLAG_ONE_SHOT lets each button's intent fire only once.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                        i + notificationID, actionIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.addAction(0, action.title, actionPendingIntent);
                i++;
            }
        }

        Notification notification = builder.build();

        // Auto-cancel removes the notification when its content is tapped; sound and vibration use
        // the device defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationID, notification);
        }
    }

    /**
     * Channel-based counterpart of postLegacyNotification with the same extras, request codes and
     * flags, built with the platform Notification.Builder.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void postChannelNotification(Context context, String mid, String cid,
                                                String title, String text, Bitmap image,
                                                String clickType, String clickInfo,
                                                List<NotificationAction> actions) {

        int smallIcon = DeviceUtils.getNotificationIcon(context);
        long when = System.currentTimeMillis();
        int notificationID = (int) when;

        PendingIntent clickPendingIntent = createContentIntent(context, mid, cid, notificationID, clickType, clickInfo);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel ID must match the setChannelId value below, or the notification has no valid
        // channel. Creating a channel whose ID already exists does not add a second one, so
        // repeating this on every post is harmless.
        NotificationChannel channel = new NotificationChannel(context.getPackageName() + ".pyze", "General Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("General App Notifications");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Notification.Style bigStyle = image == null ?
                new Notification.BigTextStyle().bigText(text) :
                new Notification.BigPictureStyle().bigPicture(image).setSummaryText(text);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(smallIcon)
                .setWhen(when)
                .setContentIntent(clickPendingIntent)
                .setStyle(bigStyle)
                .setChannelId(context.getPackageName() + ".pyze");

        if (actions != null) {
            int i = 1;
            for (NotificationAction action : actions) {
                Intent actionIntent = new Intent(context, PyzePushTrackingReceiver.class);
                actionIntent.putExtra("mid", mid);
                actionIntent.putExtra("cid", cid);
                actionIntent.putExtra("pnid", notificationID);

                actionIntent.putExtra("a_type", action.type);
                actionIntent.putExtra("a_info", action.info);

                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
                        i + notificationID, actionIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.addAction(0, action.title, actionPendingIntent);
                i++;
            }
        }

        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (notificationManager != null) {
            notificationManager.notify(notificationID, notification);
        }
    }

    /**
     * Builds the tap intent for the notification body. It carries the same extras as a button but
     * uses the payload's clickType and clickInfo, with the notification ID itself as request code.
     */
    private static PendingIntent createContentIntent(Context context, String mid, String cid,
                                                     int notificationID, String clickType, String clickInfo) {
        Intent clickIntent = new Intent(context, PyzePushTrackingReceiver.class);
        clickIntent.putExtra("mid", mid);
        clickIntent.putExtra("cid", cid);
        clickIntent.putExtra("pnid", notificationID);
        clickIntent.putExtra("a_type", clickType);
        clickIntent.putExtra("a_info", clickInfo);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getBroadcast(context, notificationID,
                clickIntent, PendingIntent.FLAG_ONE_SHOT);
    }
}
