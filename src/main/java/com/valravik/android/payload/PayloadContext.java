package com.valravik.android.payload;

import android.content.Context;

import com.valravik.android.DeviceUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadContext {

	private static PayloadContext instance = null;
	
	public ApplicationInfo2 application;
	public DeviceInfo device;
	private String library;
	private LocaleInfo locale;
	private LocationInfo location;
	private NetworkInfo2 network;
	public OsInfo os;
	public ScreenInfo screen;
	private String timezone;
	private String userAgent;
	
	/**
	 * Only the first Context passed is used; later calls return the snapshot built from it.
	 */
	public static PayloadContext getInstance(Context ctx) {
		if (instance == null) {
			instance = new PayloadContext(ctx);
		}
		
		return instance;
	}
	
	private PayloadContext(Context ctx) {
		application = new ApplicationInfo2(ctx);
		device = new DeviceInfo(ctx);
		library = DeviceUtils.getSdkInfo();
		locale = new LocaleInfo();
		location = new LocationInfo(ctx);
		network = new NetworkInfo2(ctx);
		os = new OsInfo();
		screen = new ScreenInfo(ctx);
		
		// The Locale only picks the calendar; the time zone is still the device default.
		timezone = Calendar.getInstance(Locale.US).getTimeZone().getID();
		
		userAgent = DeviceUtils.getUserAgent(ctx);
	}
	
	public JSONObject toJson(Context ctx) {
		JSONObject json = new JSONObject();
		
		try {
			// Most sections are fixed at construction; only location and network reachability are
			// re-read on each call.
			json.put("application", application.toJson());
			json.put("device", device.toJson());
			json.put("library", library);
			json.put("locale", locale.toJson());
			json.put("location", location.toJson(ctx));
			json.put("network", network.toJson(ctx));
			json.put("os", os.toJson());
			json.put("screen", screen.toJson());
			json.put("timezone", timezone);
			json.put("userAgent", userAgent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
}
