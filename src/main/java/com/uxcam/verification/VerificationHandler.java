/*
 * Verifies an application key with a server and applies the JSON settings it returns. verifyAppKey
 * posts device and app details as a form, but only while the network is connected. On a 200 reply
 * it parses the body and posts handleVerificationResponse to the main looper. Network failures,
 * other status codes and invalid JSON call UxCamManager's onVerificationFinished directly instead.
 * loadDefaultSettings sends a built-in JSON string through the same handler without any request.
 * The handler either stores the result in SessionPrefs and starts a SessionStarter, or reports the
 * failure to the registered VerificationListeners.
 */
package com.uxcam.verification;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uxcam.UxCamManager;
import com.uxcam.listener.VerificationListener;
import com.uxcam.config.SessionPrefs;
import com.uxcam.http.Callback;
import com.uxcam.http.FormBody;
import com.uxcam.http.HttpClient;
import com.uxcam.http.HttpRequest;
import com.uxcam.http.Response;
import com.uxcam.session.SessionStarter;
import com.uxcam.util.AppInfo;
import com.uxcam.util.DeviceStats;
import com.uxcam.util.DeviceUtils;
import com.uxcam.util.Logger;
import com.uxcam.util.NetworkUtils;
import com.paptap.pt318311.R;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationHandler {


    private static String logTag = "a";
    /**
     * Used for SessionPrefs, the connectivity check, device details and the server URL resource;
     * it is held for the handler's lifetime.
     */
    private Context context;

    public VerificationHandler(Context context) {
        this.context = context;
    }

    /**
     * Verification is marked finished first, so the manager sees it as finished even when a later
     * step throws. When the manager then reports state 2, the method returns without storing
     * settings or notifying anyone.
     */
    private void handleVerificationResponse(JSONObject response) {
        UxCamManager.getInstance().onVerificationFinished();
        if (UxCamManager.getInstance().getVerificationState() == 2) {
            return;
        }
        new StringBuilder("Verification success, settings received is : ").append(response.toString());
        Logger.log(logTag, "VERIFICATION SUCCESS, settings received is : " + response.toString());
        boolean verifyStatus;
        String appDeviceId;
        String userId;
        try {
            // A missing or non-boolean verify_status throws JSONException, which the catch-all
            // below swallows, so neither preferences nor listeners are touched.
            verifyStatus = response.getBoolean("verify_status");
            if (verifyStatus) {
                // All fields are read before any preference is written, so a missing app_device_id
                // or video_record leaves SessionPrefs unchanged.
                appDeviceId = response.getString("app_device_id");
                if (response.has("user_id"))
                    userId = response.getString("user_id");
                else
                    userId = null;
                boolean videoRecordEnabled = response.getBoolean("video_record");
                SessionPrefs preferences = new SessionPrefs(context);
                preferences.setVerified(verifyStatus);
                preferences.setAppDeviceId(appDeviceId);
                // A random id from 0 to 9999 is stored first and replaced when the response
                // carries user_id; without that key the stored id stays, for example, "4821".
                preferences.setUserId("" + new Random().nextInt(10000));
                if (userId != null) {
                    preferences.setUserId(userId);
                }
                // SessionStarter receives the whole response, including any nested settings, plus
                // the video_record flag.
                new SessionStarter(response, context, videoRecordEnabled).start();
            } else {
                String errorMsg;
                // Listeners get the server's "log" text when present, otherwise a fixed message.
                if (response.has("log")) {
                    errorMsg = response.getString("log");
                } else {
                    errorMsg = "Verification failed";
                }
                Log.i("RecSDK", "RecSDK 2.5.7 : Application Key verification failed. Error : " + errorMsg);
                // The manager is told of the failure before each listener receives the same
                // message.
                UxCamManager.getInstance().onVerificationFailed();
                for (VerificationListener verificationListener : UxCamManager.getInstance().getVerificationListeners()) {
                    verificationListener.onVerificationFailed(errorMsg);
                }
            }
        }catch (Exception io){
            new StringBuilder().append(io);
            return;
        }
    }



    /**
     * Applies built-in default settings without contacting the server.
     */
    public final void loadDefaultSettings() {
        // verify_status and video_record are true and there is no user_id key, so this takes the
        // success branch and keeps the random user id.
        String defaultSettings = "{\"appName_icon\":true,\"verify_status\":true,\"video_record\":true,\"settings\":{\"session_percentage_to_record\":100,\"camera_record\":false,\"cc_message\":\"Would like to record your camera video?\",\"screen_record\":true,\"sessions_per_user\":\"all\",\"wifi_status\":false,\"screen_quality\":2,\"url\":null,\"g_status\":true,\"camera_quality\":\"low\",\"g_data_size\":10,\"wifi_data_size\":0},\"domain\":\"short.recsdk.example\",\"app_id\":\"YOUR_APP_ID\",\"app_device_id\":\"ExampleBrowser\",\"s3\":{\"X-amz-signature\":\"YOUR_AMZ_SIGNATURE\",\"X-amz-date\":\"20150603T092842Z\",\"acl\":\"private\",\"X-amz-algorithm\":\"AWS4-HMAC-SHA256\",\"success_action_status\":200,\"policy\":\"YOUR_S3_POLICY\",\"url\":\"https:\\/\\/s3-eu-west-1.amazonaws.com\\/data.recsdk.example\\/\",\"X-amz-expires\":\"86400\",\"X-amz-credential\":\"YOUR_AWS_ACCESS_KEY_ID\\/20150603\\/eu-west-1\\/s3\\/aws4_request\"}}";

        try {
            // Runs synchronously on the caller's thread, unlike the server path, which posts the
            // handler to the main looper.
            handleVerificationResponse(new JSONObject(defaultSettings));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Verify the app Key
     */
    public final void verifyAppKey(String appKey) {
        try {
            // When offline nothing is sent and this method never calls onVerificationFinished.
            if (NetworkUtils.isConnected(context)) {

                String deviceId = DeviceUtils.getDeviceId(context);
                String deviceOSVersion = android.os.Build.VERSION.RELEASE;
                String deviceModel = android.os.Build.MODEL;
                // The count is sent as a decimal string; for example, 3 becomes "3".
                int sessionsRecordedOnDevice =  new DeviceStats(context).getSessionsRecordedCount();
                final HttpClient okHttpClient = new HttpClient();
                FormBody body = new FormBody.Builder()
                        .add("app_key", appKey)
                        .add("buildIdentifier", AppInfo.getBuildIdentifier(context))
                        .add("device_id", deviceId)
                        .add("device_os", deviceOSVersion)
                        .add("device_type", DeviceUtils.getDeviceType(context))
                        .add("device_model_name", deviceModel)
                        .add("app_version", AppInfo.getAppVersion(context))
                        .add("sdk_version", "2.5.7")
                        .add("sdk_version_number", "47")
                        .add("sessions_recorded_on_device",Integer.toString(sessionsRecordedOnDevice))
                        .build();

                // The endpoint is the resource value followed directly by "verifyapp", with no
                // separator added.
                HttpRequest httpRequest = new HttpRequest.Builder().url(context.getString(R.string.uxcam_server_url) + "verifyapp")
                        .post(body)
                        .build();

                // enqueue returns at once, and the outcome arrives later through one of these
                // callbacks.
                okHttpClient.newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        // A network failure builds a message and marks verification finished.
                        new StringBuilder("onFailure ").append(e.getMessage());
                        UxCamManager.getInstance().onVerificationFinished();
                    }

                    @Override
                    public void onResponse(Response response) throws EOFException, InterruptedIOException {
                        // Both checks must pass, so a successful code other than 200, such as 204,
                        // still takes the else branch.
                        if (response.isSuccessful() && 200 == response.code()) {
                                try {
                                    // The body is read and parsed here, and only the handler call
                                    // moves to the main thread.
                                    String resultData = response.body().string();
                                    final JSONObject object = new JSONObject(resultData);
                                    // Settings, SessionStarter and listeners therefore run on the
                                    // main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleVerificationResponse(object);
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A body that is not valid JSON calls
                                    // onVerificationFinished, like the non-200 branch.
                                    ThrowableExtension.printStackTrace(e);
                                    UxCamManager.getInstance().onVerificationFinished();
                                }
                        } else {
                            UxCamManager.getInstance().onVerificationFinished();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors while building the request are logged and not rethrown, and
            // onVerificationFinished is not called for them.
            Logger.logException("VerificationHandler", e);
        }
    }
}
