package com.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.ChatManager;
import com.admin.elements.PushHelper;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.PaptapApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * Payload fields are separated by "@@"; indexes 0 to 8 must all be present or an
	 * ArrayIndexOutOfBoundsException is thrown, and indexes 9 to 13 are optional.
	 */
	private static void showNotification(Context context, String payload)
	{
		Log.e("generateNotification","here");
		// A message without the "message" extra produces no notification.
		if (payload == null) return;
		
		final String[] parts = payload.split("@@");
		
		final Bundle bundle = new Bundle();
		bundle.putString("biz_name", parts[0]);        // 0
		bundle.putString("biz_id", parts[1]); // 1
		bundle.putString("message", parts[2]);         // 2
		bundle.putString("push_id", parts[3]);         // 3
		bundle.putString("biz_icon", parts[4]);        // 4
		bundle.putString("chat_id", parts[5]);         // 5
		bundle.putString("MenuType", parts[6]);        // 6
		bundle.putString("LayoutID", parts[7]);        // 7
		bundle.putString("CustDeviceId", parts[8]);    // 8
		if (parts.length > 9) bundle.putString("push_type", parts[9]); // 9
		if (parts.length > 10) bundle.putString("external_id", parts[10]); // 10
		if (parts.length > 11) bundle.putString("mod_id", parts[11]); // 11
		if (parts.length > 12) bundle.putString("level", parts[12]); // 12
		if (parts.length > 13) bundle.putString("fragment_to_open", parts[13]);
		// The opened screen reads the push's target from extra_params, as an FCM push sends it
		final Map<String, String> params = new HashMap<>();
		for (String key : bundle.keySet()) params.put(key, bundle.getString(key));
		bundle.putString("extra_params", new JSONObject(params).toString());
		
		AppUtils.saveStringPreference("CustDeviceId", parts[8], context);
		
		// Open the notification handling activity
		final Intent intent = new Intent(context, ShortCut.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each addFlags call keeps the earlier flags, so new-task, clear-top and clear-task all remain
		// set.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A unique action keeps this intent from matching an earlier pending intent, so
		// FLAG_UPDATE_CURRENT cannot overwrite the extras of another notification.
		intent.setAction(Long.toString(System.currentTimeMillis())); // Forces to refresh intent
		
		// Chat message: skip the notification if PushHelper says so
		if (!parts[5].equals("0"))
		{
			ChatManager chatManager = new ChatManager();
			// Runs for every chat message, before the check that may suppress the notification.
			chatManager.sendMessageToServer(bundle.getString("biz_id"), bundle.getString("CustDeviceId"), "", false, false);
			
			// For a chat message no push receipt is reported; only non-chat pushes (chat_id "0")
			// call reportPushReceipt.
			if (PushHelper.isCurrentChatCustomer(bundle)) return;
		}
		else PushHelper.reportPushReceipt(bundle);
		
		final Bitmap icon = PushHelper.loadBizIcon(bundle);
		final int currentapiVersion = Build.VERSION.SDK_INT;
		
		// To prevent from colliding with other notifications, we use random number as the notification ID
		final int notificationID = new Random().nextInt(Integer.MAX_VALUE);
		// Request code 0 is shared by every notification; uniqueness comes only from the intent
		// action.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// API 16 and above use the framework builder; older devices use the support builder.
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN)
		{
			final Notification notification;
			Notification.Builder notificationBuilder = new Notification.Builder(context);
			notificationBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.push_icon)
				.setLargeIcon(icon)
				.setTicker(String.format("Message from %s", parts[0]))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(parts[0])
				.setContentText(parts[2])
				.setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_SOUND);
			
			notification = notificationBuilder.build();
			notificationManager.notify(notificationID, notification);
		}
		else
		{
			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);
			notificationCompatBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.push_icon)
				.setLargeIcon(icon)
				.setTicker(String.format("Message from %s", parts[0]))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(parts[0])
				.setContentText(parts[2])
				.setDefaults(Notification.DEFAULT_SOUND);
			
			notificationManager.notify(notificationID, notificationCompatBuilder.build());
		}
	}

	/**
	 * Errors are ignored.
	 */
	@Override
	protected void onError(Context context, String errorId)
	{
	}

	@Override
	protected void onMessage(final Context context, final Intent intent)
	{
		showNotification(context, intent.getStringExtra("message"));
	}
	
	@Override
	protected void onRegistered(final Context context, final String registrationId)
	{
		// Register user with the server
		final String deviceId = DeviceInfo.getAndroidId();
		// Registration does network I/O, so it runs on a new thread; an IOException is only logged
		// and is not retried.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PaptapApi.registerGsm(registrationId, deviceId, context);
				}
				catch (IOException ioException)
				{
					ThrowableExtension.printStackTrace(ioException);
				}
			}
		}).start();
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId)
	{
		// Unregister user from server
		final String deviceId = DeviceInfo.getAndroidId();
		// Unregistration runs on its own thread for the same reason; a failure is only logged.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PaptapApi.unregisterGsm(registrationId, deviceId, context);
				}
				catch (IOException ioException)
				{
					ThrowableExtension.printStackTrace(ioException);
				}
			}
		}).start();
	}
	
	@Override
	protected String[] getSenderIds(Context context)
	{
		// Get the variable by "project_number"
		final String projectNumber = (String) AppUtils.getMetaData("project_number", 0, this);
		return new String[] { projectNumber };
	}
}
