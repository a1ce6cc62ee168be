/*
 * Callback that takes a decoded push payload in place of the default notification display.
 */
package com.valravik.android.push;

import com.valravik.android.push.model.NotificationPayload;

public interface NotificationHandler {
    void handle(NotificationPayload notificationPayload);
}
