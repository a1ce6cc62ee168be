/*
 * Runs TagsFetcher off the main thread and hands the resulting set, or null, back to a
 * caller-supplied callback on the main thread.
 */
package com.valravik.android.tags;

import android.os.AsyncTask;

import java.util.HashSet;

public class TagsManager
{
    public static interface TagsCallback
    {
        void onTagsReceived (HashSet<String> tags);
    }

    /**
     * The callback arrives as the execute argument, not through the constructor. fetchTags stores
     * params[0] on the background thread, and deliverResult reads it after onPostExecute, so
     * execute needs at least one callback and only the first is used.
     */
    public static class DownloadTagsAsyncTask extends AsyncTask <TagsCallback, Void, HashSet <String>>
    {
        /**
         * The app key, user id and device id that fetchTags sends.
         */
        private String appKey, userId, deviceId;
        private TagsCallback callback;

        public DownloadTagsAsyncTask (String appKey, String userId, String deviceId)
        {
            this.appKey = appKey;
            this.userId = userId;
            this.deviceId = deviceId;
        }

        @Override
        protected HashSet <String> doInBackground (TagsCallback... params)
        {
            return fetchTags (params);
        }

        protected HashSet <String> fetchTags (TagsCallback... params)
        {
            callback = params[0];
            return TagsFetcher.fetchTags (appKey, userId, deviceId);
        }

        @Override
        protected void onPostExecute (HashSet <String> tags)
        {
            deliverResult (tags);
        }

        protected void deliverResult (HashSet <String> tags)
        {
            super.onPostExecute (tags);
            // Runs on the main thread; tags is null whenever the fetch failed, so the callback has
            // to handle null.
            callback.onTagsReceived (tags);
        }
    }
}
