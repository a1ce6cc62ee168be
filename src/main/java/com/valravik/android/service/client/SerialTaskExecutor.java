/*
 * Decides whether each outgoing request runs now or is stored for later. submit starts a request
 * as an AsyncTask when the network is up and fewer than MAX_CONCURRENT tasks are active. Otherwise
 * a non-sync request is saved as a storage entity holding its tag and pretty-printed payload. The
 * static activeCount goes up in runTask and down in deliverResult when the task finishes, both
 * under the class lock. Under low memory, tasks queue on AsyncTask's serial executor instead of
 * the thread pool.
 */
package com.valravik.android.service.client;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.valravik.android.DeviceUtils;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeResponse;
import com.valravik.android.utils.PyzeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialTaskExecutor {
    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 cores allow 4 * 2 + 1 = 9 tasks at once.
     */
    private static final int MAX_CONCURRENT = CORE_COUNT * 2 + 1;
    private static int activeCount = 0;
    private static SerialTaskExecutor instance;

    public static SerialTaskExecutor getInstance() {
        if (null == instance) {
            instance = new SerialTaskExecutor();
        }
        return instance;
    }

    private SerialTaskExecutor() {

    }


    public void submit(PyzeRequest request, final Context context) {
        if (null == request) {
            return;
        }
        final boolean canRunNow = DeviceUtils.isNetworkAvailable(context) && activeCount < MAX_CONCURRENT;
        //if network is available then send the data to server.
        if (canRunNow) {
            runTask(context, request);
        } else {
            // Only non-sync requests are stored. A sync request that cannot run now is neither
            // saved nor sent, and its callback is not called.
            if (!request.isSync()) {
                PyzeStorageEntity fileStorage = new PyzeStorageEntity();
                fileStorage.setName(request.getTag());
                try {
                    // An indent of 2 pretty-prints the payload; if serialization fails the entity
                    // is still saved, without data.
                    fileStorage.setData(request.getPayload().toString(2));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                fileStorage.setTimestamp(System.currentTimeMillis());
                fileStorage.setSequence(PyzePost.OperationType.SAVE.getValue());
                PyzeStorageEntity.saveEntity(context, fileStorage);
            }
            else {
                PyzeLog.debug("SerialTaskExecutor: Duplicate File write avoided.");
            }
        }

    }


    private synchronized void runTask(Context context, PyzeRequest request) {
        if (null != request) {
            // Runs only on Android 3 and above; the serial executor is used when memory is low
            final int osMajorVersion;
            try {
                String release = Build.VERSION.RELEASE;
                int dot = release.indexOf('.');
                // Takes the text before the first dot, so "8.1.0" gives 8 and "10" gives 10. An
                // unparseable release returns without running the request, and it is not stored
                // either.
                osMajorVersion = Integer.parseInt(dot >= 0 ? release.substring(0, dot) : release);
            } catch (NumberFormatException e) {
                return;
            }
            if (osMajorVersion < 3) {
                return;
            }
            // The count rises only once a task is about to start, so the task lowers it again.
            synchronized (SerialTaskExecutor.class) {
                activeCount++;
            }
            if (isLowMemory(context)) {
                // The token string is only passed as the task parameter; runOperation does not
                // read it.
                new ServiceAsyncTask(request).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "ExecuteToken" + activeCount);
            }
            else {
                try {
                    new ServiceAsyncTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ExecuteToken" + activeCount);
                } catch (NoSuchFieldError ignored) {
                    new ServiceAsyncTask(request).execute();
                }
            }
        }
    }

    /**
     * Counts memory as low when the system flags it or free memory is within 5% above the kill
     * threshold. For example, a threshold of 200,000,000 bytes gives 210,000,000, so 205,000,000
     * available counts as low.
     */
    public boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long thresholdInBytes = (long) (memoryInfo.threshold * 1.05);
        if (memoryInfo.lowMemory || thresholdInBytes >= memoryInfo.availMem) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies every request field at construction, so later changes to the request do not reach a
     * task already created.
     */
    public static class ServiceAsyncTask extends AsyncTask<String, Void, PyzeResponse> {
        private Context context;
        private String tag;
        private PyzePost.Callback callback;
        private JSONObject payload;
        private PyzePost.OperationType operation;
        private boolean sync;

        public ServiceAsyncTask(PyzeRequest request) {
            context = request.getContext();
            tag = request.getTag();
            callback = request.getCallback();
            payload = request.getPayload();
            operation = request.getOperation();
            sync = request.isSync();
        }

        @Override
        protected PyzeResponse doInBackground(String... params) {
            return runOperation(params);
        }


        @Override
        protected void onPostExecute(PyzeResponse response) {
            deliverResult(response);
        }


        /**
         * Only SAVE sends anything; any other operation, or a PyzeException, which is logged,
         * yields null, and the callback then receives null.
         */
        protected PyzeResponse runOperation (String... params) {
            PyzeResponse pyzeResponse = null;
            try {
                switch(operation) {
                    case SAVE:
                        RequestSender requestSender = new RequestSender(tag, payload, context, sync);
                        pyzeResponse = requestSender.send();
                        break;
                }
            } catch (PyzeException e) {
                PyzeLog.error("Error-" + e.getMessage(), e);
            }

            return pyzeResponse;
        }


        /**
         * Runs from onPostExecute on the main thread, so the callback runs there too. The count
         * drops only after the callback returns and is never taken below zero.
         */
        protected void deliverResult(PyzeResponse response) {
            super.onPostExecute(response);
            if (null != callback) {
                callback.onResult(response);
            }
            synchronized (SerialTaskExecutor.class) {
                if (activeCount != 0) {
                    --activeCount;
                }
            }
        }

    }
}
