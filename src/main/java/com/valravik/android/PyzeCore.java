/*
 * Core of an Android usage-tracking SDK, built from static state and static methods.
 * initializeWithKeys stores the Application, records the old app key before setting the new one,
 * and runs startSdk on a fresh instance. On the first run startSdk sends an install payload. On
 * later runs it sends launch, version-change and last-seen traits, then registers lifecycle,
 * component and connectivity listeners. trackActivityState handles resume, pause, "b", "l" and "r"
 * states: it keeps per-screen resume times and an in-memory screen-time total, appends to a stored
 * screen flow, and on "b" flushes the flows and hands the time to sendUsageTotals for daily and
 * lifetime usage thresholds. State is cached in static fields and mirrored in one private
 * SharedPreferences file. In-app requests made before sdkReady are parked in the pending fields
 * and replayed from the install post's callback.
 */
package com.valravik.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.constants.Constants;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.encoding.AsciiEncoder;
import com.valravik.android.inapp.templates.ui.InAppDialogFragment;
import com.valravik.android.lifecycle.ActivityLifecycleTracker;
import com.valravik.android.lifecycle.ComponentMemoryListener;
import com.valravik.android.payload.EventPayload;
import com.valravik.android.payload.InstallEventPayload;
import com.valravik.android.payload.TraitsPayload;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PlatformDependentUtils;
import com.valravik.android.utils.PyzeLog;
import com.valravik.android.utils.PyzeNetworkListner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PyzeCore implements PyzeNetworkListner.ConnectivityListener {

    /**
     * Preference key for the push token; only sendDeviceTraits reads it here, and it is sent only
     * when non-empty.
     */
    private static final String FCM_TOKEN = "fcmToken";

    /**
     * Set false on every "onResume" and true on every "onPause" in trackActivityState, so it
     * reflects the latest lifecycle call seen.
     */
    public static boolean isInBackground;

    /**
     * Created on the first getPrefs call and reused afterwards, so every later call shares the
     * same file whatever context it passes.
     */
    private static SharedPreferences prefs;

    /**
     * Set by initializeWithKeys; until then getContext returns null and logs an error, so nearly
     * every method here depends on initialization having run.
     */
    private static Application application;

    /**
     * Wall-clock milliseconds kept as doubles; a pauseTimeMillis of 0 means no pause has happened
     * in this process, so the first resume never starts an "r" session.
     */
    private static double resumeTimeMillis = 0;
    private static double pauseTimeMillis = 0;
    /**
     * Seconds of screen time added on each matched pause; sendUsageTotals adds it to the stored
     * daily and lifetime totals and then sets it back to zero.
     */
    private static double aggregateScreenTime = 0;

    /**
     * Advertising id delivered asynchronously by fetchDeviceId; null until that callback runs.
     */
    private static String deviceId;

    /**
     * False until the install post succeeds (first run) or until startSdk finds the "installed"
     * flag; while false, showInAppMessage parks its request instead of fetching.
     */
    public static boolean sdkReady;

    /**
     * Token handed over before the SDK started; startSdk sends it through registerPushToken and
     * then clears it.
     */
    public static String pendingRegistrationToken;

    /**
     * Cached GMT stamp in the six-part form "H-d-M-yyyy-WW-Q"; the all-zero sentinel has the same
     * six parts and means "not yet loaded from the alastSeen preference".
     */
    private static String lastActivitySeen = "0-0-0-0-0-0";
    /**
     * Cached local "yyyy-M-d-H" stamp; the all-zero sentinel means "not yet loaded from the
     * localHourActive preference".
     */
    private static String localHourActive = "0-0-0-0";

    /**
     * Held in static fields after startSdk registers them with the Application.
     */
    private static ActivityLifecycleTracker activityLifecycleTracker;
    private static ComponentMemoryListener componentMemoryListener;
    /**
     * Listener from the most recent showInAppMessage that got past the readiness check;
     * setInAppListener forwards user actions to it.
     */
    private static InAppDialogFragment.ActionListener pendingInAppListener;

    /**
     * Key that was stored before initializeWithKeys replaced it; an empty value means no earlier
     * key existed, which checkAppKeyChange treats as "nothing to compare".
     */
    private static String previousAppKey = "";
    /**
     * One deferred in-app request; a second call before sdkReady overwrites all four fields, so
     * only the latest request is replayed.
     */
    private static Constants.PyzeInAppMessageType pendingMessageType;
    private static CustomMessage pendingMessage;
    private static Activity pendingActivity;
    private static InAppDialogFragment.ActionListener pendingListener;

    /**
     * Resume times keyed by activity name plus context hash code; set to null on a new "r" session
     * or after "b", and recreated lazily on the next resume.
     */
    private static HashMap<String,Double> screenResumeTimes;
    private static int sessionCounter = 0;
    private static boolean appKeyChanged;

    /**
     * A null context falls back to the application context, which is null before initialization,
     * so calling this first with null and no Application fails on getSharedPreferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            context = PyzeCore.getContext();
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("pyze", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Initializes the SDK using the app key from the manifest.
     * @param application{@link Application} Application passed in the signature is required to help
     *                                       the SDK deal with lifecycle events.
     * @param logLevel{@link String} Passed on to the logger setup.
     */
    public static void initialize(Application application, String logLevel) {

        // Reads the app key declared in the manifest and hands it to initializeWithKeys unchanged.
        initializeWithKeys(application, logLevel, DeviceUtils.getAppKeyFromManifest(application));
    }


    /**
     * Call this method to initialize the SDK with your own developer keys.
     * @param application{@link Application} Application passed in the signature is required to help
     *                                       the SDK deal with lifecycle events.
     * @param logLevel{@link String} Passed on to the logger setup.
     * @param packageAppKey - PAK
     */
    public static void initializeWithKeys(Application application, String logLevel, String packageAppKey){

        // Must come first: getContext, logStartup and startSdk all read this field.
        PyzeCore.application = application;
        // The old key has to be read before the next line overwrites it, or checkAppKeyChange
        // would always compare the new key with itself.
        previousAppKey = DeviceUtils.getAppKey(application);
        DeviceUtils.setAppKey(application, packageAppKey);

        // Runs after the Application is stored so the dev-mode check inside can get a context.
        logStartup(logLevel);

        try{
            // The instance is needed because startSdk registers it as the connectivity listener.
            final PyzeCore sdkObject = new PyzeCore();
            sdkObject.startSdk();
        } catch (PyzeException e) {
            // A missing-permission PyzeException ends startSdk early, but it is only printed here,
            // so initialization returns normally to the caller.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the push registration token together with the last-seen traits.
     */
    public static void registerPushToken(String token) {
        try {
            // The shared traits payload supplies the base JSON; the properties gathered below
            // replace its "properties" entry.
            TraitsPayload traitsPayload = TraitsPayload.getInstance(PyzeCore.getContext());

            JSONObject properties = new JSONObject();
            // Filling the last-seen traits also updates lastActivitySeen, localHourActive and
            // their preferences, so the token post doubles as a last-seen report.
            fillLastSeenTraits(getContext(), properties);
            // A null or empty token posts nothing, though the last-seen state above has already
            // been updated and stored.
            if (!TextUtils.isEmpty(token)) {
                properties.put("registrationToken", DeviceUtils.nullToEmpty(token));
                JSONObject jsonObject = traitsPayload.toJson(getContext());
                jsonObject.put("properties", properties);
                PyzePost.post(getContext(), "t", jsonObject, new PyzePost.PostCallback() {

                    @Override
                    public void onResponse(PyzeResponse response) {

                        if (response != null && !response.hasError()) {

                            long currTime = System.currentTimeMillis();
                            // Success time saved under "t-msSince1970" is what isSyncDue reads for
                            // the "t" prefix, so a successful post delays the next daily traits
                            // refresh.
                            getPrefs(getContext()).edit().putLong("t-msSince1970", currTime).apply();
                            if (response.getStatusCode() > 0) {
                                PyzeLog.debug("gcmRegisteration Saved. status code:"
                                        + response.getStatusCode());
                            }
                        } else {
                            PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        }

                    }
                }, false);

            }
        } catch (JSONException e) {
            PyzeLog.error("Error while saving device traits", e);
        }

    }

    /**
     * Starts the SDK: checks permissions, sends launch data and registers the callbacks.
     */
    public void startSdk() throws PyzeException {


        // INTERNET permission check
        if (getContext().getPackageManager().checkPermission("android.permission.INTERNET",
                getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            // Thrown before any state is touched; initializeWithKeys catches and prints it.
            throw new PyzeException(1001,
                    "Add android.permission.INTERNET permission in your app's manifest file");
        }

        // Stays -1 when the version cannot be parsed, which fails the later "> 13" test and skips
        // registering lifecycle callbacks.
        int sdkversion = -1;
        try {
            sdkversion = DeviceUtils.getSdkVersion();
        } catch (NumberFormatException e1) {
            // let this be -1 which will mean that
            // activity callbacks will not be registered
        }

        // The "installed" flag is written by sendFirstLaunch; without it this is the first run,
        // and sdkReady stays false until the install post succeeds.
        if (!PyzeCore.getPrefs(getContext()).getBoolean("installed", false)) {
            sendFirstLaunch(getContext());
            fetchDeviceId();
            sendLastSeenIfStale(getContext());
        } else {

            // means first launch is already done
            PyzeCore.sdkReady = true;
            // May clear all preferences and resend first-launch data when the stored key differs
            // from the one recorded before initialization.
            checkAppKeyChange();
            sendLastSeenIfStale(getContext());
            sendVersionChanges(getContext());
            // Posts a launch ("l") state event with elapsed-real-time and uptime readings.
            trackState("l");
            // Refreshes the advertising id and device traits at most once a day: with a last
            // successful "t" post 10 hours ago, isSyncDue(1, ...) returns false and nothing is
            // fetched.
            if (isSyncDue(1, "t", (getContext()))) {
                fetchDeviceId();
            }

        }

        // Starts a storage sync on every initialization, before any listener is registered.
        PyzeStorageEntity.startSync(getContext());

        // Application.registerActivityLifecycleCallbacks exists from API level 14, hence the ">
        // 13" test.
        if (sdkversion > 13) {
            activityLifecycleTracker = new ActivityLifecycleTracker(getContext());
            application.registerActivityLifecycleCallbacks(activityLifecycleTracker);
            componentMemoryListener = new ComponentMemoryListener();
            application.registerComponentCallbacks(componentMemoryListener);
        } else {
            PyzeLog.debug("Unable to register activity callbacks");
        }

        // This should always run
        countLaunches(getContext());
        // Runs its work on an AsyncTask, so its milestone traits are posted after this method has
        // returned.
        sendUsageDays(getContext());


        // ACCESS_NETWORK_STATE permission check
        if (getContext().getPackageManager().checkPermission(
                "android.permission.ACCESS_NETWORK_STATE",
                getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            // Reached after the lifecycle callbacks, launch count and usage-day work have run, so
            // those stay in effect; only the network listener and the pending-token send are
            // skipped.
            throw new PyzeException(1003,
                    "Add android.permission.ACCESS_NETWORK_STATE permission in your app's manifest file");
        }

        // Registers this instance so onConnectivityChanged can restart storage sync when a
        // connection comes back.
        PyzeNetworkListner.register(application, this);


        if (PyzeCore.pendingRegistrationToken != null) {
            // Sends the token saved before initialization, then clears it so it is not sent twice.
            registerPushToken(PyzeCore.pendingRegistrationToken);
            PyzeCore.pendingRegistrationToken = null;
        }

        PyzeLog.info("Pyze SDK initialized.");

    }

    /**
     * Advertising id lookup is asynchronous; the callback stores the id in the shared traits
     * payload and only then posts device traits, so those traits carry the id.
     */
    private void fetchDeviceId() {
        PlatformDependentUtils.fetchAdvertisingId(getContext(), new PlatformDependentUtils.AdvertisingIdCallback() {
            @Override
            public void onAdvertisingIdReady(String advertisingId) {
                deviceId = advertisingId;
                TraitsPayload.getInstance(getContext()).context.device.advertisingId = deviceId;
                sendDeviceTraits(getContext());
            }
        });
    }

    private void checkAppKeyChange() {
        // After initializeWithKeys this returns the newly set key, so a change shows up as a
        // mismatch with previousAppKey.
        String appKey = DeviceUtils.getAppKey(getContext());
        // Empty previousAppKey means this is the first key ever stored, so there is nothing to
        // compare.
        if (!previousAppKey.isEmpty()) {
            if (!previousAppKey.equals(appKey.trim())) {
                PyzeCore.appKeyChanged = true;
                // Clearing sdkReady holds back in-app messages until the resent install post
                // succeeds and sets it again.
                PyzeCore.sdkReady = false;
                resetState();
                // Stored again because resetState has just cleared every preference.
                DeviceUtils.setAppKey(getContext(), appKey);
                // Resends the install payload and posts traits that include the old key.
                sendNewAppKeyData(previousAppKey);
            }
        }
    }

    private void resetState() {

        // Clears every stored value, including "installed", launch counts, usage flags and sync
        // times, so later checks behave as on a fresh install.
        getPrefs(getContext()).edit().clear().apply();
        // Back to the sentinels so isSeenRecently reloads from the (now empty) preferences and
        // fillLastSeenTraits reports every period again.
        lastActivitySeen = "0-0-0-0-0-0";
        localHourActive = "0-0-0-0";

        pauseTimeMillis = 0;
        resumeTimeMillis = 0;
        aggregateScreenTime = 0;

        sessionCounter = 0;

    }

    /**
     * Compares stored build code, build name and OS level with the current ones; each mismatch
     * adds a property and updates the stored value, and the traits payload is fetched only on the
     * first mismatch, which then decides whether anything is posted.
     */
    public static void sendVersionChanges(Context context) {
        TraitsPayload traitsPayload = null;
        JSONObject properties = new JSONObject();

        try {

            // Handling app version code changes
            int lastNumVersionCode = getPrefs(context).getInt("appBuildVersionCode", 0);
            int currentVersionCode = DeviceUtils.getVersionCode(context);
            if (lastNumVersionCode != currentVersionCode) {

                traitsPayload = TraitsPayload.getInstance(context);
                properties.put("rv", String.valueOf(DeviceUtils.getVersionCode(context)));
                // The stored code is updated before the post answers, so a failed post is not
                // retried on the next start.
                getPrefs(context).edit()
                        .putInt("appBuildVersionCode", DeviceUtils.getVersionCode(context)).apply();

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("oldVersion", String.valueOf(lastNumVersionCode));
                hashMap.put("newVersion", String.valueOf(currentVersionCode));
                // Build-code and OS changes fire tracked events; a change in the version name only
                // adds "av" to the traits.
                EventTracker.trackEvent("Pyze.AppVersionChanged", hashMap);

            }

            // Handling app version name changes
            String lastNumVersionName = getPrefs(context).getString("appBuildVersionName", "");
            String currentVersionName = DeviceUtils.getVersionName(context);
            if (!lastNumVersionName.equals(currentVersionName)) {
                if (traitsPayload == null) {
                    traitsPayload = TraitsPayload.getInstance(context);
                }
                properties.put("av", DeviceUtils.nullToEmpty(DeviceUtils.getVersionName(context)));
                getPrefs(context).edit()
                        .putString("appBuildVersionName",
                                DeviceUtils.getVersionName(context)).apply();

            }

            // Handling os version changes
            int lastNumOsVersion = getPrefs(context).getInt("osVersion", 0);
            // DeviceUtils.getSdkVersion can throw NumberFormatException (startSdk guards it); here
            // the broad catch below ends the whole method in that case.
            int currentNumOsVersion = DeviceUtils.getSdkVersion();
            if (lastNumOsVersion != currentNumOsVersion) {
                if (traitsPayload == null) {
                    traitsPayload = TraitsPayload.getInstance(context);
                }
                properties.put("ov", DeviceUtils.getOsVersion());
                getPrefs(context).edit().putInt("osVersion", DeviceUtils.getSdkVersion()).apply();

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("oldVersion", String.valueOf(lastNumOsVersion));
                hashMap.put("newVersion", String.valueOf(currentNumOsVersion));
                EventTracker.trackEvent("Pyze.OSVersionChanged", hashMap);

            }
            // A non-null payload means at least one of the three values changed.
            if (traitsPayload != null) {
                JSONObject jsonObject = traitsPayload.toJson(context);
                jsonObject.put("properties", properties);
                PyzePost.post(context, "t", jsonObject, new PyzePost.PostCallback() {

                    @Override
                    public void onResponse(PyzeResponse response) {

                        if (response != null && !response.hasError()) {
                            long currTime = System.currentTimeMillis();
                            getPrefs(getContext()).edit().putLong("t-msSince1970", currTime).apply();
                            if (response.getStatusCode() > 0) {
                                PyzeLog.debug("Version Saved. status code:"
                                        + response.getStatusCode());
                            }
                        } else {
                            PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        }

                    }
                }, false);

            } else {
                PyzeLog.debug("Version already synced");
            }
        } catch (Exception e) {
            PyzeLog.error("Error while saving device traits", e);
        }
    }

    /**
     * Marks the install as done and stores version baselines before posting, so the next start
     * takes the installed branch even if this post fails.
     */
    public static void sendFirstLaunch(Context context) {
        PyzeLog.debug(" First Launch Called: " + context);

        // The stored "i" entry is kept only if building a fresh install payload below throws;
        // otherwise the fresh payload replaces it.
        JSONObject jsonObject = PyzeStorageEntity.readEntryByPrefix(context, "i");
        try {
            InstallEventPayload installEventPayload = InstallEventPayload.getInstance(context);
            jsonObject = installEventPayload.toJson(context);
        } catch (JSONException e) {
            PyzeLog.error("Error while saving first install", e);
        }


        // Same preference file as context's, because getPrefs caches the first instance.
        PyzeCore.getPrefs(getContext()).edit().putBoolean("installed", true)
                .apply();

        // Baselines written here are what sendVersionChanges compares against on later starts, so
        // no change events fire on the first run.
        getPrefs(context).edit().putInt("appBuildVersionCode", DeviceUtils.getVersionCode(context))
                .apply();
        getPrefs(context).edit().putString("appBuildVersionName", DeviceUtils.getVersionName(context))
                .apply();
        getPrefs(context).edit().putInt("osVersion", DeviceUtils.getSdkVersion()).apply();

        getPrefs(context).edit().putString("pyzeVersion", "11").apply();

        // The "i" post's callback is the only place the first run turns sdkReady on.
        PyzePost.post(context, "i", jsonObject, new PyzePost.PostCallback() {

            @Override
            public void onResponse(PyzeResponse response) {

                if (response != null && !response.hasError()) {
                    if (response.getStatusCode() > 0) {
                        PyzeLog.debug("firstLaunch Saved. status code:"
                                + response.getStatusCode());
                    }

                    // Readiness is set before the launch state is tracked and before the pending
                    // message is replayed, so showInAppMessage goes straight to fetching.
                    sdkReady = true;
                    trackState("l");
                    // Replays the single in-app request parked while the SDK was not ready; the
                    // pending fields are cleared whether or not the replay threw.
                    if (pendingActivity != null) {
                        try {
                            showInAppMessage(pendingMessageType, pendingMessage, pendingActivity, pendingListener);
                        } catch (PyzeException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        pendingActivity = null;
                        pendingMessageType = null;
                        pendingMessage = null;
                        pendingListener = null;
                    }

                } else {
                    PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                }

            }
        }, false);

    }

    /**
     * Posts current device traits, adding a "properties" object only when a stored push token is
     * non-empty; without a token the bare traits are still posted.
     */
    private static void sendDeviceTraits(Context context) {

        JSONObject properties = new JSONObject();
        try {
            TraitsPayload traitsPayload = TraitsPayload.getInstance(context);
            JSONObject jsonObject = traitsPayload.toJson(context);
            String registrationToken = getPrefs(getContext()).getString(FCM_TOKEN, "");
            registrationToken = DeviceUtils.nullToEmpty(registrationToken);
            if (!TextUtils.isEmpty(registrationToken)) {
                properties.put("registrationToken", registrationToken);
                jsonObject.put("properties", properties);
            }
            PyzePost.post(context, "t", jsonObject, new PyzePost.PostCallback() {

                @Override
                public void onResponse(PyzeResponse response) {

                    if (response != null && !response.hasError()) {

                        long currTime = System.currentTimeMillis();
                        getPrefs(context).edit().putLong("t-msSince1970", currTime).apply();
                        if (response.getStatusCode() > 0) {
                            PyzeLog.debug("Traits Saved. status code:"
                                    + response.getStatusCode());
                        }
                    } else {
                        PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                    }

                }
            }, false);

        } catch (JSONException e) {
            PyzeLog.error("Error while saving device traits", e);
        }
    }

    /**
     * Central state tracker: "onResume" and "onPause" maintain screen timing, "b" flushes stored
     * flows and usage totals, "l" adds clock readings, and every state then gets the common device
     * properties and is posted with the "s" prefix.
     */
    public static void trackActivityState(String activityName, String newState, Context context) {
        // The payload comes from EventPayload.getInstance, and properties are put on it before it
        // is serialized for the post.
        EventPayload eventPayload = EventPayload.getInstance(context, Constants.SESSION_PAYLOAD_TYPE);
        try {

            if ("onResume".equalsIgnoreCase(newState)) {
                resumeTimeMillis = System.currentTimeMillis();
                isInBackground = false;
                // A resume more than 60 s after the last pause starts a new session: a pause at 0
                // ms and a resume at 90000 ms gives 90000 > 60000, so an "r" state is posted first
                // and old resume times are dropped.
                if (pauseTimeMillis != 0 && (resumeTimeMillis - pauseTimeMillis) > 60000.0) {
                    // This re-enters trackActivityState with "r", which posts its own event before
                    // this resume event carries on.
                    trackState("r");
                    screenResumeTimes = null;

                }
                if(screenResumeTimes == null){
                    screenResumeTimes = new HashMap<>();
                }
                // Name plus context hash code keeps two live instances of the same activity class
                // apart.
                String screenKey = activityName + context.hashCode();
                screenResumeTimes.put(screenKey, resumeTimeMillis);
                // Each resume also kicks off a storage sync.
                PyzeStorageEntity.startSync(getContext());
            }
            if ("onPause".equalsIgnoreCase(newState)) {

                isInBackground = true;
                pauseTimeMillis = System.currentTimeMillis();
                String screenKey = activityName + context.hashCode();
                // No map or an empty map means no resume was seen since start, the last "b" or the
                // last session break, so the pause records nothing.
                if(screenResumeTimes == null || screenResumeTimes.isEmpty()) {
                    // Don't record anything
                } else {
                    Double resumeTime = screenResumeTimes.get(screenKey);
                    if(resumeTime != null) {
                        // Milliseconds to seconds: a resume at 1000 ms and a pause at 6500 ms
                        // gives 5.5, formatted with one decimal as "5.5" and capped when above the
                        // maximum.
                        double timeSpent = (pauseTimeMillis - resumeTime) / 1000;
                        if(timeSpent > Constants.MAX_SCREEN_TIME_SECONDS){
                            timeSpent = Constants.CAPPED_SCREEN_TIME_SECONDS;
                        }
                        String timeSpentString = DeviceUtils.formatDouble(timeSpent, 1);
                        String previousState = PyzeCore.getPrefs(getContext()).getString("screenFlow", "");
                        // The flow grows as separator + activity name + time separator + seconds,
                        // one entry per matched pause, until a "b" state sends and clears it.
                        PyzeCore.getPrefs(getContext()).edit().putString("screenFlow", previousState + Constants.SCREEN_FLOW_SEPARATOR + activityName
                                + Constants.SCREEN_TIME_SEPARATOR + timeSpentString).apply();
                        // The same seconds feed the in-memory total that sendUsageTotals later
                        // consumes.
                        aggregateScreenTime += timeSpent;

                        PyzeLog.debug("totalAggregateScreenFlowTime " + aggregateScreenTime);
                    }
                    // Removing the entry means a second pause with no resume in between records no
                    // time.
                    screenResumeTimes.remove(screenKey);
                }
                
            }


            // On "b" the screen, scene and event flows are copied into the payload and then
            // cleared with commit, which writes synchronously.
            if ("b".equalsIgnoreCase(newState)) {
                String screenFlow = PyzeCore.getPrefs(getContext()).getString("screenFlow", "");
                if (!TextUtils.isEmpty(screenFlow)) {
                    eventPayload.getProperties().put("screenFlow",
                            DeviceUtils.nullToEmpty(screenFlow));
                    PyzeLog.debug("ScreenFlow sent to server: " + screenFlow);

                    PyzeCore.getPrefs(getContext()).edit().putString("screenFlow", "").commit();

                }
                String sceneFlow = PyzeCore.getPrefs(getContext()).getString("sceneFlow", "");
                if (!TextUtils.isEmpty(sceneFlow)) {
                    eventPayload.getProperties().put("sceneFlow",
                            DeviceUtils.nullToEmpty(sceneFlow));
                    PyzeLog.debug("SceneFlow sent to server: " + sceneFlow);

                    PyzeCore.getPrefs(getContext()).edit().putString("sceneFlow", "").commit();

                }
                // This flow is stored under the lowercase key "eventflow" but sent as "eventFlow".
                String eventFlow = PyzeCore.getPrefs(getContext()).getString("eventflow", "");
                if (!TextUtils.isEmpty(eventFlow)) {
                    eventPayload.getProperties().put("eventFlow",
                            DeviceUtils.nullToEmpty(eventFlow));
                    PyzeCore.getPrefs(getContext()).edit().putString("eventflow", "").commit();

                    PyzeLog.debug("Event flow saved.");

                }

                // Timing restarts from scratch after this state.
                screenResumeTimes = null;

                // Folds the in-memory screen time into the daily and lifetime totals and resets it
                // to zero.
                sendUsageTotals();

            }
            // Launch events carry elapsedRealtime (includes deep sleep) and uptimeMillis (excludes
            // it) as strings.
            if ("l".equalsIgnoreCase(newState)) {
                eventPayload.getProperties().put("elapsedRealTime",
                        String.valueOf(SystemClock.elapsedRealtime()));
                eventPayload.getProperties().put("upTime",
                        String.valueOf(SystemClock.uptimeMillis()));
            }

            // Every state, including the transition states, carries its name plus the device
            // readings below.
            eventPayload.getProperties().put("newState",
                    DeviceUtils.nullToEmpty(newState));

            int orientation = DeviceUtils.getOrientation(context);
            eventPayload.getProperties().put("orientation", String.valueOf(orientation));

            String brightness = DeviceUtils.getBrightness(context);
            eventPayload.getProperties().put("brightness", brightness);

            int batteryState = DeviceUtils.getBatteryState(context);
            eventPayload.getProperties().put("batteryState", String.valueOf(batteryState));
            float batteryLevel = DeviceUtils.getBatteryLevel(context);
            eventPayload.getProperties().put("batteryLevel",
                    DeviceUtils.formatFloat(batteryLevel, 1));

            String connectionType = NetworkHelper.getConnectionType(context);
            // SSID and BSSID are added only when the connection type is "w".
            if (connectionType.equals("w")) {
                String wifiSsid = DeviceUtils.getWifiSsid(context);
                eventPayload.getProperties().put("cssid", DeviceUtils.nullToEmpty(wifiSsid));
                String wifiBssid = DeviceUtils.getWifiBssid(context);
                eventPayload.getProperties().put("cbssid", DeviceUtils.nullToEmpty(wifiBssid));
            }

            // Fire-and-forget: with a null callback nothing is recorded when the post answers.
            PyzePost.post(context, "s", eventPayload.toJson(context), null, false);

        } catch (JSONException e) {
            PyzeLog.error("Error while saving activity states", e);
        }

    }

    /**
     * Posts last-seen traits only when isSeenRecently finds the current hour not yet reported.
     */
    public static void sendLastSeenIfStale(Context context) {

        if (!isSeenRecently(context)) {

            sendLastSeenAsync(context);
        }
    }

    /**
     * Loads both cached stamps from preferences if they are still sentinels and returns false when
     * either is missing; otherwise true when the current GMT stamp equals the stored one, and,
     * failing that, true only when the local "yyyy-M-d-H" hour matches.
     */
    public static Boolean isSeenRecently(Context context) {
        if (lastActivitySeen.equals("0-0-0-0-0-0")) {
            lastActivitySeen = getPrefs(context).getString("alastSeen", "0-0-0-0-0-0");
            PyzeLog.debug("alastSeenFromPrefs :" + lastActivitySeen);
        }
        if (lastActivitySeen.equals("0-0-0-0-0-0")) {
            return false;
        }

        if (localHourActive.equals("0-0-0-0")) {
            localHourActive = getPrefs(context).getString("localHourActive", "0-0-0-0");
            PyzeLog.debug("Local Hour SeenFromPrefs :" + localHourActive);
        }

        if (localHourActive.equals("0-0-0-0")) {
            return false;
        }

        // Monday as the first day of the week and a 7-day minimum first week make week 1 the first
        // full Monday-to-Sunday week, so early January days can fall into week 52 or 53 of the
        // previous year.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(7);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat monthFormatter = new SimpleDateFormat("M", Locale.US);
        monthFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Pattern "M" gives the month as 1 to 12, so (M - 1) / 3 + 1 turns 1-3 into quarter 1 and
        // 10-12 into quarter 4; month 5 gives 4 / 3 + 1 = 2.
        String zeroBasedMonth = monthFormatter.format(cal.getTime());
        int quarter = ((Integer.parseInt(zeroBasedMonth) - 1) / 3) + 1;

        SimpleDateFormat formatter = new SimpleDateFormat("H-d-M-yyyy",
                Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentTimeStamp = formatter.format(cal.getTime());
        DecimalFormat weekFormat = new DecimalFormat("00");
        // The week is zero-padded to two digits so the stamp matches the one stored by
        // fillLastSeenTraits, for example "14-3-5-yyyy-18-2" for hour 14 on day 3 of month 5.
        currentTimeStamp += "-" + weekFormat.format(cal.get(Calendar.WEEK_OF_YEAR)) + "-"
                + quarter;
        if (!currentTimeStamp.equals(lastActivitySeen)) {
            //do nothing
        } else {
            return true;
        }

        // The local check uses the device's default time zone, unlike the GMT stamp above.
        Calendar localCalender = Calendar.getInstance(Locale.US);
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
        String localDate = localDateFormat.format(localCalender.getTime());
        if (!localDate.equals(localHourActive)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the last-seen properties off the main thread (the fill method is synchronized on the
     * class) and posts them from onPostExecute; an empty result posts nothing.
     */
    public static void sendLastSeenAsync(final Context context) {
        final JSONObject traits = new JSONObject();
        AsyncTask<Void, Void, Void> alastseenTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    fillLastSeenTraits(context, traits);
                } catch (JSONException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void argument) {
                super.onPostExecute(argument);
                try {

                    // Empty traits mean every period was already reported or the fill threw.
                    if (traits.length() == 0) {
                        return;
                    }
                    final TraitsPayload traitsPayload = TraitsPayload.getInstance(context);
                    JSONObject jsonObject = traitsPayload.toJson(context);
                    jsonObject.put("properties", traits);
                    PyzePost.post(context, "t",
                            jsonObject, new PyzePost.PostCallback() {

                                @Override
                                public void onResponse(PyzeResponse response) {

                                    if (response != null && !response.hasError()) {

                                        long currTime = System.currentTimeMillis();
                                        getPrefs(context).edit().putLong("t-msSince1970",
                                                currTime).apply();
                                        if (response.getStatusCode() > 0) {

                                            PyzeLog.debug("aLastSeen Saved. status code:"
                                                    + response.getStatusCode());
                                        }
                                    } else {
                                        PyzeLog.error("Some problem occurred. Please follow the setup instructions.");
                                    }

                                }
                            }, false);

                } catch (JSONException e) {
                    PyzeLog.error("Error while saving device traits", e);
                }

            }
        };
        alastseenTask.execute();
    }

    /**
     * True when the prefix has never synced or the threshold is 0 or below; otherwise compares
     * elapsed time with whole days, so with a threshold of 2 and a last sync 36 hours ago,
     * 129600000 < 172800000 returns false.
     */
    public static Boolean isSyncDue(int daysThreshold, String prefix,
                                    Context context) {

        long lastSyncTime = getPrefs(context).getLong(prefix + "-msSince1970", 0);
        if (lastSyncTime == 0) {
            return true;
        }

        if (daysThreshold <= 0) {
            return true;
        }

        long currTime = System.currentTimeMillis();
        // The "L" suffix makes the day multiplication long, so large thresholds do not overflow
        // int.
        if ((currTime - lastSyncTime) < (daysThreshold * 86400000L)) {

            return false;
        }

        return true;
    }

    /**
     * Posts a state event with "NA" as the activity name, or only logs an error when the SDK has
     * no Application yet.
     */
    public static void trackState(String newState) {
        PyzeLog.info("State : launch");
        if (PyzeCore.getContext() != null) {
            trackActivityState("NA", newState, PyzeCore.getContext());
        } else {
            PyzeLog.error("Pyze Android Agent",
                    "You must call Pyze.initialize() function only in the launcher activity of your application.");
        }
    }

    /**
     * Returns the application context of the stored Application, or null plus two log lines when
     * initialization has not run.
     */
    public static Context getContext() {
        Context context = null;
        if (application != null) {
            context = application.getApplicationContext();
        } else {
            PyzeLog.debug("Application context is null");
            PyzeLog.error("You must call Pyze.initialize() function only in the launcher activity of your application.");
        }
        return context;
    }

    /**
     * Compares the current GMT stamp with lastActivitySeen part by part (0 hour, 1 day, 2 month, 3
     * year, 4 week, 5 quarter) and adds one property per period that changed; with the all-zero
     * sentinel every part differs, so all periods are added.
     */
    public static synchronized void fillLastSeenTraits(Context context, JSONObject properties)
            throws JSONException {

        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(7);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat monthFormatter = new SimpleDateFormat("M", Locale.US);
        monthFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String zeroBasedMonth = monthFormatter.format(cal.getTime());
        int quarter = ((Integer.parseInt(zeroBasedMonth) - 1) / 3) + 1;

        SimpleDateFormat formatter = new SimpleDateFormat("H-d-M-yyyy", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentTimeStamp = formatter.format(cal.getTime());
        DecimalFormat weekFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        weekFormat.applyPattern("00");
        currentTimeStamp += "-" + weekFormat.format(cal.get(Calendar.WEEK_OF_YEAR)) + "-" + quarter;

        String lastSeenParts[] = lastActivitySeen.split("-");
        String currentParts[] = currentTimeStamp.split("-"); // This hour, today, week,
        // month & year, etc

        // Local day time
        Calendar localCalender = Calendar.getInstance(Locale.US);
        // The local-hour property is independent of the GMT parts and is stored at once with
        // commit.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
        String localDate = localDateFormat.format(localCalender.getTime());
        if (!localDate.equals(localHourActive)) {
            properties.put("localHourActivity", localDate);
            localHourActive = localDate;
            getPrefs(context).edit().putString("localHourActive", localDate).commit();
        }
        // Last hour, today, week, month & year, etc

        if (!currentTimeStamp.equals(lastActivitySeen)) {
            // Reordered to year-month-day-hour, so hour 14 on day 3 of month 5 reads
            // "yyyy-5-3-14".
            properties.put("hourlyActivity", currentParts[3] + "-" + currentParts[2] + "-"
                    + currentParts[1] + "-" + currentParts[0]);
        } else {
            // do nothing. already all done
        }

        // A new day is detected by any change in day, month or year, so the same day of another
        // month still counts.
        if ((!lastSeenParts[1].equals(currentParts[1]))
                || (!lastSeenParts[2].equals(currentParts[2]))
                || (!lastSeenParts[3].equals(currentParts[3]))) {
            properties.put("dailyActivity", currentParts[3] + "-" + currentParts[2]
                    + "-" + currentParts[1]);
        } else {
            // do nothing. already all done
        }

        // Month and year together; the week and quarter checks below likewise pair with the year.
        if ((!lastSeenParts[3].equals(currentParts[3]))
                || (!lastSeenParts[2].equals(currentParts[2]))) {
            properties.put("monthlyActivity", currentParts[3] + "-" + currentParts[2]);
        } else {
            // do nothing. already all done
        }

        if ((!lastSeenParts[3].equals(currentParts[3]))
                || (!lastSeenParts[4].equals(currentParts[4]))) {
            // Week numbers above 51 in month 1 belong to the previous year under the Monday-start,
            // 7-day-minimum rule, so the year is lowered by one: week 52 in January is reported as
            // the prior year's week 52.
            if (Integer.parseInt(currentParts[4]) > 51
                    && Integer.parseInt(currentParts[2]) == 1) {
                currentParts[3] = Integer.toString(Integer
                        .parseInt(currentParts[3]) - 1);
            }
            properties.put("weeklyActivity", currentParts[3] + "-" + currentParts[4]);
        } else {
            // do nothing. already all done
        }

        if ((!lastSeenParts[3].equals(currentParts[3]))
                || (!lastSeenParts[5].equals(currentParts[5]))) {
            properties.put("quarterlyActivity", currentParts[3] + "-" + currentParts[5]);
        } else {
            // do nothing. already all done
        }
        // The new stamp replaces the cache and is written with commit, so the next isSeenRecently
        // sees this hour as reported.
        lastActivitySeen = currentTimeStamp;
        getPrefs(context).edit().putString("alastSeen", currentTimeStamp).commit();
    }

    /**
     * Increments the stored launch count while it is 10 or less, so counting stops after 11; the
     * 3rd, 5th and 10th launches add a milestone property, and only then is a traits post made.
     */
    public static void countLaunches(Context context) {
        TraitsPayload traitsPayload = TraitsPayload.getInstance(context);
        JSONObject properties = new JSONObject();
        int lastNumLaunches = getPrefs(context).getInt("numLaunches", 0);
        PyzeLog.debug("lastNumLaunches :" + lastNumLaunches);
        if (lastNumLaunches <= 10) {
            int newNumLaunches = lastNumLaunches + 1;
            // From a stored 2 the new count is 3, adding "session3rd"; from a stored 11 nothing
            // changes and nothing is posted.
            if (newNumLaunches == 3 || newNumLaunches == 5 || newNumLaunches == 10) {
                try {
                    if (newNumLaunches == 3) {
                        properties.put("session3rd", "1");
                        PyzeLog.debug("Hit 3rd Launch");
                    }
                    if (newNumLaunches == 5) {
                        properties.put("session5th", "1");
                        PyzeLog.debug("Hit 5th Launch");
                    }
                    if (newNumLaunches == 10) {
                        properties.put("session10th", "1");
                        PyzeLog.debug("Hit 10th Launch");
                    }

                } catch (JSONException e) {
                    PyzeLog.error("Error while saving device traits", e);
                }
            }
            getPrefs(context).edit().putInt("numLaunches", newNumLaunches).commit();
            PyzeLog.debug("newNumLaunches :" + newNumLaunches);
        }
        try {

            if (properties.length() == 0) {
                return;
            }

            JSONObject jsonObject = traitsPayload.toJson(context);
            jsonObject.put("properties", properties);

            PyzePost.post(context, "t",
                    jsonObject, new PyzePost.PostCallback() {

                        @Override
                        public void onResponse(PyzeResponse response) {

                            if (response != null && !response.hasError()) {

                                long currTime = System.currentTimeMillis();
                                getPrefs(context).edit().putLong("t-msSince1970", currTime).apply();
                                if (response.getStatusCode() > 0) {

                                    PyzeLog.debug("aLastSeen Saved. status code:"
                                            + response.getStatusCode());
                                }
                            } else {
                                PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                            }
                        }
                    }, false);
        } catch (JSONException e) {
            PyzeLog.error("Error while saving device traits", e);
        }

    }

    /**
     * Tracks up to seven distinct GMT usage days, newest first, in "lastDaysUsed", and returns
     * milestone properties for 3, 5 and 7 distinct days and for 2 or 3 days within the last seven;
     * the post is made from onPostExecute only when a milestone was hit.
     */
    private static void sendUsageDays(Context context) {

        final AsyncTask<Context, Void, JSONObject> usageDaysTask = new AsyncTask<Context, Void, JSONObject>() {

            @Override

            protected JSONObject doInBackground(Context... params) {

                Boolean twoDaysInL7 = PyzeCore.getPrefs(context).getBoolean("twoDaysInL7",
                        false);
                Boolean threeDaysInL7 = PyzeCore.getPrefs(context).getBoolean("threeDaysInL7",
                        false);
                Boolean isLaunched3Days = PyzeCore.getPrefs(context).getBoolean("launched3Days",
                        false);
                Boolean isLaunched5Days = PyzeCore.getPrefs(context).getBoolean("launched5Days",
                        false);
                Boolean isLaunched7Days = PyzeCore.getPrefs(context).getBoolean("launched7Days",
                        false);

                JSONObject properties = new JSONObject();

                // Once all five milestone flags are set, the stored list is no longer touched and
                // an empty object is returned.
                if (!twoDaysInL7 || !threeDaysInL7 || !isLaunched3Days || !isLaunched5Days
                        || !isLaunched7Days) {
                    String daysUsed = PyzeCore.getPrefs(context).getString("lastDaysUsed", "-");
                    // The default "-" splits to an empty array, because trailing empty strings are
                    // dropped; a stored "A-B-" splits to two entries.
                    String[] storedDays = daysUsed.split("-");
                    int numUniqueDaysUsed = 0;
                    String[] newInstalledDays = new String[7];
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    cal.setMinimalDaysInFirstWeek(7);
                    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String todayDate = formatter.format(cal.getTime());
                    String[] last7Days = new String[7];
                    last7Days[0] = todayDate;

                    // First recorded day: the list becomes just today.
                    if (storedDays.length == 0) {
                        newInstalledDays[0] = todayDate;
                    }

                    int pos = 0;
                    // Same day as the newest entry: the list is copied unchanged and no milestones
                    // are checked.
                    if (storedDays.length > 0 && storedDays[0].equals(todayDate)) {
                        for (String day : storedDays) {
                            newInstalledDays[pos++] = day;
                        }
                    }

                    if (storedDays.length > 0 && !storedDays[0].equals(todayDate)) {
                        // A new day is put in front and at most six older days kept, so the list
                        // never exceeds seven entries.
                        int copyCount = (storedDays.length == 7) ? 6 : storedDays.length;
                        newInstalledDays[0] = todayDate;
                        for (int i = 0; i < copyCount; i++) {
                            newInstalledDays[i + 1] = storedDays[i];
                            PyzeLog.debug("Position " + i + "  Equals: "
                                    + newInstalledDays[i]);
                        }

                        // Fills the window with today and the six previous GMT days; cal is only
                        // moved after todayDate was taken.
                        for (int i = 1; i < 7; i++) {
                            cal.add(Calendar.DAY_OF_YEAR, -1);
                            String decrementedDate = formatter.format(cal.getTime());
                            last7Days[i] = decrementedDate;
                        }

                        // Number of entries now in newInstalledDays: one more than stored, capped
                        // at 7.
                        int filledCount = (storedDays.length != 7) ? (storedDays.length + 1) : 7;

                        // Counts how many listed days fall inside the seven-day window; older days
                        // shifted into the list are not counted.
                        for (int i = 0; i < filledCount; i++) {
                            for (int j = 0; j < last7Days.length; j++) {
                                if (newInstalledDays[i].equals(last7Days[j])) {
                                    numUniqueDaysUsed++;
                                }

                            }
                        }

                        try {

                            // Two stored days plus a new today make three distinct days, so "A-B-"
                            // with today C gives the list C, A, B and the 3-day milestone; 4 and 6
                            // stored days give the 5- and 7-day milestones the same way.
                            if (storedDays.length == 2) {
                                properties.put("firstTimeAppUsedFor3UniqueDays", "1");

                                PyzeLog.debug("Hit 3 Unique Days");

                                PyzeCore.getPrefs(context).edit()
                                        .putBoolean("launched3Days", true).apply();
                            }

                            if (storedDays.length == 4) {
                                properties.put("firstTimeAppUsedFor5UniqueDays", "1");

                                PyzeLog.debug("Hit 5 Unique Days");

                                PyzeCore.getPrefs(context).edit()
                                        .putBoolean("launched5Days", true).apply();
                            }

                            if (storedDays.length == 6) {
                                properties.put("firstTimeAppUsedFor7UniqueDays", "1");

                                PyzeLog.debug("Hit 7 Unique Days");

                                PyzeCore.getPrefs(context).edit()
                                        .putBoolean("launched7Days", true).apply();
                            }

                            // Each in-window milestone is sent only once, guarded by the flag read
                            // at the start of this task.
                            if ((numUniqueDaysUsed == 2) || (numUniqueDaysUsed == 3)) {
                                if (!twoDaysInL7 && numUniqueDaysUsed == 2) {
                                    properties.put("firstTimeAppUsedFor2DaysInLast7Days", "1");

                                    PyzeLog.debug("Hit 2 Days in Last 7 Unique Days");

                                    PyzeCore.getPrefs(context).edit()
                                            .putBoolean("twoDaysInL7", true).apply();
                                }

                                if (!threeDaysInL7 && numUniqueDaysUsed == 3) {
                                    properties.put("firstTimeAppUsedFor3DaysInLast7Days", "1");

                                    PyzeLog.debug("Hit 3 Days in Last 7 Unique Days");

                                    PyzeCore.getPrefs(context).edit()
                                            .putBoolean("threeDaysInL7", true).apply();
                                }
                            }
                        } catch (JSONException e) {
                            PyzeLog.error("Error while saving device traits", e);
                        }
                    }

                    // Saved back as each non-null day followed by "-", for example "C-A-B-", the
                    // form split again on the next launch.
                    String lastDaysUse = "";
                    for (String aNewInstalledDays : newInstalledDays) {
                        if (aNewInstalledDays != null) {
                            lastDaysUse += aNewInstalledDays + "-";
                        }
                    }

                    PyzeCore.getPrefs(context).edit().putString("lastDaysUsed", lastDaysUse)
                            .apply();
                }
                return properties;
            }

            @Override
            protected void onPostExecute(JSONObject argument) {

                super.onPostExecute(argument);

                try {

                    // No milestone hit this launch, so nothing is posted.
                    if (argument.length() == 0) {
                        return;
                    }

                    final TraitsPayload traitsPayload = TraitsPayload.getInstance(context);
                    JSONObject jsonObject = traitsPayload.toJson(context);
                    jsonObject.put("properties", argument);

                    PyzePost.post(context, "t",
                            jsonObject, new PyzePost.PostCallback() {

                                @Override
                                public void onResponse(PyzeResponse response) {

                                    if (response != null && !response.hasError()) {

                                        long currTime = System.currentTimeMillis();
                                        getPrefs(context).edit().putLong("t-msSince1970",
                                                currTime).apply();
                                        if (response.getStatusCode() > 0) {

                                            PyzeLog.debug("aLastSeen Saved. status code:"
                                                    + response.getStatusCode());
                                        }
                                    } else {
                                        PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                                    }
                                }
                            }, false);

                } catch (JSONException e) {
                    PyzeLog.error("Error while saving device traits", e);
                }
            }

        };
        usageDaysTask.execute(context);
    }

    /**
     * Starts a storage sync when the listener reports a usable connection.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {

        // A storage sync is started only when a connection is up; a lost connection does
        // nothing.
        if (isConnected) {
            PyzeStorageEntity.startSync(getContext());
        }
    }


    /**
     * For a span of N days, adds one-time flags when today plus the previous N-1 days, all with
     * stored usage, reach 300, 600, 900 or 1800 seconds; each flag is saved so it is sent once.
     */
    private static void addUsageFlags(String currDay, JSONObject properties, int daysSpan) throws JSONException {
        //noinspection MalformedFormatString
        String prevConsecutiveUsageExceeds5Min = String.format("previousConsecutive%dDayUsageExceeds5Min", daysSpan);
        String prevConsecutiveUsageExceeds10Min = String.format("previousConsecutive%dDayUsageExceeds10Min", daysSpan);
        String prevConsecutiveUsageExceeds15Min = String.format("previousConsecutive%dDayUsageExceeds15Min", daysSpan);
        String prevConsecutiveUsageExceeds30Min = String.format("previousConsecutive%dDayUsageExceeds30Min", daysSpan);

        boolean usageExceeds5Min = PyzeCore.getPrefs(getContext()).getBoolean(prevConsecutiveUsageExceeds5Min, false);
        boolean usageExceeds10Min = PyzeCore.getPrefs(getContext()).getBoolean(prevConsecutiveUsageExceeds10Min, false);
        boolean usageExceeds15Min = PyzeCore.getPrefs(getContext()).getBoolean(prevConsecutiveUsageExceeds15Min, false);
        boolean usageExceeds30Min = PyzeCore.getPrefs(getContext()).getBoolean(prevConsecutiveUsageExceeds30Min, false);

        // With all four flags already set for this span there is nothing left to report.
        if (usageExceeds5Min && usageExceeds10Min && usageExceeds15Min && usageExceeds30Min) {
            // No need to do anything else.
            return;
        }

        // Today's stored seconds, keyed by GMT yyyyMMdd, already include the in-memory screen
        // time, added once per call by sendUsageTotals.
        int totalTimeSpent = PyzeCore.getPrefs(getContext()).getInt(currDay, 0);

        // Day keys come from dateKeyDaysAgo; with N = 3 and stored 200, 150 and 100 seconds the
        // total is 450, which sets only the 5-minute flag.
        for (int i = 1; i < daysSpan; i++) {
            String key = dateKeyDaysAgo(i);
            int timeSpent = PyzeCore.getPrefs(getContext()).getInt(key, 0);
            // A day with no stored seconds breaks the run of consecutive days, so no flag is
            // checked.
            if (timeSpent == 0) {
                // We need consecutive days with usage data.
                return;
            }
            else {
                totalTimeSpent += timeSpent;
            }
        }

        if (!usageExceeds5Min && totalTimeSpent >= 300) {
            properties.put(prevConsecutiveUsageExceeds5Min, "1");
            PyzeCore.getPrefs(getContext()).edit().putBoolean(prevConsecutiveUsageExceeds5Min, true).apply();
        }
        if (!usageExceeds10Min && totalTimeSpent >= 600) {
            properties.put(prevConsecutiveUsageExceeds10Min, "1");
            PyzeCore.getPrefs(getContext()).edit().putBoolean(prevConsecutiveUsageExceeds10Min, true).apply();
        }
        if (!usageExceeds15Min && totalTimeSpent >= 900) {
            properties.put(prevConsecutiveUsageExceeds15Min, "1");
            PyzeCore.getPrefs(getContext()).edit().putBoolean(prevConsecutiveUsageExceeds15Min, true).apply();
        }
        // The span's overall flag is set only here, with the 30-minute flag; sendUsageTotals
        // checks these overall flags to decide whether to update today's total.
        if (!usageExceeds30Min && totalTimeSpent >= 1800) {
            properties.put(prevConsecutiveUsageExceeds30Min, "1");
            PyzeCore.getPrefs(getContext()).edit().putBoolean(prevConsecutiveUsageExceeds30Min, true).apply();
            // Flag that all thresholds for this day span have been reached
            //noinspection MalformedFormatString
            String dayUsageKey = String.format("appExceeds%ddayUsage", daysSpan);
            PyzeCore.getPrefs(getContext()).edit().putBoolean(dayUsageKey, true).apply();
        }
    }

    /**
     * GMT "yyyyMMdd" key for the day the given number of days before now, the same key format
     * sendUsageTotals uses for today's seconds; 1 gives yesterday's key.
     */
    private static String dateKeyDaysAgo(int whichPrevious) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.DAY_OF_YEAR, -whichPrevious);
        return formatter.format(cal.getTime());
    }

    /**
     * Resends the install payload, which turns sdkReady on again when it succeeds, then posts
     * traits with an added "previousAppKey" field.
     */
    private static void sendNewAppKeyData(String previousAppKey) {
        PyzeLog.debug("Sending data for new PAK.");

        sendFirstLaunch(getContext());

        try {
            JSONObject jsonObject = TraitsPayload.getInstance(getContext()).toJson(getContext());
            jsonObject.put("previousAppKey", DeviceUtils.nullToEmpty(previousAppKey));

            if (jsonObject.length() > 0) {
                PyzePost.post(getContext(), "t", jsonObject, new PyzePost.PostCallback() {

                    @Override

                    public void onResponse(PyzeResponse response) {
                        if (response != null && !response.hasError()) {
                            long currTime = System.currentTimeMillis();
                            getPrefs(getContext()).edit().putLong("t-msSince1970", currTime).apply();
                            if (response.getStatusCode() > 0) {
                                PyzeLog.debug("Traits data for new PAK have been sent to server with status code: " + response.getStatusCode());
                            }
                        } else {
                            PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        }
                    }

                }, false);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Adds the in-memory screen time to today's stored seconds and to a stored lifetime float,
     * checks the day-span and lifetime thresholds, and posts any newly reached flags as traits.
     */
    private static void sendUsageTotals() {
        /*
        Application usage duration tracker.
        If usage time exceeds conditions , add flag to our usage payload.
         */
        JSONObject properties = new JSONObject();
        try {

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String currentDate = formatter.format(cal.getTime());

            Boolean isAppExceeds3dayUsage = PyzeCore.getPrefs(getContext()).getBoolean("appExceeds3dayUsage", false);
            Boolean isAppExceeds5dayUsage = PyzeCore.getPrefs(getContext()).getBoolean("appExceeds5dayUsage", false);
            Boolean isAppExceeds7dayUsage = PyzeCore.getPrefs(getContext()).getBoolean("appExceeds7dayUsage", false);

            // Today's total is updated only while at least one of the 3-, 5- or 7-day overall
            // flags is still unset.
            if (!isAppExceeds3dayUsage || !isAppExceeds5dayUsage || !isAppExceeds7dayUsage) {
                // Stored seconds plus in-memory seconds, truncated to int: 100 stored and 45.7 in
                // memory saves 145.
                int todaySeconds = (int) (PyzeCore.getPrefs(getContext()).getInt(currentDate, 0) + aggregateScreenTime);
                PyzeCore.getPrefs(getContext()).edit().putInt(currentDate, todaySeconds).apply();
                addUsageFlags(currentDate, properties, 3);
                addUsageFlags(currentDate, properties, 5);
                addUsageFlags(currentDate, properties, 7);
            }

            Boolean hit15MinTotal = PyzeCore.getPrefs(getContext()).getBoolean("u15m", false);
            Boolean hit30MinTotal = PyzeCore.getPrefs(getContext()).getBoolean("u30m", false);
            Boolean hit60MinTotal = PyzeCore.getPrefs(getContext()).getBoolean("u60m", false);

            // Lifetime seconds across sessions; the three one-time flags fire at 900, 1800 and
            // 3600 seconds.
            float aggregateSecondsScreenTime = PyzeCore.getPrefs(getContext()).getFloat("aggregateSecondsScreenTime", 0);

            aggregateSecondsScreenTime += aggregateScreenTime;

            // The lifetime total is saved only while a lifetime threshold is still open.
            // The in-memory time is reset on every call.
            if (!hit15MinTotal || !hit30MinTotal || !hit60MinTotal) {

                // A lifetime total that jumps from 800 to 1900 in one call sets both the 15- and
                // the 30-minute flags at once.
                if (!hit15MinTotal && aggregateSecondsScreenTime >= 900) {

                    properties.put("aggregateUsageExceeds15Min", "1");

                    PyzeCore.getPrefs(getContext()).edit().putBoolean("u15m", true).apply();

                    PyzeLog.debug("15 minutes Hit " + aggregateSecondsScreenTime);
                }

                if (!hit30MinTotal && aggregateSecondsScreenTime >= 1800) {

                    properties.put("aggregateUsageExceeds30Min", "1");

                    PyzeCore.getPrefs(getContext()).edit().putBoolean("u30m", true).apply();

                    PyzeLog.debug("30 minutes Hit " + aggregateSecondsScreenTime);
                }

                if (!hit60MinTotal && aggregateSecondsScreenTime >= 3600) {

                    properties.put("aggregateUsageExceeds60Min", "1");

                    PyzeCore.getPrefs(getContext()).edit().putBoolean("u60m", true).apply();

                    PyzeLog.debug("60 minutes Hit " + aggregateSecondsScreenTime);
                }

                PyzeCore.getPrefs(getContext()).edit()
                        .putFloat("aggregateSecondsScreenTime", aggregateSecondsScreenTime)
                        .apply();
            }
            // Reset even when nothing was saved, so each second of screen time is counted at most
            // once.
            aggregateScreenTime = 0;

            final TraitsPayload traitsPayload = TraitsPayload.getInstance(getContext());
            // No new flags, so no post.
            if (properties.length() == 0) {
                return;
            }
            JSONObject jsonObject = traitsPayload.toJson(getContext());
            jsonObject.put("properties", properties);
            PyzePost.post(getContext(), "t", jsonObject, new PyzePost.PostCallback() {

                @Override
                public void onResponse(PyzeResponse response) {
                    if (response != null && !response.hasError()) {
                        long currTime = System.currentTimeMillis();
                        getPrefs(getContext()).edit().putLong("t-msSince1970", currTime).apply();
                        if (response.getStatusCode() > 0) {
                            PyzeLog.debug("Activation data sent to server with status code: " + response.getStatusCode());
                        }
                    } else {
                        PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                    }
                }
            }, false);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Enables logging at the given level; in dev mode it also prints an Ascii-85 token built from
     * the app key and device uuid so this device can be picked out.
     */
    public static void logStartup(String logLevel) {
        PyzeLog.setEnabled(true);
        PyzeLog.setLevel(logLevel);
        if (DeviceUtils.isDevMode(getContext())) {
            PyzeLog.info("\n####");
            PyzeLog.info("Copy and paste the following Ascii-85 token to reach out to this specific device from \"app profile\" for your app under \"Developer\" section. \nLearn more at http://ascii85.sdk.example\n");
            PyzeLog.info(AsciiEncoder.encode(DeviceUtils.getAppKey(getContext()), DeviceUtils.getUuid(getContext()), "ASCII-85"));
            PyzeLog.info("\n####");
        }
    }


    /**
     *
     * @param pyzeInAppType Type of in-app message that needs to be displayed. The supported types are
     *                   {@link Constants.PyzeInAppMessageType}
     * @param customMessage Custom data object containing all variables from {@link CustomMessage}
     * @param activity Activity
     * @param actionListener Interface that will be invoked once user selects any action on the In-App
     *                       message.
     */

    public static void showInAppMessage(Constants.PyzeInAppMessageType pyzeInAppType, final CustomMessage customMessage,
                                        final Activity activity, InAppDialogFragment.ActionListener actionListener) throws PyzeException {

        // Before readiness, only the latest request is kept; sendFirstLaunch's success callback
        // replays it.
        if(!sdkReady){
            pendingMessageType = pyzeInAppType;
            pendingMessage = customMessage;
            pendingActivity = activity;
            pendingListener = actionListener;
            return;
        }

        // Readiness does not guarantee an Application, so the context is checked as well.
        if(getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is" +
                    " invoked first.");
        }

        if(activity == null) {
            throw new PyzeException(2000, "Cannot display In-App notification. Activity is null.");
        }

        // Fetches message metadata for the requested type; the callback adds a dialog only when
        // the list is non-empty.
        fetchInAppMessages(pyzeInAppType, new PyzeInAppMessagesManager.MetadataCallback() {
            @Override
            public void onMetadata(MetadataList metaDataList) {
                if(metaDataList != null && metaDataList.size() > 0) {

                    InAppDialogFragment fragment = new InAppDialogFragment();
                    Bundle bundle = new Bundle();
                    // The metadata list and the custom message travel to the dialog through its
                    // arguments bundle.
                    bundle.putParcelableArrayList("metadataList", metaDataList);
                    bundle.putSerializable("customMsg", customMessage);
                    fragment.setArguments(bundle);

                    InAppDialogFragment dialogFragment = (InAppDialogFragment) activity.getFragmentManager()
                            .findFragmentByTag("pyze_dialog");
                    // Skips adding when a dialog with the same tag is already attached, so at most
                    // one is shown per activity.
                    if(dialogFragment == null) {
                        activity.getFragmentManager().beginTransaction()
                                .add(fragment, "pyze_dialog")
                                .commitAllowingStateLoss();
                    }
                } else {
                    PyzeLog.debug("No in-app messages to display..!!");
                }
            }
        }) ;

        // Set right after the fetch is started, whether or not a dialog ends up shown;
        // setInAppListener forwards later actions here.
        pendingInAppListener = actionListener;

    }

    /**
     * Routes by type: read messages come from the manager with only a context, while unread and
     * all messages also pass the app key and two device uuids; any other type returns without
     * calling the callback.
     */
    public static void fetchInAppMessages(Constants.PyzeInAppMessageType pyzeInAppType, PyzeInAppMessagesManager.MetadataCallback callback)
            throws PyzeException{

        if(getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is" +
                    " invoked first.");
        }

        // All three identifiers are read before the switch, even for the read type, which does not
        // use them.
        String appKey = DeviceUtils.getAppKey(getContext().getApplicationContext());
        String pyzeCustomerId = DeviceUtils.getUuid(getContext().getApplicationContext());
        String deviceId = DeviceUtils.getUuid2(getContext().getApplicationContext());

        switch (pyzeInAppType) {
            case PyzeInAppTypeRead:
                PyzeInAppMessagesManager.getInstance().getReadMessages(getContext(), callback);
                return;
            case PyzeInAppTypeUnread:
                PyzeInAppMessagesManager.getInstance().fetchUnreadMessages(getContext(), appKey, pyzeCustomerId,
                        deviceId, callback);
                return;
            case PyzeInAppTypeAll:
                PyzeInAppMessagesManager.getInstance().fetchAllMessages(getContext(), appKey, pyzeCustomerId,
                        deviceId, callback);
                return;
            default:
        }

    }

    /**
     * Only messageId is passed on; the campaignId argument is not used here.
     */
    public static void fetchInAppMessagesByTag(String messageId, String campaignId, PyzeInAppMessagesManager.MessageCallback
                                                callback) throws PyzeException{

        if(getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is" +
                    " invoked first.");
        }

        // Lookup is by message id alone through the shared manager instance.
        PyzeInAppMessagesManager.getInstance().getMessageById(getContext(), messageId, callback);
    }

    /**
     * Forwards a user action to the listener kept by showInAppMessage; with no listener yet, the
     * action is dropped.
     */
    public static void setInAppListener(InAppModels.InAppAction action){
        if(pendingInAppListener != null){
            pendingInAppListener.onAction(action);
        }
    }

}
