/*
 * Static helpers that read app, device, battery, network, location and identity details, and keep
 * identity values in the preferences returned by PyzeCore.getPrefs. Several values are cached
 * twice: in static fields for the life of the process, and in preferences across launches.
 * getUuid, getUuid2, getDeviceId and getLocation therefore check memory first, then preferences,
 * and only then compute and store a new value. The two installation ids also depend on a UUID text
 * file in the storage directory, created on first use. Most other methods query the system on
 * every call and fall back to a fixed marker such as "NA", -1 or "" when a permission, setting or
 * package lookup fails.
 */
package com.valravik.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.model.LocationData;
import com.valravik.android.utils.PyzeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

	/**
	 * Sentinel "xxx" means the base64 id has not been loaded yet. getUuid compares against it and
	 * also passes it as the preferences default, so the two must stay identical.
	 */
	private static String uuidCache = "xxx";
	/**
	 * Same sentinel scheme as uuidCache, using "xxxx" for getUuid2 and its "uuid2_64" preference.
	 */
	private static String uuid2Cache = "xxxx";
	/**
	 * Raw text of the INSTALLATION file; once read successfully it is kept so the file is not read
	 * again in this process.
	 */
	private static String installationId;
	private static String installationId2;
	/**
	 * Process-wide device UUID, filled by getDeviceId from preferences or newly generated.
	 */
	private static UUID deviceId = null;
	/**
	 * Single shared LocationData that getLocation returns and saveLocation overwrites in place, so
	 * any caller holding it sees later updates.
	 */
	private static LocationData locationData = null;

	/**
	 * apply writes to disk asynchronously, but the in-memory preferences hold the key at once, so
	 * an immediate getAppKey sees it.
	 */
	public static void setAppKey(Context context, String key) {
		PyzeCore.getPrefs(context).edit().putString("pyzeAppKey", key).apply();
	}

	/**
	 * An empty stored key (the default when none was set) sends the lookup to the manifest, so a
	 * key set through setAppKey overrides the manifest entry.
	 */
	public static String getAppKey(Context context) {
		String appKey = PyzeCore.getPrefs(context).getString("pyzeAppKey", "");
		if (appKey.equals("")) {
			appKey = getAppKeyFromManifest(context);
		}
		return appKey;
	}

	/**
	 * Returns the "PyzeAppKey" meta-data value only when it is a String; a missing or non-string
	 * entry gives "", and a failed package lookup is rethrown unchecked.
	 */
	public static String getAppKeyFromManifest(Context context) {
		final String unknown = "";
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object appKey = applicationInfo.metaData.get("PyzeAppKey");

			if (appKey instanceof String) {
				return (String) appKey;
			}

			return unknown;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the boolean "devmode" meta-data entry; an absent entry or a failed package lookup
	 * gives false.
	 */
	public static boolean isDevMode(Context context) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			boolean devmode = false;
			if (app.metaData.get("devmode") != null)
				devmode = (boolean) app.metaData.get("devmode");
			return devmode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/**
	 * Produces text shaped like "yyyy-MM-dd HH:mm:ss +0000" with English month-free digits and a
	 * numeric zone offset; building a new SimpleDateFormat per call keeps it unshared between
	 * threads.
	 */
	public static String getTimestamp() {
		String timestamp;
		Date timestampDate = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", new Locale("en"));

		timestamp = simpleDateFormat.format(timestampDate);

		return timestamp;
	}

	/**
	 * Encodes charging state as 2 for USB, 3 for AC, 0 when not charging or plugged some other
	 * way, and -1 below API level ECLAIR.
	 */
	public static int getBatteryState(Context context) {

		boolean isCharging = false;
		int chargePlug = -1;

		int sdkVersion = -1;
		try {
			sdkVersion = getSdkVersion();
		} catch (NumberFormatException nfe) {
		}

		if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
			// Passing a null receiver registers nothing and just returns the last sticky battery
			// broadcast, so there is no listener to unregister.
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery counts as charging, so a device at 100% on AC still returns 3.
			isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL);
			if (isCharging) {
				chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
				if (usbCharge)
					return 2;
				else if (acCharge)
					return 3;
				else
					return 0;
			} else {
				return 0;
			}
		} else {
			return -1;
		}

	}

	/**
	 * Returns the charge fraction level/scale, for example level 45 and scale 100 give 0.45; below
	 * API level ECLAIR it returns -1.
	 */
	public static float getBatteryLevel(Context context) {

		int sdkVersion = -1;
		try {
			sdkVersion = getSdkVersion();
		} catch (NumberFormatException nfe) {
		}

		if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			float batteryPct = level / (float) scale;
			return batteryPct;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the raw Configuration orientation constant without mapping it.
	 */
	public static int getOrientation(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		return config.orientation;

	}

	/**
	 * Returns -1 and logs the error when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException nnfe) {
			PyzeLog.error("unable to find version code", nnfe);
		}
		return versionCode;
	}

	/**
	 * Returns "" and logs the error when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.toString();
		} catch (PackageManager.NameNotFoundException nnfe) {
			PyzeLog.error("unable to find version name", nnfe);
		}
		return version;
	}

	/**
	 * Scales the 0-255 brightness setting to a two-decimal fraction, for example 128 / 255.0 =
	 * 0.50196 gives "0.50"; a missing setting yields "0".
	 */
	public static String getBrightness(Context context) {
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			return formatDouble(brightness / 255.0, 2);
		} catch (Settings.SettingNotFoundException e) {
			PyzeLog.error("unable to get brightness", e);
		}
		return "0";
	}

	/**
	 * Builds a pattern such as "%.2f" from numDecimals. Locale.US keeps a dot as the decimal
	 * separator, so (3.14159, 2) gives "3.14" whatever the device locale.
	 */
	public static String formatDouble(double value, int numDecimals) {
		String formatString = "%." + numDecimals + "f";
		return String.format(Locale.US, formatString, value);
	}

	/**
	 * Float counterpart of formatDouble, with the same pattern and locale rules.
	 */
	public static String formatFloat(float value, int numDecimals) {
		String formatString = "%." + numDecimals + "f";
		return String.format(Locale.US, formatString, value);
	}

	/**
	 * Returns the connected network's SSID as WifiInfo reports it. It gives "NA" when
	 * ACCESS_WIFI_STATE is not granted and null when the wifi service is unavailable.
	 */
	@SuppressLint("MissingPermission")
	public static String getWifiSsid(Context context) {
		String ssid = "NA";
		PackageManager pm = context.getPackageManager();
		int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				ssid = connectionInfo.getSSID();
			} else {
				ssid = null;
			}
		}
		return ssid;
	}

	/**
	 * Same permission check and fallbacks as getWifiSsid, returning the access point's BSSID
	 * instead.
	 */
	@SuppressLint("MissingPermission")
	public static String getWifiBssid(Context context) {
		String bbsid = "NA";
		PackageManager pm = context.getPackageManager();
		int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				bbsid = connectionInfo.getBSSID();
			} else {
				bbsid = null;
			}
		}
		return bbsid;
	}

	/**
	 * Refreshes the shared locationData at most once per minute, or whenever latitude still equals
	 * -1. It reads only last-known fixes and requests no new update. The timestamp is written even
	 * when no fix was found, so only the latitude check forces an earlier retry.
	 */
	@SuppressLint("MissingPermission")
	public static LocationData getLocation(Context context) {
		if (locationData == null) {
			locationData = new LocationData();
		}
		// The "l" name ties this check to the "l-msSince1970" timestamp written at the end of this
		// block.
		if (shouldRefreshLocation(1, "l", context) || locationData.getLatitude() == -1) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			PackageManager pm = context.getPackageManager();
			int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
			if (hasPerm == PackageManager.PERMISSION_GRANTED) {
				// With fine permission, a GPS fix is preferred and the network provider is the
				// fallback.
				Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastKnown != null) {
					saveLocation(lastKnown, context);
				} else {
					lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastKnown != null) {
						saveLocation(lastKnown, context);
					}
				}
			} else {
				// Without fine permission, only the network provider is queried, and only if
				// coarse permission is granted.
				hasPerm = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
				if (hasPerm == PackageManager.PERMISSION_GRANTED) {
					Location lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastKnown != null) {
						saveLocation(lastKnown, context);
					}
				}
			}
			// save time of location update
			PyzeCore.getPrefs(context).edit().putLong("l" + "-msSince1970", System.currentTimeMillis()).commit();
		}
		return locationData;
	}

	/**
	 * Copies latitude, longitude and altitude into the shared locationData, replacing the previous
	 * values.
	 */
	private static void saveLocation(Location location, Context context) {
		locationData.setLatitude(location.getLatitude());
		locationData.setLongitude(location.getLongitude());
		locationData.setAltitude(location.getAltitude());
	}

	/**
	 * Returns the application label as text, or "NA" below API level ECLAIR.
	 */
	public static String getAppName(final Context context) {
		String appName;
		int sdkVersion = -1;
		try {
			sdkVersion = getSdkVersion();
		} catch (NumberFormatException nfe) {
		}

		if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
			appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		} else {
			appName = "NA";
		}
		return appName;
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public static String getPackageName(final Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName
					.toString();
		} catch (PackageManager.NameNotFoundException nnfe) {

		}
		return packageName;
	}

	/**
	 * Maps the screen size bits to 1 small, 2 normal, 3 large or 4 xlarge; an undefined size, or
	 * an API level below ECLAIR, gives 0.
	 */
	public static int getScreenSizeCategory(Context context) {
		int screenSize = 0;
		int sdkVersion = -1;
		try {
			sdkVersion = getSdkVersion();
		} catch (NumberFormatException nfe) {
		}

		if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
			// Masking with SCREENLAYOUT_SIZE_MASK isolates the size bits from the other layout
			// flags packed into screenLayout.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				screenSize = 1;
			else if ((context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				screenSize = 2;
			else if ((context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				screenSize = 3;
			else if ((context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				screenSize = 4;
			else if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1
					&& ((context.getResources().getConfiguration().screenLayout
							& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
				screenSize = 5;
			}
		}
		return screenSize;
	}

	/**
	 * Uses the "<objectName>-msSince1970" preference. It returns true for a non-positive interval
	 * or no stored time, otherwise true once the interval has passed. For example, a 1 minute
	 * interval with a 30000 ms delta gives false, and 60000 ms or more gives true.
	 */
	public static Boolean shouldRefreshLocation(int timeIntervalInMinutes, String objectName, Context context) {
		Long msSinceEpochLast = PyzeCore.getPrefs(context).getLong(objectName + "-msSince1970", 0);

		// if the refresh interval is not greater than 0, then
		// return true
		if (timeIntervalInMinutes <= 0) {
			return true;
		}

		if (msSinceEpochLast == 0) {
			return true;
		}

		Long delta = System.currentTimeMillis() - msSinceEpochLast;
		// The 60000L literal makes the product long, so large minute counts cannot overflow int.
		if (delta < timeIntervalInMinutes * 60000L) {
			return false;
		}

		return true;
	}

	/**
	 * Reads Build.SERIAL reflectively; any failure, including an absent field, returns
	 * "NOT_AVAILABLE".
	 */
	public static String getDeviceSerial() {
		String serial = "NOT_AVAILABLE";
		try {
			Class<?> cls = Build.class;
			Field field = cls.getField("SERIAL");
			serial = (String) field.get(null);
		} catch (Exception e) {
		}
		return serial;
	}

	/**
	 * Returns a base64 installation id, cached in memory and in preferences and
	 * derived from the UUID stored in the INSTALLATION file.
	 */
	public static synchronized String getUuid(Context context) {
		String base64String;

		// Fast path from memory. getUuid and getUuid2 both lock on the class, so concurrent first
		// calls compute each id only once.
		if (!uuidCache.equals("xxx")) {
			return uuidCache;
		}

		// A null context gives "UNKOWN" without touching the cache, so a later call that has a
		// context can still compute the id.
		if (context == null)
			return "UNKOWN";

		// The preference default equals the sentinel, so a missing key falls through to the file.
		uuidCache = PyzeCore.getPrefs(context).getString("uuid64", "xxx");
		if (!uuidCache.equals("xxx")) {
			return uuidCache;
		}

		if (installationId == null) {
			File installation = new File(PyzeStorageEntity.getStorageDir(context), "INSTALLATION");
			try {
				// The first run writes a random UUID string to the file; later runs read the same
				// string back, keeping the id stable even if preferences are cleared.
				if (!installation.exists())
					writeFile(installation);
				installationId = readFile(installation);
			} catch (Exception e) {
				// I/O failures are rethrown unchecked, so callers get a RuntimeException rather
				// than a fallback id.
				throw new RuntimeException(e);
			}
		}

		UUID uuid = null;
		// File text that is not a canonical UUID, for example with extra whitespace, is replaced
		// by a random UUID. That value then persists only through the preference written below.
		if (DeviceUtils.isValidUuid(installationId)) {
			uuid = UUID.fromString(installationId);
		} else {
			uuid = UUID.randomUUID();
		}

		// Packs the UUID into 16 big-endian bytes, most significant half first.
		ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		byte[] byteArray = bb.array();
		base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
		// 16 bytes encode to 24 base64 characters ending in "==", followed by the newline
		// Base64.DEFAULT appends. Cutting at the last "==" keeps the 22 data characters.
		uuidCache = base64String.substring(0, base64String.lastIndexOf("=="));
		// commit writes synchronously, so the id is stored before it is returned.
		PyzeCore.getPrefs(context).edit().putString("uuid64", uuidCache).commit();
		return uuidCache;
	}

	/**
	 * Returns a second base64 installation id, cached in memory and in
	 * preferences and derived from the UUID stored in the INSTALLATION2 file.
	 */
	public static synchronized String getUuid2(Context context) {
		String base64String;
		// Follows getUuid step for step, but with its own sentinel, its "uuid2_64" key and the
		// INSTALLATION2 file, so the two ids are independent.
		if (!uuid2Cache.equals("xxxx")) {
			return uuid2Cache;
		}

		if (context == null)
			return "UNKOWN";

		uuid2Cache = PyzeCore.getPrefs(context).getString("uuid2_64", "xxxx");
		if (!uuid2Cache.equals("xxxx")) {
			return uuid2Cache;
		}

		if (installationId2 == null) {
			File installation = new File(PyzeStorageEntity.getStorageDir(context), "INSTALLATION2");
			try {
				if (!installation.exists())
					writeFile(installation);
				installationId2 = readFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		UUID uuid = null;
		if (DeviceUtils.isValidUuid(installationId2)) {
			uuid = UUID.fromString(installationId2);
		} else {
			uuid = UUID.randomUUID();
		}

		ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		byte[] byteArray = bb.array();
		base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
		uuid2Cache = base64String.substring(0, base64String.lastIndexOf("=="));
		PyzeCore.getPrefs(context).edit().putString("uuid2_64", uuid2Cache).commit();
		return uuid2Cache;
	}

	/**
	 * Performs the same UUID-to-base64 conversion as getUuid but keeps the "==" padding and the
	 * trailing newline; invalid input is replaced by a random UUID.
	 */
	private static String encodeUuid(String uuidId) {
		UUID uuid = null;
		String base64String;
		if (DeviceUtils.isValidUuid(uuidId)) {
			uuid = UUID.fromString(uuidId);
		} else {
			uuid = UUID.randomUUID();
		}

		ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		byte[] byteArray = bb.array();
		base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return base64String;
	}

	/**
	 * Reads the whole file into one string using the platform default charset.
	 */
	private static String readFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) raf.length()];
		raf.readFully(bytes);
		raf.close();
		return new String(bytes);
	}

	/**
	 * Overwrites the file with a fresh random UUID in canonical text form and no trailing newline,
	 * so isValidUuid accepts it when read back.
	 */
	private static void writeFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}

	/**
	 * Loads the process-wide UUID from the "device_id" preference or generates one, and rewrites
	 * the preference on that first load. A null context falls back to PyzeCore.getContext().
	 */
	@SuppressLint("MissingPermission")
	public static UUID getDeviceId(Context context) {
		if (context == null) {
			context = PyzeCore.getContext();
		}

		if (deviceId == null) {
			String strDeviceId = PyzeCore.getPrefs(context).getString("device_id", null);
			if (!TextUtils.isEmpty(strDeviceId)) {
				// UUID.fromString throws IllegalArgumentException if the stored text is not UUID
				// text.
				deviceId = UUID.fromString(strDeviceId);
			} else {
				deviceId = UUID.randomUUID();
			}
			PyzeCore.getPrefs(context).edit().putString("device_id", deviceId.toString()).commit();
		}
		return deviceId;
	}

	/**
	 * Accepts only the 8-4-4-4-12 hex form; Pattern.matches must cover the whole string, so
	 * surrounding whitespace or braces fail.
	 */
	public static boolean isValidUuid(String candidate) {
		if (candidate == null) {
			return false;
		}

		String pattern = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";
		if (Pattern.matches(pattern, candidate)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns SDK_INT, or -1 if reading it raises NoSuchMethodError.
	 */
	public static int getSdkVersion() {
		try {
			return android.os.Build.VERSION.SDK_INT;
		} catch (NoSuchMethodError ignored) {
		}
		return -1;
	}

	/**
	 * Without ACCESS_NETWORK_STATE the result is true, so callers proceed as if online. With the
	 * permission, it is true only when the active network reports connected.
	 */
	@SuppressLint("MissingPermission")
	public static boolean isNetworkAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		int hasPerm = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
		if (hasPerm == PackageManager.PERMISSION_GRANTED) {
			boolean isConnected = false;
			final ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != conMgr) {
				final NetworkInfo infoMgr = conMgr.getActiveNetworkInfo();
				if (null != infoMgr) {
					if (infoMgr.isConnected())
						isConnected = true;
				}

			}
			return isConnected;
		}
		return true;
	}

	/**
	 * Checks only for an "su" binary in hasSuBinary's directory list; the context is not read.
	 */
	public static boolean isRooted(final Context context) {
		return hasSuBinary("su");
	}

	/**
	 * Returns true as soon as location + binaryName exists in a listed directory. Each entry ends
	 * in "/", so plain concatenation forms the path.
	 */
	public static boolean hasSuBinary(String binaryName) {
		final String[] locations = new String[] { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

		for (String location : locations) {
			if (new File(location + binaryName).exists()) {
				return true;

			}
		}
		return false;
	}

	/**
	 * Looks up a drawable by name in the app package, using the "transperent" name on API 21 and
	 * up. getIdentifier returns 0 when the drawable is missing, and the app's own icon is used
	 * instead. A null context returns 0.
	 */
	public static int getNotificationIcon(Context context) {
		int iconId = 0;
		if (context != null) {
			if (DeviceUtils.getSdkVersion() >= 21)
				iconId = context.getResources().getIdentifier("pyze_notification_icon_transperent", "drawable",
						context.getPackageName());
			else
				iconId = context.getResources().getIdentifier("pyze_notification_icon", "drawable",
						context.getPackageName());
		}
		if (context == null)
			return iconId;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			return iconId > 0 ? iconId : appInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return iconId;
	}

	/**
	 * Returns a fixed identifier string whose parts are joined with "-a-".
	 */
	public static String getSdkInfo() {
		return "11" + "-a-" + "4.3.0";
	}

	/**
	 * Seconds since the Unix epoch, with fraction, minus the fixed offset 475574000. For example,
	 * 1,000,000,000,000 ms gives 1,000,000,000 - 475,574,000 = 524,426,000.
	 */
	public static double getTimeSinceEpoch() {
		return ((System.currentTimeMillis() / 1000D) - 475574000);
	}

	/**
	 * Decodes the stream as UTF-8 and joins lines with no separator, so newlines are dropped;
	 * returns null on a read or parse error.
	 */
	public static JSONObject readJson(InputStream inputStream) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return new JSONObject(sb.toString());
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	public static String getInAppDataPath(Context context, String file) {
		String folderPathStr = context.getFilesDir().getAbsolutePath() + File.separator + "InApp" + File.separator + file;
		File folder = new File(folderPathStr);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath() + File.separator + "inAppData";
	}

	/**
	 * Returns a fresh random 22-character id, in the same form getUuid produces, by cutting
	 * encodeUuid's output at the last "==".
	 */
	public static String generateInstallId() {
		String base64String = encodeUuid(UUID.randomUUID().toString());
		return base64String.substring(0, base64String.lastIndexOf("=="));
	}

	/**
	 * Available memory in MiB, computed as bytes divided by 1048576 (2^20); for example,
	 * 3221225472 bytes gives 3072.
	 */
	public static Long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem / 1048576L;
	}

	/**
	 * Builds a WebView only to read its default user agent; any exception while doing so returns
	 * "NA".
	 */
	public static String getUserAgent(Context context) {
		String defaultUserAgent = "NA";
		try {
			WebView wv = new WebView(context);
			WebSettings ws = wv.getSettings();
			defaultUserAgent = ws.getUserAgentString();
		} catch (Exception e) {

		}
		return defaultUserAgent;
	}

	public static String nullToEmpty(String string) {
		if (string == null)
			return "";
		else
			return string;
	}
}
