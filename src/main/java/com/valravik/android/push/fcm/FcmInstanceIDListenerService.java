/*
 * Receives FCM token refreshes and registers the new token through PyzeCore once a core context
 * exists; before that the token is kept in PyzeCore.pendingRegistrationToken for use after
 * initialization.
 */
package com.valravik.android.push.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valravik.android.PyzeCore;
import com.valravik.android.utils.PyzeLog;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        PyzeLog.debug("FcmInstanceIDListenerService: onTokenRefresh() invoked");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (PyzeCore.getContext() != null) {
            PyzeCore.registerPushToken(refreshedToken);
        } else {
            PyzeLog.debug("Stored the FCM token to use after initialization!");
            PyzeCore.pendingRegistrationToken = refreshedToken;
        }
    }

}
