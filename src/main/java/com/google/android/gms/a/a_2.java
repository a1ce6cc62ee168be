/*
 * Groups int constants into two nested holder classes, each field a public static final int read
 * by name.
 */
package com.google.android.gms.a;

/**
 * Generated resource ID constants for Play Services, in the nested classes drawable and string.
 */
public final class a_2 {
    /**
     * The drawable names follow one pattern: icon or text, dark or light, then focused, normal,
     * normal_background or disabled variants.
     */
    public static final class drawable {
        /**
         * Each value is a compile-time constant, so Java inlines it into any class that reads it;
         * a changed value here reaches those classes only when they are recompiled too.
         */
        public static final int common_full_open_on_phone = 2131231084;
        public static final int common_google_signin_btn_icon_dark = 2131231085;
        public static final int common_google_signin_btn_icon_dark_focused = 2131231086;
        public static final int common_google_signin_btn_icon_dark_normal = 2131231087;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231088;
        public static final int common_google_signin_btn_icon_disabled = 2131231089;
        public static final int common_google_signin_btn_icon_light = 2131231090;
        public static final int common_google_signin_btn_icon_light_focused = 2131231091;
        public static final int common_google_signin_btn_icon_light_normal = 2131231092;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131231093;
        public static final int common_google_signin_btn_text_dark = 2131231094;
        public static final int common_google_signin_btn_text_dark_focused = 2131231095;
        public static final int common_google_signin_btn_text_dark_normal = 2131231096;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131231097;
        public static final int common_google_signin_btn_text_disabled = 2131231098;
        public static final int common_google_signin_btn_text_light = 2131231099;
        public static final int common_google_signin_btn_text_light_focused = 2131231100;
        public static final int common_google_signin_btn_text_light_normal = 2131231101;
        public static final int common_google_signin_btn_text_light_normal_background = 2131231102;
        /**
         * These two values stand far from the run above, so the set is not one contiguous range;
         * callers must use each constant by name rather than by offset.
         */
        public static final int googleg_disabled_color_18 = 2131231417;
        public static final int googleg_standard_color_18 = 2131231418;
    }

    /**
     * Text constants covering enable, install and update prompts, each as button, text or title,
     * plus notification, open-on-phone and sign-in labels.
     */
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755320;
        public static final int common_google_play_services_enable_text = 2131755321;
        public static final int common_google_play_services_enable_title = 2131755322;
        public static final int common_google_play_services_install_button = 2131755323;
        public static final int common_google_play_services_install_text = 2131755324;
        public static final int common_google_play_services_install_title = 2131755325;
        public static final int common_google_play_services_notification_channel_name = 2131755326;
        public static final int common_google_play_services_notification_ticker = 2131755327;
        /**
         * Numbering skips one value between the ticker constant and this one, and no field here
         * holds the skipped value.
         */
        public static final int common_google_play_services_unsupported_text = 2131755329;
        public static final int common_google_play_services_update_button = 2131755330;
        public static final int common_google_play_services_update_text = 2131755331;
        public static final int common_google_play_services_update_title = 2131755332;
        public static final int common_google_play_services_updating_text = 2131755333;
        public static final int common_google_play_services_wear_update_text = 2131755334;
        public static final int common_open_on_phone = 2131755335;
        public static final int common_signin_button_text = 2131755336;
        public static final int common_signin_button_text_long = 2131755337;
    }
}
