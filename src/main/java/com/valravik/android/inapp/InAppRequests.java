/*
 * Fetches in-app messages from the server and reports in-app events and device traits back to it.
 * fetchMessages and sendDeviceInfo each open an HttpURLConnection, write a JSON body and block the
 * calling thread until the status code arrives. fetchMessages then turns the reply's payload list
 * into Message objects carrying template colours, an optional image URL, positional button arrays
 * and a Metadata record. sendDisplayedEvent instead builds an "In-App Displayed" event on the
 * shared EventPayload and hands it to PyzePost, recording the send time in preferences when the
 * reply has no error. Each method gives up quietly, without throwing, when context or network is
 * missing.
 */
package com.valravik.android.inapp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;
import com.valravik.android.inapp.dto.Button;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.TemplateData;
import com.valravik.android.payload.EventPayload;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.PyzeLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppRequests {
    /**
     * Returns null when context is null, there is no network, the status is not 200, the reply is
     * null, "result" is not "OK" or the payload list is empty. Otherwise the array has one slot
     * per payload entry, so a three-entry list with result "OK" gives a Message[3]. If parsing
     * stops partway, the unfilled slots stay null.
     */
    Message[] fetchMessages(Context context, String appKey, String userId, String deviceId) {
        Message[] messages = null;
        if (context == null) {
            return null;
        }

        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                return null;
            }

            HttpURLConnection connection = (HttpURLConnection) (new URL(ServiceUrls.getInAppUrl())).openConnection();
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            JSONObject postData = new JSONObject();
            postData.put("paid", userId);
            postData.put("paid2", deviceId);
            postData.put("pak", appKey);

            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(postData.toString());
            out.flush();
            out.close();

            // getResponseCode sends the written body and blocks until the server answers.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                JSONObject response = DeviceUtils.readJson(inputStream);

                if (response != null) {
                    try {
                        // The payload list is read before "result" is checked, so a reply without
                        // "payloadlist" throws here and null is returned even when result is not
                        // OK.
                        JSONArray jsonArray = response.getJSONArray("payloadlist");

                        String result = response.getString("result");
                        if (TextUtils.equals(result, "OK")) {
                            if (jsonArray.length() > 0) {
                                messages = new Message[jsonArray.length()];
                                for (int idx = 0; idx < jsonArray.length(); idx++) {
                                    Message message = new Message();
                                    JSONObject jsonObject = jsonArray.getJSONObject(idx);
                                    message.title = jsonObject.getString("title");
                                    message.body = jsonObject.getString("msg");
                                    message.templateId = jsonObject.getString("templateId");

                                    // templateData arrives as a JSON string nested inside the
                                    // entry and is parsed on its own; an empty string leaves
                                    // message.templateData unassigned.
                                    String templateData = jsonObject.getString("templateData");
                                    if (!TextUtils.isEmpty(templateData)) {
                                        JSONObject custom = new JSONObject(templateData);
                                        TemplateData templateData1 = new TemplateData();
                                        // titleColor, msgColor and canvas_bgColor are required: a
                                        // missing key throws, ending parsing for this entry and
                                        // every entry after it.
                                        templateData1.titleColor = custom.getString("titleColor");
                                        templateData1.msgColor = custom.getString("msgColor");
                                        templateData1.canvasBackgroundColor = custom
                                                .getString("canvas_bgColor");
                                        PyzeLog.debug(templateData1.titleColor + " "
                                                + templateData1.msgColor);

                                        if (custom.has("imageSourceURL")) {
                                            templateData1.imageUrl = custom.getString("imageSourceURL");
                                            PyzeLog.debug("Image URL found: " + templateData1.imageUrl);
                                        }
                                        if (custom.has("buttons")) {
                                            // The list is created whenever the "buttons" key
                                            // exists, so an empty array still yields an empty,
                                            // non-null list.
                                            templateData1.buttons = new ArrayList<>();
                                            JSONArray buttons = custom.getJSONArray("buttons");
                                            if (buttons.length() > 0) {
                                                for (int i = 0; i < buttons.length(); i++) {
                                                    // Each button is a positional array of title,
                                                    // action, background colour and title colour;
                                                    // elements past index 3 are ignored and shorter
                                                    // arrays leave the later fields unset, so
                                                    // ["OK","open"] sets only title and action. Empty
                                                    // inner arrays add no button.
                                                    JSONArray buttonItem = buttons.getJSONArray(i);
                                                    if (buttonItem.length() > 0) {
                                                        Button button = new Button();
                                                        for (int j = 0; j < buttonItem.length(); j++) {
                                                            if (j == 0) {
                                                                button.title = buttonItem.getString(j);
                                                            } else if (j == 1) {
                                                                button.action = buttonItem.getString(j);
                                                            } else if (j == 2) {
                                                                button.backgroundColor = buttonItem.getString(j);
                                                            } else if (j == 3) {
                                                                button.titleColor = buttonItem.getString(j);
                                                            }
                                                        }
                                                        templateData1.buttons.add(button);
                                                    }
                                                }
                                            }
                                        }
                                        message.templateData = templateData1;
                                    }

                                    // Every fetched message starts unread; the metadata repeats
                                    // the title and carries mid and cid, which later identify the
                                    // message in fetches and events.
                                    Metadata metadata = new Metadata();
                                    metadata.isRead = false;
                                    metadata.title = jsonObject.getString("title");
                                    metadata.mid = jsonObject.getString("mid");
                                    metadata.cid = jsonObject.getString("cid");
                                    message.metadata = metadata;
                                    messages[idx] = message;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // messages parsed so far are still returned
                        PyzeLog.debug("###", "Json parsing error!");
                    }
                } else {
                    PyzeLog.debug("###", "Server responded with empty response!");
                }
            } else {
                PyzeLog.debug("###", "Looks Like server responded with status code! " + status);
            }
        } catch (IOException | JSONException e1) {
            // Connection and request-building failures only print a stack trace; the method still
            // returns whatever messages holds, which is null when the failure came before parsing.
            ThrowableExtension.printStackTrace(e1);
        }
        return messages;
    }

    /**
     * Skips the event when mid is empty or PyzeCore has no context; cid and action are sent
     * exactly as given, null included.
     */
    public static void sendDisplayedEvent(final String mid, String cid, final String action) {
        try {
            final Context context = PyzeCore.getContext();
            if (TextUtils.isEmpty(mid) || context == null) {
                return;
            }
            final JSONObject attrs = new JSONObject();
            attrs.put("mid", DeviceUtils.nullToEmpty(mid));
            attrs.put("cid", cid);
            attrs.put("action", action);
            // Starts from the common event payload and adds the event name and the mid/cid/action
            // attributes on top of it.
            EventPayload payload = EventPayload.getInstance(context, "event");
            JSONObject json = payload.toJson(context);
            json.put("event", "In-App Displayed");
            json.put("attributes", attrs);
            // The reply is handled asynchronously in the callback; this method returns without
            // waiting for it.
            PyzePost.post(context, "n", json, new PyzePost.PostCallback() {
                @Override
                public void onResponse(PyzeResponse response) {
                    if (response == null || response.hasError()) {
                        PyzeLog.error("Some problem occured. Please follow the setup instructions.");
                        return;
                    }
                    // The current epoch milliseconds are stored under "n-msSince1970" only after a
                    // reply without error.
                    PyzeCore.getPrefs(context).edit().putLong("n-msSince1970",
                            System.currentTimeMillis()).apply();
                    if (response.getStatusCode() > 0) {
                        PyzeLog.debug("In App acknowledge success for action: " + action + " status code:" + response.getStatusCode());
                    }

                }
            }, false);
        } catch (JSONException e) {
            // Only JSONException from building the payload is caught here.
            PyzeLog.error("Error while saving device traits", e);
        }
    }

    /**
     * Posts device and app traits to a caller-supplied URL; the response body is never read and
     * only a non-200 status is logged.
     */
    public static void sendDeviceInfo(Context context, String url) {
        if (context == null) {
            return;
        }

        try {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                return;
            }

            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            JSONObject postData = new JSONObject();
            // The passed context is used only for the network check; the app name, version and
            // device id fields come from PyzeCore.getContext().
            postData.put("osVersion", DeviceUtils.getSdkVersion());
            postData.put("osName", DeviceUtils.getOsVersion());
            postData.put("appVersion", DeviceUtils.getVersionName(PyzeCore.getContext()));
            postData.put("appName", DeviceUtils.getAppName(PyzeCore.getContext()));
            postData.put("bundleVersion", DeviceUtils.getVersionCode(PyzeCore.getContext()));
            postData.put("bundle", DeviceUtils.getVersionName(PyzeCore.getContext()));
            postData.put("model", DeviceUtils.nullToEmpty(Build.MODEL));
            postData.put("timestamp", DeviceUtils.getTimeSinceEpoch());
            postData.put("uniqueId", DeviceUtils.getDeviceId(PyzeCore.getContext()));
            postData.put("deviceLocalTime", DeviceUtils.getTimestamp());

            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(postData.toString());
            out.flush();
            out.close();

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // success
            } else {
                PyzeLog.debug("Looks Like server responded with status code! " + status);
            }
            // disconnect is reached only when no exception was thrown above.
            connection.disconnect();
        } catch (IOException | JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
