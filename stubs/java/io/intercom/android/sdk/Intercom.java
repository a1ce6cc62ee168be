// Stand-in for the Intercom SDK's Intercom (io.intercom.android.sdk): the served SDK's dependencies do not
// all resolve. There is no Intercom here: the client keeps what it was given and whether its launcher
// button should show, and shows no launcher.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {

    public enum Visibility { VISIBLE, GONE }

    private static Intercom client;

    private final Application application;
    private final String apiKey;
    private final String appId;
    private Visibility launcherVisibility = Visibility.GONE;

    private Intercom(Application application, String apiKey, String appId) {
        this.application = application;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom(application, apiKey, appId);
        }
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }
}
