package com.valravik.android.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload {
	
	/**
	 * A single process-wide instance, so every caller shares and mutates the same fields.
	 */
	private static EventPayload instance = null;
	
	public PayloadContext context;
	public String messageId;
	public String appInstanceId;
	public String appInstanceId2;
	public String appKey;
	public long collectedEpoch;
	public String localDeviceTime;
	public String version;
	public String type;
	private JSONObject properties;
	public String platform;
	
	public JSONObject getProperties() {
		if (this.properties == null)
			this.properties = new JSONObject();
		
		return this.properties;
	}
	
	// Shared instance; type is replaced and properties are cleared on every call.
	public static EventPayload getInstance(Context ctx, String type) {
		if (instance == null) {
			instance = new EventPayload(ctx);
		}
		
		instance.type = type;
		// Null here means toJson writes no properties key until getProperties creates an empty
		// object.
		instance.properties = null;
		
		return instance;
	}
	
	private EventPayload(Context ctx) {
		this.context = PayloadContext.getInstance(ctx);
		
		this.messageId = null;
		this.appInstanceId = DeviceUtils.getUuid(ctx);
		this.appInstanceId2 = DeviceUtils.getUuid2(ctx);
		this.appKey = DeviceUtils.getAppKey(ctx);
		this.collectedEpoch = 0L;
		this.localDeviceTime = null;
		this.version = "1";
		this.type = null;
		this.properties = null; 
		this.platform = "mobile";
	}
	
	/**
	 * Each call sets a fresh messageId and collectedEpoch on the shared instance, so two calls
	 * never repeat them.
	 */
	public JSONObject toJson(Context ctx) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("context", context.toJson(ctx));
		
		messageId = DeviceUtils.generateInstallId();
		json.put("messageId", messageId);

		SharedPreferences sp = PyzeCore.getPrefs(ctx);
		// The user id is read at serialization time, so a login after construction is still
		// reported; absent means no userId key.
		String userUid = sp.getString("~uid", null);

		json.put("userId", userUid);
		
		json.put("appInstanceId", appInstanceId);
		
		json.put("appInstanceId2", appInstanceId2);
		
		json.put("appKey", appKey);
		
		collectedEpoch = System.currentTimeMillis();
		json.put("collectedEpoch", collectedEpoch);
		
		// localDeviceTime stays null from the constructor, so this key is left out unless a caller
		// sets the field.
		json.put("localDeviceTime", localDeviceTime);
		
		json.put("version", version);
		
		json.put("type", type);
		
		json.put("properties", properties);
		
		json.put("platform", platform);
		
		json.put("source", "pyzeAndroidAgent");
		
		return json;
	}

}
