// Stand-in for Adobe Creative SDK Foundation's AdobeCSDKFoundation (com.adobe.creativesdk.foundation),
// which no registry serves: the one member the app calls. Initializing keeps the application
// context in the SDK's ContextHolder, as the SDK's own UI pieces in the project read it there.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.ui.ContextHolder;

public final class AdobeCSDKFoundation {

    private AdobeCSDKFoundation() {
    }

    public static void initializeCSDKFoundation(Context context) {
        ContextHolder.getInstance().setContext(context);
    }
}
