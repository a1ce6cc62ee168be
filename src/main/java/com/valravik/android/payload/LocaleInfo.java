package com.valravik.android.payload;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleInfo {

	public String language;
	public String region;
	public String country;

	public LocaleInfo() {
		language = Locale.getDefault().getLanguage();
		// region holds the locale's display name in the default locale's language, not a region
		// code.
		region = Locale.getDefault().getDisplayName();
		country = Locale.getDefault().getCountry();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("language", language);
			json.put("region", region);
			json.put("country", country);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
