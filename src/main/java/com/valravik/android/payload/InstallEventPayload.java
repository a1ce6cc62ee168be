package com.valravik.android.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallEventPayload {
	
	private static InstallEventPayload instance = null;
	
	public PayloadContext context;
	public String type;
	public String event;
	public String messageId;
	public String userId;
	public String appInstanceId;
	public String appInstanceId2;
	public String appKey;
	public String platform;
	public long collectedEpoch;
	public String properties;
	public String version;
	
	
	/**
	 * The singleton keeps the first Context's identifiers for the life of the process.
	 */
	public static InstallEventPayload getInstance(Context ctx) {
		if (instance == null) {
			instance = new InstallEventPayload(ctx);
		}
		
		return instance;
	}
	
	private InstallEventPayload(Context ctx) {
		this.context = PayloadContext.getInstance(ctx);
		
		this.type = "event";
		this.event = "Application Installed";
		this.messageId = null;
		this.userId = null;
		this.appInstanceId = DeviceUtils.getUuid(ctx);
		this.appInstanceId2 = DeviceUtils.getUuid2(ctx);
		this.appKey = DeviceUtils.getAppKey(ctx);
		this.platform = "mobile";
		this.collectedEpoch = 0L;
		this.properties = null;
		this.version = "1";
	}
	
	/**
	 * Unlike EventPayload, put failures are swallowed and a partial object is returned.
	 */
	public JSONObject toJson(Context ctx) throws JSONException {
		JSONObject json = new JSONObject();
		
		try {
			json.put("context", context.toJson(ctx));
			
			json.put("type", type);
			
			json.put("event", event);
			
			// A new messageId and timestamp are generated per call, so resending produces a
			// distinct message.
			messageId = DeviceUtils.generateInstallId();
			json.put("messageId", messageId);

			SharedPreferences sp = PyzeCore.getPrefs(ctx);
			String userUid = sp.getString("~uid", null);

			// Missing uid means no userId key; the userId field itself is never used.
			json.put("userId", userUid);
			
			json.put("appInstanceId", appInstanceId);
			
			json.put("appInstanceId2", appInstanceId2);
			
			json.put("appKey", appKey);
			
			json.put("platform", platform);
			
			collectedEpoch = System.currentTimeMillis();
			json.put("collectedEpoch", collectedEpoch);
			
			// Unlike EventPayload, this always sends the current timestamp rather than a stored
			// field.
			json.put("localDeviceTime", DeviceUtils.getTimestamp());
			
			json.put("version", version);
			
			json.put("source", "pyzeAndroidAgent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

}
