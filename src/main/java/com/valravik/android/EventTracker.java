/*
 * Sends named events with optional attributes and records every tracked name in a running
 * preferences string. trackEvent builds the base payload from EventPayload, posts it through
 * PyzePost under "e", then calls saveEventFlow. Both steps rely on PyzeCore.getContext().
 */
package com.valravik.android;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.payload.EventPayload;
import com.valravik.android.service.client.PyzePost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
	/**
	 * Rejects blank names. Copying empties the caller's map, because each entry is removed through
	 * the iterator. A null map leaves "attributes" out, since JSONObject.put with null removes the
	 * key. A JSONException is only printed, and the payload is still posted.
	 */
	public static void trackEvent(String event, HashMap<String, Object> properties) {
		if (event == null || event.trim().length() == 0) {
			throw new IllegalArgumentException("event cannot be null or empty");
		}
		JSONObject eventPayload = new JSONObject();
		try {
			eventPayload = EventPayload.getInstance(PyzeCore.getContext(), "event").toJson(PyzeCore.getContext());
			eventPayload.put("event", event);
			JSONObject jprops = null;
			if (properties != null) {
				jprops = new JSONObject();
				Iterator it = properties.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					jprops.put(pair.getKey().toString(), pair.getValue());
					it.remove();
				}
			}
			eventPayload.put("attributes", jprops);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		PyzePost.post(PyzeCore.getContext(), "e", eventPayload, null, false);
		saveEventFlow(event);
	}

	/**
	 * Appends "$$name~~0"; for example, Login then Buy gives "$$Login~~0$$Buy~~0". Does nothing
	 * without a context.
	 */
	private static void saveEventFlow(String event) {
		if (PyzeCore.getContext() != null) {
			String edata = PyzeCore.getPrefs(PyzeCore.getContext()).getString("eventflow", "");
			event = "$$" + event + "~~" + "0";
			if (!TextUtils.isEmpty(edata)) {
				edata += event;
			} else {
				edata = event;
			}
			PyzeCore.getPrefs(PyzeCore.getContext()).edit().putString("eventflow", edata).commit();
		}
	}
}
