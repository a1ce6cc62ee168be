// Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which no registry
// serves: hands each GCM intent (registration or message) to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), getGCMIntentServiceClassName(context)));
        context.startService(service);
    }

    /** The service that handles the intents; by default the app's GCMIntentService. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
