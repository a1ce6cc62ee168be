package com.valravik.android.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

public class TraitsPayload {
	
	private static TraitsPayload instance = null;
	
	public PayloadContext context;
	/**
	 * Always "traits"; private so callers cannot retarget the payload.
	 */
	private String type;
	public String messageId;
	public String appInstanceId;
	public String appInstanceId2;
	public String appKey;
	public String platform;
	public long collectedEpoch;
	public String localDeviceTime;
	public String version;
	
	
	public static TraitsPayload getInstance(Context ctx) {
		if (instance == null) {
			instance = new TraitsPayload(ctx);
		}
		
		return instance;
	}
	
	private TraitsPayload(Context ctx) {
		this.context = PayloadContext.getInstance(ctx);
		
		this.type = "traits";
		this.messageId = null;
		this.appInstanceId = DeviceUtils.getUuid(ctx);
		this.appInstanceId2 = DeviceUtils.getUuid2(ctx);
		this.appKey = DeviceUtils.getAppKey(ctx);
		this.platform = "mobile";
		this.collectedEpoch = 0L;
		this.localDeviceTime = null;  
		this.version = "1";
	}
	
	/**
	 * Put failures propagate to the caller instead of being printed.
	 */
	public JSONObject toJson(Context ctx) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("context", context.toJson(ctx));
		json.put("type", type);

		// messageId and collectedEpoch are overwritten each call, so the fields show the last send
		// only.
		messageId = DeviceUtils.generateInstallId();
		json.put("messageId", messageId);

		SharedPreferences sp = PyzeCore.getPrefs(ctx);
		String userUid = sp.getString("~uid", null);

		json.put("userId", userUid);
		
		json.put("appInstanceId", appInstanceId);
		
		json.put("appInstanceId2", appInstanceId2);
		
		json.put("appKey", appKey);
		
		json.put("platform", platform);
		
		collectedEpoch = System.currentTimeMillis();
		json.put("collectedEpoch", collectedEpoch);
		
		// localDeviceTime is sent from a fresh timestamp; the field set in the constructor is
		// never used.
		json.put("localDeviceTime", DeviceUtils.getTimestamp());
		
		json.put("version", version);
		
		json.put("source", "pyzeAndroidAgent");
		
		return json;
	}

}
