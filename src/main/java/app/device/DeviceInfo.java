/*
 * Gathers facts about the device (id, screen size and density, app version, model, phone or tablet
 * class, OS version, orientation, last known location, and the saved country, state and language)
 * into static fields, and turns them into URL query strings for requests. init must run first with
 * an Activity, because both query builders read these shared fields rather than the device. Both
 * builders also overwrite countryId, stateId and languagePrefix when given non-empty values, so
 * one call's overrides persist into later calls. toQueryString merges the device fields into the
 * caller's JSONObject in place and then joins every key as key=value pairs with "&"; the other
 * public helpers forward to it or to getAndroidId.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.biz.dataManagement.BizDataManager;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
	/**
	 * Set by init from ANDROID_ID; buildQueryString fetches it again whenever it is empty or null.
	 */
	public static String deviceId = "";
	/**
	 * Pixel size recorded once by init, with 768x1024 used when the display reports 0;
	 * updateOrientation compares these stored values, not the current display size.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static String appVersion = "";
	public static String osName = "Android";
	public static String deviceModel = "";
	public static String deviceType = "";
	public static String osVersion = "";
	public static double longitude;
	public static double latitude;
	public static String countryId = "";
	/**
	 * init replaces a reported density of 0 with 1, so screenWidth / density in the "iphone" field
	 * never divides by zero.
	 */
	public static float density = 1;
	/**
	 * Holds "Portrait", "LandScapeRight" or "LandScapeLeft", written only by updateOrientation.
	 */
	private static String orientation = "";
	private static String stateId = "";
	private static String languagePrefix = "";
	private static String phoneNumber = "";

	/**
	 * Maps the display rotation to a label, choosing one of two tables by whether the stored width
	 * and height agree with that rotation. Example: rotation 90 with 1280x800 takes the first
	 * table and gives "LandScapeRight"; rotation 90 with 800x1280 takes the second and gives
	 * "Portrait".
	 */
	public static void updateOrientation(Activity activity)
	{
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		// True when a 0/180 rotation has height > width, or a 90/270 rotation has width > height;
		// equal width and height always fall to the else table.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (screenHeight > screenWidth)) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (screenWidth > screenHeight)))
		{
			switch (rotation)
			{
				case Surface.ROTATION_0:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_90:
					orientation = "LandScapeRight";
					break;
				case Surface.ROTATION_180:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_270:
					orientation = "LandScapeLeft";
					break;
				default:
					orientation = "Portrait";
					break;
			}
		}
		else
		{
			switch (rotation)
			{
				case Surface.ROTATION_0:
					orientation = "LandScapeRight";
					break;
				case Surface.ROTATION_90:
					orientation = "Portrait";
					break;
				case Surface.ROTATION_180:
					orientation = "LandScapeLeft";
					break;
				case Surface.ROTATION_270:
					orientation = "Portrait";
					break;
				default:
					orientation = "LandScapeRight";
					break;
			}
		}
	}

	/**
	 * Reads only cached last-known fixes and requests no new ones. Without both fine and coarse
	 * permission, or when no enabled provider has a fix, longitude and latitude keep their
	 * previous values, which are 0 before any fix.
	 */
	public static void updateLocation(Activity context)
	{
		Location bestLocation = null;
		LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// The Kindle Fire path picks the most accurate cached fix among enabled providers; the
		// other path prefers the provider named by getBestProvider.
		if (AppUtils.isKindleFire())
		{
			boolean hasPermission = false;

			// Check if the user has granted the appropriate permissions
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				hasPermission = true;
			}

			if (hasPermission)
			{
				for (String provider : mLocationManager.getProviders(true))
				{
					Location lastKnown = mLocationManager.getLastKnownLocation(provider);
					if (lastKnown != null)
					{
						// A smaller getAccuracy value is a smaller error radius, so the lowest
						// value wins.
						if (bestLocation == null || lastKnown.getAccuracy() < bestLocation.getAccuracy())
							bestLocation = lastKnown;
					}
				}
			}

			if (bestLocation != null)
			{
				longitude = bestLocation.getLongitude();
				latitude = bestLocation.getLatitude();
			}
		}
		else
		{
			Criteria criteria = new Criteria();
			// An empty Criteria with enabledOnly false may name a disabled provider; it then never
			// matches below and the fallback applies.
			String strLocationProvider = mLocationManager.getBestProvider(criteria, false);

			boolean hasPermission = false;

			// Check if the user has granted the appropriate permissions
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				hasPermission = true;
			}

			if (hasPermission)
			{
				List<String> providers = mLocationManager.getProviders(true);
				for (String provider : providers)
				{
					Location lastKnown = mLocationManager.getLastKnownLocation(provider);
					if (lastKnown != null)
					{
						// A fix from the preferred provider ends the search; otherwise each
						// non-null fix overwrites the last, so the last one in list order wins.
						// Example: providers [gps, network], best "gps", gps has no fix: network's
						// fix is used.
						if (strLocationProvider != null && provider.equals(strLocationProvider))
						{
							bestLocation = lastKnown;
							break;
						}
						bestLocation = lastKnown;
					}
				}
			}

			if (bestLocation != null)
			{
				longitude = bestLocation.getLongitude();
				latitude = bestLocation.getLatitude();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void init(Activity activity)
	{
		// Steps run in order: density, size, identity and build facts, then orientation, which
		// needs the screen size stored just before, then location, then the saved settings.
		Display disp = activity.getWindow().getWindowManager().getDefaultDisplay();
        float displayDensity = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        density = displayDensity == 0 ? 1 : displayDensity;

		Point point = new Point();
		// getSize is missing on old platform versions, so the NoSuchMethodError falls back to the
		// deprecated width and height getters.
		try
		{
			disp.getSize(point);
		}

		catch (NoSuchMethodError e) // support for old android versions, use deprecated methods
		{
			point.x = disp.getWidth();
			point.y = disp.getHeight();
		}

		deviceId = getAndroidId();
		screenWidth = point.x != 0 ? point.x : 768;
		screenHeight = point.y != 0 ? point.y : 1024;

		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// If the package lookup fails, appVersion keeps its earlier value and only the message
			// is logged.
			appVersion = pInfo.versionName;
		}

		catch (Exception e)
		{
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
		// Masks out the screen-size bits; LARGE and XLARGE both count as "Tablet", SMALL and
		// NORMAL as "Phone".
		deviceType = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
		osVersion = Build.VERSION.RELEASE;

		updateOrientation(activity);
		updateLocation(activity);

		// load the saved country, state and language
		final DatabaseHelper helper = new DatabaseHelper(activity);
		// Joins the settings row with the language whose id is the user's default language; when
		// no row matches, country, state and language keep their earlier values.
		Cursor result = helper.rawQuery("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
		if (result.getCount() > 0)
		{
			countryId = result.getString(result.getColumnIndex("USR_COUNTRY_ID"));
			stateId = result.getString(result.getColumnIndex("USR_STATE_ID"));
			languagePrefix = result.getString(result.getColumnIndex("LNG_PREFIX"));
		}
		result.close();
	}

	public static String getAndroidId()
	{
        return Settings.Secure.getString(PaptapApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Empty country, state and language mean no overrides, so the stored values are sent.
	 */
	public static String buildQueryString(String bizId, Context context)
	{
		return buildQueryString("", "", "", bizId, context);
	}

	public static String buildQueryString(String country, String state, String language, String bizId, Context context)
	{
		String result;

		// Lets this work even when init has not filled deviceId.
		if (AppUtils.isEmptyOrNull(deviceId))
			deviceId = getAndroidId();

		// Non-empty arguments overwrite the shared fields, so they also apply to later calls of
		// either builder.
		if (!language.equals(""))
			languagePrefix = language;
		if (!country.equals(""))
			countryId = country;
		if (!state.equals(""))
			stateId = state;

		String isadmin = "0";
		// isadmin becomes "1" when any tbl_Biz_Admin row has this business id; sqlEscapeString
		// quotes the id before it goes into the SQL. A null bizId skips the lookup and gives "0".
		if (bizId != null)
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			Cursor c = helper.rawQuery(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", DatabaseUtils.sqlEscapeString(bizId)));
			if (c != null && c.getCount() > 0)
			{
				isadmin = "1";
			}
			if (c != null)
				c.close();
		}

		String displayLang = AppUtils.getDeviceLanguage();

		try
		{
			String accountId = "0";
			if (context != null)
			{
				accountId = AppUtils.getPreference("accountId", context);
			}
			// Reads the numeric "user_id" meta-data; a non-numeric value throws here, and the
			// catch below then returns an empty string.
			int appId = Integer.parseInt(AppUtils.getMetaData("user_id", 0, PaptapApplication.getAppContext()).toString());

			// Text fields are URL-encoded and null ones replaced by defaults; numbers go in raw.
			// "iphone" is the width in density-independent units, e.g. 1080 px / 3.0 = "360.0".
			// sess is a new random UUID on every call.
			result = String
					.format("android=%s&deviceID=%s&iphone=%s&country=%s&state=%s&lang=%s&deviceType=%s&deviceModel=%s&deviceOrient=%s&OS=%s&OSVersion=%s&papTapVersion=%s&long=%s&lati=%s&phoneNumber=%s&isadmin=%s&resellerId=%s&marketId=%s&displayLang=%s&accountId=%s&server_customer_id=%s&appid=%s&sess=%s&is_appetize=%s",
							"1", URLEncoder.encode(deviceId != null ? deviceId : "", "utf-8"), (screenWidth / density),
							URLEncoder.encode(DeviceInfo.countryId != null ? DeviceInfo.countryId : "0", "utf-8"), URLEncoder.encode(DeviceInfo.stateId != null ? DeviceInfo.stateId : "0", "utf-8"),
							URLEncoder.encode(DeviceInfo.languagePrefix != null ? DeviceInfo.languagePrefix : "eng", "utf-8"), URLEncoder.encode(deviceType != null ? deviceType : "", "utf-8"),
							URLEncoder.encode(deviceModel != null ? deviceModel : "", "utf-8"), URLEncoder.encode(orientation != null ? orientation : "", "utf-8"),
							URLEncoder.encode(osName, "utf-8"), URLEncoder.encode(osVersion != null ? osVersion : "", "utf-8"),
							URLEncoder.encode(appVersion != null ? appVersion : "", "utf-8"), longitude, latitude,
							URLEncoder.encode(phoneNumber != null ? phoneNumber : "", "utf-8"), isadmin, PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id), PaptapApplication.getAppContext().getResources().getString(R.string.market_id), displayLang, accountId, AppUtils.getPreference("customer_server_id"), appId, UUID.randomUUID(), (AppUtils.getPreference("isAppetize", PaptapApplication.getAppContext()).equals("1") ? "1" : "0"));
		}

		catch (Exception e)
		{
			// Any failure yields an empty string, not a partial query.
			result = "";
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		return result;
	}

	/** The names some callers use for toQueryString. */
	public static String encodeRequest(JSONObject params)
	{
		return toQueryString(params);
	}

	/**
	 * Same result as encodeRequest: device fields are merged into params and the whole object is
	 * joined.
	 */
	public static String encodeJsonRequest(JSONObject params)
	{
		return toQueryString(params);
	}

	/**
	 * Country, state and language overrides are stored in the shared fields, as in toQueryString.
	 */
	public static String encodeRequestWithLocale(JSONObject params, String country, String state, String language)
	{
		return toQueryString(params, country, state, language);
	}

	/**
	 * isBizAdmin forces isadmin to "1" even when admin mode is off.
	 */
	public static String toRequestString(JSONObject params, boolean isBizAdmin)
	{
		return toQueryString(params, isBizAdmin);
	}

	/** The device identity as DocumentManager asks for it. */
	public static class Identity
	{
		public static String getAndroidId()
		{
			return DeviceInfo.getAndroidId();
		}
	}

	/**
	 * isHeader is true, so the device fields are merged into params before joining.
	 */
	public static String toQueryString(JSONObject params)
	{
		return toQueryString(params, "", "", "", false, true);
	}

	public static String toQueryString(JSONObject params, boolean isBizAdmin)
	{
		return toQueryString(params, "", "", "", isBizAdmin, true);
	}

	/**
	 * With isHeader false nothing is added and params is joined unchanged.
	 */
	public static String toQueryString(JSONObject params, boolean isBizAdmin, boolean isHeader)
	{
		return toQueryString(params, "", "", "", isBizAdmin, isHeader);
	}

	public static String toQueryString(JSONObject params, String country, String state, String language)
	{
		return toQueryString(params, country, state, language, false, true);
	}

	/**
	 * Adds the device fields to params in place and then joins all keys as key=value pairs with "&".
	 * When isHeader is false, params is serialized unchanged.
	 */
	public static String toQueryString(JSONObject params, String country, String state, String language, boolean isBizAdmin, boolean isHeader)
	{
		String result = "";

		try
		{

			// The device fields are put into the caller's object itself, so they stay in params
			// after the call returns.
			if (isHeader == true)
			{

				if (!language.equals(""))
					languagePrefix = language;

				// Country precedence is the argument, then a "country" key already in params, then
				// the stored countryId; the winner is saved back into the shared field. State
				// follows the same rule.
				if (!country.equals(""))
					countryId = country;
				else
					countryId = (params.has("country") == true) ? params.getString("country") : countryId;

				if (!state.equals(""))
					stateId = state;
				else
					stateId = (params.has("state") == true) ? params.getString("state") : stateId;

				String displayLang = AppUtils.getDeviceLanguage();
				String accountId = AppUtils.getPreference("accountId", PaptapApplication.getAppContext());
				// These reads come before any put, so a non-numeric "user_id" leaves params
				// untouched and it is joined as the caller gave it.
				int appId = Integer.parseInt(AppUtils.getMetaData("user_id", 0, PaptapApplication.getAppContext()).toString());

				// put replaces any caller value under the same key, including the caller's own
				// country and state, which come back URL-encoded.
				params.put("android", "1");
				// Values are URL-encoded here because the join below encodes nothing; keys and
				// values the caller supplied are joined as they stand.
				params.put("deviceID", URLEncoder.encode(deviceId != null ? deviceId : "", "utf-8"));
				params.put("iphone", String.format("%s", (screenWidth / density)));
				params.put("country", URLEncoder.encode(DeviceInfo.countryId != null ? DeviceInfo.countryId : "0", "utf-8"));
				params.put("state", URLEncoder.encode(DeviceInfo.stateId != null ? DeviceInfo.stateId : "0", "utf-8"));
				params.put("lang", URLEncoder.encode(DeviceInfo.languagePrefix != null ? DeviceInfo.languagePrefix : "eng", "utf-8"));
				params.put("deviceType", URLEncoder.encode(deviceType != null ? deviceType : "", "utf-8"));
				params.put("deviceModel", URLEncoder.encode(deviceModel != null ? deviceModel : "", "utf-8"));
				params.put("deviceOrient", URLEncoder.encode(orientation != null ? orientation : "", "utf-8"));
				params.put("OS", URLEncoder.encode(osName, "utf-8"));
				params.put("OSVersion", URLEncoder.encode(osVersion != null ? osVersion : "", "utf-8"));
				params.put("papTapVersion", URLEncoder.encode(appVersion != null ? appVersion : "", "utf-8"));
				params.put("long", String.valueOf(longitude));
				params.put("lati", String.valueOf(latitude));
				params.put("phoneNumber", URLEncoder.encode(phoneNumber != null ? phoneNumber : "", "utf-8"));
				// Unlike buildQueryString, admin status comes from admin mode or the argument,
				// with no database lookup.
				params.put("isadmin", URLEncoder.encode((BizDataManager.AppSettings.isAdminMode() || isBizAdmin) ? "1" : "0", "utf-8"));
				params.put("marketId", PaptapApplication.getAppContext().getResources().getString(R.string.market_id));
				params.put("resellerId", PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id));
				params.put("resellerId", PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id));
				params.put("displayLang", displayLang);
				params.put("accountId", accountId);
				params.put("server_customer_id", AppUtils.getPreference("customer_server_id"));
				params.put("appid", appId);
				params.put("is_appetize", AppUtils.getPreference("isAppetize").equals("1") ? "1" : "0");
				params.put("sess", UUID.randomUUID().toString());
			}
		}
		catch (Exception e)
		{
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		// Pairs follow the order in which params.keys() yields them, with "&" placed only between
		// pairs.
		String seperator = "";
		Iterator it = params.keys();
		while (it.hasNext())
		{
			// get key
			String key = (String) it.next();
			String value = "";

			try
			{
				// getString turns non-string values such as the int appid into text; if it throws,
				// the pair is written as "key=" with an empty value.
				value = params.getString(key);
			}

			catch (JSONException e)
			{
				ThrowableExtension.printStackTrace(e);
			}

			result += String.format("%s%s=%s", seperator, key, value);
			seperator = "&";
		}

		return result;
	}

}
