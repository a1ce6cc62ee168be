package com.valravik.android.payload;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valravik.android.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInfo {

	public double dotsPerInch;
	public int heightInPixel;
	public int widthInPixel;
	public double heightInInches;
	public double widthInInches;
	public int layoutSize;

	public ScreenInfo(Context ctx) {
		DisplayMetrics dMetrics = ctx.getResources().getDisplayMetrics();
		// densityDpi is the bucketed density, while the inch sizes below use the physical xdpi and
		// ydpi.
		this.dotsPerInch = dMetrics.densityDpi;
		this.heightInPixel = dMetrics.heightPixels;
		this.widthInPixel = dMetrics.widthPixels;
		// Float division: 1920 pixels at 480 ydpi gives 4.0 inches.
		this.heightInInches = dMetrics.heightPixels / dMetrics.ydpi;
		this.widthInInches = dMetrics.widthPixels / dMetrics.xdpi;
		// Reflects the display when constructed; the shared context never recomputes it after
		// rotation.
		this.layoutSize = DeviceUtils.getScreenSizeCategory(ctx);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("dotsPerInch", dotsPerInch);
			json.put("heightInPixel", heightInPixel);
			json.put("widthInPixel", widthInPixel);
			json.put("heightInInches", heightInInches);
			json.put("widthInInches", widthInInches);
			json.put("layoutSize", layoutSize);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
