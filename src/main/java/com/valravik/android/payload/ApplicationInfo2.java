package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfo2 {

	public String name;
	public String packageName;
	public String version;
	public String releaseVersion;
	
	public ApplicationInfo2(Context ctx) {
		name = DeviceUtils.getAppName(ctx);
		packageName = DeviceUtils.getPackageName(ctx);
		version = DeviceUtils.getVersionName(ctx);
		// The version code is turned into a string by concatenation, so the JSON field is always a
		// string, not a number.
		releaseVersion = "" + DeviceUtils.getVersionCode(ctx);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		// A failed put is only printed; the object returned may then lack later fields.
		try {
			json.put("name", name);
			json.put("package", packageName);
			json.put("version", version);
			json.put("releaseVersion", releaseVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
}
