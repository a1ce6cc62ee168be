package com.valravik.android.push.model;

import com.valravik.android.utils.PyzeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message as sent in the FCM data: "mid" and "cid" identify it, "title", "text" and the
 * optional "imageUrl" are shown, "a_type" and "a_info" say what a tap does, and "actions" is a
 * JSON array of buttons, each {"a_type", "a_info", "title"}.
 */
public class NotificationPayload {
    public String messageId;
    public String campaignId;
    public String title;
    public String text;
    public String imageUrl;
    public String clickType;
    public String clickInfo;
    public List<NotificationAction> actions;

    public NotificationPayload(Map<String, String> data) {
        messageId = data.get("mid");
        campaignId = data.get("cid");
        title = data.get("title");
        text = data.get("text");
        imageUrl = data.get("imageUrl");
        clickType = data.get("a_type");
        clickInfo = data.get("a_info");

        String actionsJson = data.get("actions");
        if (actionsJson != null && !actionsJson.isEmpty()) {
            try {
                JSONArray array = new JSONArray(actionsJson);
                actions = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    NotificationAction action = new NotificationAction();
                    action.type = item.optString("a_type");
                    action.info = item.optString("a_info");
                    action.title = item.optString("title");
                    actions.add(action);
                }
            } catch (JSONException e) {
                PyzeLog.debug("Push actions could not be read: " + e.getMessage());
            }
        }
    }
}
