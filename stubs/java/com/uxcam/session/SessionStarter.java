// Stand-in for the UXCam session-recording SDK's SessionStarter (com.uxcam.session), which no registry serves.
// It takes the session settings from the verification answer and starts the session. The recorder itself
// is a plain stand-in: it captures nothing (no screen or camera is recorded here), counts the session,
// and sends any recordings already stored on the device.
package com.uxcam.session;

import android.content.Context;

import com.uxcam.config.Config;
import com.uxcam.util.DeviceStats;
import com.uxcam.util.Logger;
import com.uxcam.video.VideoUploader;

import org.json.JSONObject;

public class SessionStarter {

    private final JSONObject settings;
    private final Context context;
    private final boolean videoRecord;

    public SessionStarter(JSONObject settings, Context context, boolean videoRecord) {
        this.settings = settings;
        this.context = context;
        this.videoRecord = videoRecord;
    }

    public void start() {
        JSONObject session = settings.optJSONObject("settings");
        Config.videoEnabled = videoRecord && (session == null || session.optBoolean("screen_record", true));
        Config.uploadOnWifi = true;
        Config.uploadOnMobile = session != null && session.optBoolean("g_status", false);
        JSONObject s3 = settings.optJSONObject("s3");
        if (s3 != null) {
            Config.acl = s3.optString("acl", null);
            Config.successActionStatus = s3.optString("success_action_status", null);
            Config.policy = s3.optString("policy", null);
            Config.amzAlgorithm = s3.optString("X-amz-algorithm", null);
            Config.amzCredential = s3.optString("X-amz-credential", null);
            Config.amzDate = s3.optString("X-amz-date", null);
            Config.amzExpires = s3.optString("X-amz-expires", null);
            Config.amzSignature = s3.optString("X-amz-signature", null);
            Config.uploadUrl = s3.optString("url", null);
        }
        new DeviceStats(context).addSessionRecorded();
        Logger.log("SessionStarter", "session started, video " + (Config.videoEnabled ? "on" : "off"));
        new VideoUploader(context).processVideoType("screen");
        new VideoUploader(context).processVideoType("camera");
    }
}
