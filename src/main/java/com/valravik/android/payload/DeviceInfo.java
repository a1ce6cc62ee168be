package com.valravik.android.payload;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valravik.android.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	public String advertisingId;
	public String manufacturer;
	public String model;
	public String product;
	public String device;
	/**
	 * Stored as 1 or 0 rather than a boolean so the JSON carries a number.
	 */
	public int jailBroken;
	public int phoneCapable;
	public String id;
	public String serial;
	public Long availableMemoryMb;
	
	public DeviceInfo(Context ctx) {
		this.advertisingId = null;
		this.manufacturer = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.product = Build.PRODUCT;
		this.device = Build.DEVICE;
		this.jailBroken = DeviceUtils.isRooted(ctx)?1:0;
		// Assumes the telephony service exists; a null manager here would throw during
		// construction.
		TelephonyManager telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			this.phoneCapable = 0;
		} else {
			this.phoneCapable = 1;
		}
		this.id = DeviceUtils.getDeviceId(ctx).toString();
		this.serial = DeviceUtils.getDeviceSerial();
		// Not written by toJson.
		this.availableMemoryMb = DeviceUtils.getAvailableMemory(ctx);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("advertisingId", advertisingId);
			json.put("manufacturer", manufacturer);
			json.put("model", model);
			json.put("product", product);
			// The Build.DEVICE value goes out under the key "type", not "device".
			json.put("type", this.device);
			json.put("jailBroken", jailBroken);
			json.put("phoneCapable", phoneCapable);
			json.put("id", id);
			json.put("androidDeviceSerial", serial);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
}
