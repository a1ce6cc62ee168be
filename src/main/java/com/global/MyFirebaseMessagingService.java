package com.global;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jaltaTix.ChatFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.admin.elements.ChatManager;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.PushHelper;
import com.paptap.pt318311.R;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import devTools.AppUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	public interface BadgeListener
	{
		void onBadgeUpdate(int pushType, String pushTypeString);
	}

	/**
	 * Only one listener is held at a time; a new listener replaces the old one, and
	 * clearBadgeListener must be called to release it.
	 */
	private static BadgeListener badgeListener = null;

	public static void setBadgeListener(BadgeListener listener) {
		badgeListener = listener;
	}

	public static void clearBadgeListener() {
		badgeListener = null;
	}

	/**
	 * Called when message is received.
	 *
	 * @param message RemoteMessage containing message data
	 */
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		if (message == null) return;

		Log.d("MyFirebaseMsgService", "From: " + message.getFrom());
		Log.e("generateNotification","here");

		Map<String, String> dataPayload = message.getData();

		// A missing or non-numeric "push_type" is logged and the push is dropped.
		int push_type;
		try {
			push_type = Integer.valueOf(dataPayload.get("push_type"));
		} catch (NumberFormatException e) {
			Log.e("MyFirebaseMsgService", "Invalid push_type", e);
			return;
		}

		// Types 6 and 28 go only to the listener when one is set. The static field is read once,
		// so a listener cleared meanwhile is not called on null.
		BadgeListener listener = badgeListener;
		if ((push_type == 6 || push_type == 28) && listener != null) {
			listener.onBadgeUpdate(push_type, dataPayload.get("push_message"));
			return;
		}

		String biz_name = dataPayload.get("biz_name");
		String biz_id = dataPayload.get("biz_id");
		String biz_icon_url = dataPayload.get("biz_icon");
		String biz_layout_id = dataPayload.get("biz_layout_id");
		String biz_design_mod = dataPayload.get("biz_mainscreen_structure");
		String push_message = dataPayload.get("push_message");
		String post_object = dataPayload.get("extra_params");
		String customer_device_id = dataPayload.get("customer_device");

		final Bundle bundle = new Bundle();
		bundle.putString("biz_name", biz_name);
		bundle.putString("biz_id", biz_id);
		bundle.putString("biz_icon", biz_icon_url);
		bundle.putString("biz_layout_id", biz_layout_id);
		bundle.putString("biz_mainscreen_structure", biz_design_mod);
		bundle.putString("customer_device", customer_device_id);
		bundle.putString("push_type", "" + push_type);
		bundle.putString("message", push_message);
		bundle.putString("extra_params", post_object);

		if (push_type == 7) {
			LoyaltyUtil.incrementBadge("chat");

			if (listener != null) {
				listener.onBadgeUpdate(push_type, "chat");
			}
		} else {

			// Types not listed below keep an empty badgeEnum and no badge is incremented.
			String badgeEnum = "";

			switch (push_type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 12:
				case 28:
				case 31:
					badgeEnum = "notifications";
					LoyaltyUtil.incrementBadge("notifications");
					break;

				case 11:
					badgeEnum = "appointments";
					LoyaltyUtil.incrementBadge("appointments");
					break;
				case 13:
					badgeEnum = "benefits";
					LoyaltyUtil.incrementBadge("benefits");
					break;
				case 14:
					badgeEnum = "orders";
					LoyaltyUtil.incrementBadge("orders");
					break;
				case 15:
					badgeEnum = "requests";
					LoyaltyUtil.incrementBadge("requests");
					break;
				case 16:
					badgeEnum = "documents";
					LoyaltyUtil.incrementBadge("documents");
					break;
			}

			bundle.putString("badgeEnum", badgeEnum);

			if (listener != null) {
				listener.onBadgeUpdate(push_type, badgeEnum);
			}
		}

		// Stores the device id from the payload, which may be null.
		AppUtils.saveStringPreference("CustDeviceId", customer_device_id, getBaseContext());

		final Intent intent = new Intent(getBaseContext(), ShortCut.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The flags are combined, so new-task, clear-top and clear-task are all set.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Long.toString(System.currentTimeMillis())); // Forces to refresh intent

		// To prevent from colliding with other notifications, we use random number as the notification ID
		final int notificationID = new Random().nextInt(Integer.MAX_VALUE);
		// The id lets the opened activity, or the cancel receiver, dismiss this notification.
		intent.putExtra("id", notificationID);

		try {
			// A null or invalid extra_params throws a JSONException; the error is logged, no
			// receipt is reported, and the notification is still shown.
			JSONObject obj = new JSONObject(post_object);
			// the receipt reports the push id that extra_params carries
			bundle.putString("push_id", obj.optString("push_id"));

			if (obj.has("chat_id")) {
				// Chat message: no notification while a chat screen is open
				if (!obj.getString("chat_id").equals("0"))
				{
					ChatManager chatManager = new ChatManager();
					if (obj.has("customer_device_id")) {
						// A customer_device_id in extra_params takes precedence over the top-level
						// customer_device.
						chatManager.sendMessageToServer(biz_id, obj.getString("customer_device_id"), "", false, false);
					} else {
						chatManager.sendMessageToServer(biz_id, customer_device_id, "", false, false);
					}

					// Returns before any notification if either chat screen is visible.
					if (ChatFragment.chatVisible || com.lormeDex.ChatFragment.isChatOpen) return;
				} else {
					PushHelper.reportPushReceipt(bundle);
				}
			} else {
				PushHelper.reportPushReceipt(bundle);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		final Bitmap icon = PushHelper.loadBizIcon(bundle);

		buildNotification(biz_name, push_message, icon, notificationID, intent);
	}

	private void buildNotification(String title, String push_message,
								   Bitmap icon,
								   int notificationID,
								   Intent intent) {
		final int currentapiVersion = Build.VERSION.SDK_INT;
		final PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// API 25 and below have no notification channels and use the framework builder.
		if (currentapiVersion <= Build.VERSION_CODES.N_MR1)
		{
			final Notification notification;
			Notification.Builder notificationBuilder = new Notification.Builder(getBaseContext());
			notificationBuilder
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.push_icon)
					.setLargeIcon(icon)
					.setTicker(String.format("Message from %s", title))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(push_message)
					.setPriority(Notification.PRIORITY_MAX)
					.setDefaults(Notification.DEFAULT_ALL);

			notification = notificationBuilder.build();
			notificationManager.notify(notificationID, notification);
		}
		else
		{
			// createNotificationChannel with an existing id does not create a second channel, so
			// repeated calls are fine.
			NotificationChannel androidChannel = new NotificationChannel("bobile_channel",
					"bobile_channel", NotificationManager.IMPORTANCE_HIGH);
			// The description is set before the channel is registered.
			androidChannel.setDescription("bobile_channel");
			notificationManager.createNotificationChannel(androidChannel);

			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(getBaseContext(),
					"bobile_channel");

			// Intent for the action that cancels this notification
			Intent notNowIntent = new Intent(this, CancelNotificationReceiver.class);
			// The timestamped action keeps each cancel broadcast's extras separate even though
			// every one uses request code 0.
			String uniqueId = "notNow"+Long.toString(System.currentTimeMillis());
			notNowIntent.setAction(uniqueId); // makes it unique
			notNowIntent.putExtra("id", notificationID);
			PendingIntent notNow = PendingIntent.getBroadcast(this, 0, notNowIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			//Build the action
			NotificationCompat.Action action =
					new NotificationCompat.Action(0,
							getString(R.string.menu_label_409), notNow);

			notificationManager.notify(notificationID, notificationCompatBuilder
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.push_icon)
					.setLargeIcon(icon)
					.setTicker(String.format("Message from %s", title))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle())
					.setContentTitle(title)
					.setContentText(push_message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setPriority(5)
					.addAction(0, getString(R.string.menu_label_137), pendingIntent)
					.addAction(action)
					.build());
		}
	}
}
