// Stand-in for the UXCam session-recording SDK's HttpClient (com.uxcam.http, the SDK's own small HTTP client),
// which no registry serves: makes real HTTP requests with HttpURLConnection, one worker thread for all.
package com.uxcam.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HttpClient {

    static final int TIMEOUT_MILLIS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "UXCam HttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Call newCall(HttpRequest request) {
        return new Call(request, EXECUTOR);
    }
}
