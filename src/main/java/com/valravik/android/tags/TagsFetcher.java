/*
 * Asks the tags service for the set of tags tied to an app key, user and device, blocking the
 * calling thread for the whole HTTP exchange. fetchTags checks for a context and a network, sends
 * the three ids as a JSON body by PUT, then parses the reply in two stages. The outer object's
 * "tags" value is itself a JSON string, which is parsed again, and its "tags" array goes to
 * TagCollector. Every other outcome yields null rather than an empty set: a missing context, no
 * network, a non-200 status, missing keys, or an IO or JSON exception.
 */
package com.valravik.android.tags;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.text.TextUtils;

import com.valravik.android.DeviceUtils;
import com.valravik.android.PyzeCore;
import com.valravik.android.service.ServiceUrls;
import com.valravik.android.tags.json.TagCollector;
import com.valravik.android.utils.PyzeLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsFetcher
{
    public static HashSet<String> fetchTags (String appKey, String userId, String deviceId)
    {

        try
        {
            // Returns before any connection is opened; the context check comes first because
            // isNetworkAvailable is handed that same context.
            if(PyzeCore.getContext() == null || !DeviceUtils.isNetworkAvailable(PyzeCore.getContext()))
            {
                return null;
            }

            HttpURLConnection tagsUrlConnection = (HttpURLConnection) new
                    URL(ServiceUrls.getTagsUrl()).openConnection();

            tagsUrlConnection.setRequestMethod("PUT");
            tagsUrlConnection.addRequestProperty("Content-Type", "application/json");
            tagsUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            JSONObject parameters = new JSONObject();
            parameters.put("paid", userId);
            parameters.put("paid2", deviceId);
            parameters.put("pak", appKey);
            // setDoOutput must be true before getOutputStream is called, or HttpURLConnection
            // refuses to give a body stream.
            tagsUrlConnection.setDoOutput(true);
            PrintWriter writer = new PrintWriter(tagsUrlConnection.getOutputStream());
            writer.print(parameters.toString());
            writer.flush();
            writer.close();
            // Closing the writer ends the request body; getResponseCode then blocks until the
            // server's status line arrives.
            int responseCode = tagsUrlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
            {
                JSONObject jsonObject =  DeviceUtils.readJson(tagsUrlConnection.getInputStream());
                if(jsonObject != null && jsonObject.has("tags"))
                {
                    // The outer value is a string holding JSON, for example
                    // {"tags":"{\"tags\":[\"a\",\"b\"]}"} yields the set {a, b}.
                    String tags = jsonObject.getString("tags");
                    // An empty string, or an inner object without its own "tags" key, falls
                    // through to the final null without a log line.
                    if(!TextUtils.isEmpty(tags))
                    {
                        JSONObject tagsJson = new JSONObject(tags);
                        if (tagsJson != null && tagsJson.has("tags"))
                        {
                            TagCollector tagCollector = new TagCollector();
                            tagCollector.addTags(tagsJson.getJSONArray("tags"));
                            return tagCollector.getTags();
                        }
                    }

                }
                else
                {
                    PyzeLog.debug("Tags key not found");
                }
            }
            else
            {
                PyzeLog.debug("getTags API: Failed with response code: "+responseCode);
            }
        }
        catch (IOException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        catch (JSONException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
}
