package com.valravik.android.payload;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.valravik.android.DeviceUtils;
import com.valravik.android.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkInfo2 {

	private String carrier;
	private String carrierCountryCode;
	private String carrierMccMnc;
	private String wifiSSID;
	private String wifiBSSID;

	/**
	 * Read live on each toJson, unlike the carrier and Wi-Fi values captured at construction.
	 */
	String getReachability(Context ctx) {
		return NetworkHelper.getReachability(ctx);
	}

	private int networkType;

	NetworkInfo2(Context ctx) {
		TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
		this.carrier =telephonyManager.getNetworkOperatorName();
		// SIM values may be empty strings on devices without a SIM.
		this.carrierCountryCode = telephonyManager.getSimCountryIso();
		this.carrierMccMnc = telephonyManager.getSimOperator();
		this.wifiSSID = DeviceUtils.getWifiSsid(ctx);
		this.wifiBSSID = DeviceUtils.getWifiBssid(ctx);
		// Stored as the raw TelephonyManager constant, so the JSON holds an integer code.
		this.networkType = telephonyManager.getNetworkType();
	}

	public JSONObject toJson(Context ctx) {
		JSONObject json = new JSONObject();

		try {
			json.put("carrier", carrier);
			json.put("carrierCountryCode", carrierCountryCode);
			json.put("carrierMccMnc", carrierMccMnc);
			json.put("reachability", getReachability(ctx));
			json.put("wifiSSID", wifiSSID);
			json.put("wifiBSSID", wifiBSSID);
			json.put("networkType", networkType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
