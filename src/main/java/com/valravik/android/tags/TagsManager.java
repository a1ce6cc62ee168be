package com.valravik.android.tags;

import android.os.AsyncTask;

import java.util.HashSet;

public class TagsManager
{
    public static interface TagsCallback
    {
        void onTagsReceived (HashSet<String> tags);
    }

    public static class DownloadTagsAsyncTask extends AsyncTask <TagsCallback, Void, HashSet <String>>
    {
        /**
         * appKey, userId and deviceId are never set in this class, so fetchTags sends
         * whatever they hold, null unless a subclass assigns them.
         */
        private String appKey, userId, deviceId;
        private TagsCallback callback;

        @Override
        protected HashSet <String> doInBackground (TagsCallback... params)
        {
            return fetchTags (params);
        }

        protected HashSet <String> fetchTags (TagsCallback... params)
        {
            // Only the first callback is kept, and an empty execute() call throws here. It is
            // stored on the worker thread and read in deliverResult on the main thread.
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
            // tags may be null when fetching fails or finds nothing; the callback must handle
            // that.
            callback.onTagsReceived (tags);
        }
    }
}
