package com.valravik.android;

/**
 * Data handed from the in-app message dialog to the host app.
 */
public class InAppModels {

    /**
     * The button a user tapped on an in-app message. buttonIndex is 1-based; handled is true when
     * the SDK itself opened the button's deeplink.
     */
    public static class InAppAction {
        public String messageId;
        public String campaignId;
        public String title;
        public String action;
        public int buttonIndex;
        public boolean handled;
    }
}
