package com.pack;

import android.content.Context;

import com.paptap.pt318311.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings of a pack (a shared app that lists several business apps): the title and its colours,
 * the font, and the texts of the slide-up menu's share and contact actions. The constructor sets
 * the defaults; loadBizItems takes the pack's own values from its getPack reply.
 */
public class AppConfig {

    public String packId;

    public AppConfig(String packId, Context context) {
        this.packId = packId;
        ConfigDefaults.shareLabel = context.getString(R.string.market_pack_share);
        ConfigDefaults.rateLabel = context.getString(R.string.market_pack_rate);
        ConfigDefaults.contactLabel = context.getString(R.string.market_pack_contact);
        ConfigDefaults.title = context.getString(R.string.app_name);
        ConfigDefaults.shareTitle = context.getString(R.string.app_name);
        ConfigDefaults.emailSubject = context.getString(R.string.app_name);
    }

    /**
     * Reads the pack's settings from the first row of the getPack reply; a value the row lacks
     * keeps its default.
     */
    public void loadBizItems(ArrayList<HashMap<String, Object>> items, Context context) {
        HashMap<String, Object> pack = items.get(0);
        ConfigDefaults.title = value(pack, "pack_title", ConfigDefaults.title);
        ConfigDefaults.titleColor = value(pack, "pack_title_color", ConfigDefaults.titleColor);
        ConfigDefaults.textColor = value(pack, "pack_text_color", ConfigDefaults.textColor);
        ConfigDefaults.fontName = value(pack, "pack_font", ConfigDefaults.fontName);
        ConfigDefaults.shareTitle = value(pack, "pack_share_title", ConfigDefaults.shareTitle);
        ConfigDefaults.shareText = value(pack, "pack_share_text", ConfigDefaults.shareText);
        ConfigDefaults.emailAddress = value(pack, "pack_email", ConfigDefaults.emailAddress);
        ConfigDefaults.emailSubject = value(pack, "pack_email_subject", ConfigDefaults.emailSubject);
    }

    private static String value(HashMap<String, Object> row, String key, String fallback) {
        Object v = row.get(key);
        return v == null ? fallback : v.toString();
    }

    /**
     * The current pack's settings, read by the pack screens and their grid.
     */
    public static class ConfigDefaults {
        private static String shareLabel = "";
        private static String rateLabel = "";
        private static String contactLabel = "";
        private static String shareTitle = "";
        private static String shareText = "";
        private static String emailAddress = "";
        private static String emailSubject = "";
        private static String fontName = "avantgargotitctregular.ttf";
        private static String title = "";
        private static String titleColor = "#333333";
        private static String textColor = "#333333";

        public static String getShareLabel() { return shareLabel; }

        public static String getRateLabel() { return rateLabel; }

        public static String getContactLabel() { return contactLabel; }

        public static String getShareTitle() { return shareTitle; }

        public static String getShareText() { return shareText; }

        public static String getEmailAddress() { return emailAddress; }

        public static String getEmailSubject() { return emailSubject; }

        public static String getFontName() { return fontName; }

        public static String getTitle() { return title; }

        public static String getTitleColor() { return titleColor; }

        public static String getTextColor() { return textColor; }
    }
}
