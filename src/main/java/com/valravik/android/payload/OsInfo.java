package com.valravik.android.payload;

import com.valravik.android.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OsInfo {

	public String name;

	public String version;

	public OsInfo() {
		// The name is fixed; only the version comes from the device.
		name = "Android";
		version = DeviceUtils.getOsVersion();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("name", name);
			json.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
