/*
 * Handles the install referrer broadcast. When an app key is configured and the "referrer" extra
 * is non-empty, it posts that value as the "refID" trait under "t". It then tracks a
 * "Pyze.Attribution" event with the same value as "source".
 */
package com.valravik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valravik.android.payload.TraitsPayload;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PyzeLog;

import java.util.HashMap;

import org.json.JSONObject;

public class PlayRefReceiver extends BroadcastReceiver {

	/**
	 * Another action, an empty app key or an empty referrer returns without sending. Exceptions,
	 * including one from a null action, are only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		TraitsPayload traitsPayload = TraitsPayload.getInstance(context);
		JSONObject properties = new JSONObject();

		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey(null)) {
				}
			}
			if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				return;
			}

			if (DeviceUtils.nullToEmpty(DeviceUtils.getAppKey(context)).length() == 0) {
				return;
			}

			String referrerUrl = intent.getStringExtra("referrer");
			if (referrerUrl != null && referrerUrl.length() != 0) {
				properties.put("refID", DeviceUtils.nullToEmpty(referrerUrl));
				PyzePost.post(context, "t", traitsPayload.toJson(context).put("properties", properties),
						new PyzePost.PostCallback() {
							@Override
							public void onResponse(PyzeResponse pyzeResponse) {
								// A null or error response is only logged; nothing is retried.
								if (pyzeResponse == null || pyzeResponse.hasError()) {
									PyzeLog
											.error("Some problem occured. Please follow the setup instructions.");
								} else
									PyzeLog.debug("refID synced successfully.");
							}
						}, false);

				HashMap<String, Object> props = new HashMap<>();
				props.put("source", referrerUrl);

				EventTracker.trackEvent("Pyze.Attribution", props);
			} else {
				return;
			}
		} catch (Exception e) {
			PyzeLog.error("Error while saving device traits", e);
		}
	}

}
