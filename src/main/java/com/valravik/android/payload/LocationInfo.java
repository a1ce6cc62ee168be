package com.valravik.android.payload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valravik.android.DeviceUtils;
import com.valravik.android.model.LocationData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {

	public double latitude;
	public double longitude;
	public double altitude;
	public String permission;

	public LocationInfo(Context ctx) {
		// Without permission or a valid fix, coordinates start at 0.0.
		refreshLocation(ctx);
	}
	
	// Reads the location only when the app holds a location permission; keeps the last values otherwise.
	private void refreshLocation(Context ctx) {
		LocationData lD = null;
		if (ctx.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION,
				ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED){
			lD = DeviceUtils.getLocation(ctx);
			permission = "fine";
		} else if (ctx.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION,
				ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED){
			lD = DeviceUtils.getLocation(ctx);
			permission = "coarse";
		} else {
			permission = "NA";
		}

		// An invalid or missing fix leaves the previous coordinates, so stale values can be sent
		// with a fresh permission label.
		if (lD!=null&&lD.isValid() == true) {
			latitude = lD.getLatitude();
			longitude = lD.getLongitude();
			altitude = lD.getAltitude();
		}
	}

	public JSONObject toJson(Context ctx) {
		
		// Refreshed on every serialization so permission changes after startup are reflected.
		refreshLocation(ctx);
		
		JSONObject json = new JSONObject();

		try {
			json.put("latitude", latitude);
			json.put("longitude", longitude);
			json.put("altitude", altitude);
			json.put("permission", permission);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
