/*
 * Converts loyalty benefit JSON into PTLoyaltyObject instances, stores benefits and loyalty cards
 * in the local tables tbl_benefits and tbl_loyalty through DatabaseHelper, and reads cards back
 * from a cursor. saveLoyalty and readLoyaltyFromCursor use the same column names, so card fields
 * and the is_selected flag round-trip. lo_biz_id and lo_bn_id are written but not read back here.
 * setSelected changes only that flag, which showRewardPopup uses to hide entries. The badge
 * helpers keep the shared BizDataManager.AppSettings.badgeCounts map of string counts in step
 * locally, while zeroBadge and subtractBadge send the matching request to the server without
 * touching the map.
 */
package com.admin.elements;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.PaptapApplication;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyUtil {
    /**
     * Returns null when any required key is missing: recordID, benefit_date, or benefit_type at
     * the top level, or any card field once "data" is present. Callers must check for null.
     * Without "data" only the three benefit fields are set.
     */
    public static PTLoyaltyObject parseLoyaltyObject(JSONObject benefitObj) {
        PTLoyaltyObject obj = null;

        try {
            obj = new PTLoyaltyObject();
            obj.setBenefitId(benefitObj.getString("recordID"));
            obj.setBenefitDate(benefitObj.getString("benefit_date"));
            obj.setBenefitType(benefitObj.getString("benefit_type"));

            if (benefitObj.has("data")) {
                // "data" is read with getString and parsed again. org.json's getString turns a
                // nested object into its JSON text, so this works whether the server sends an
                // object or a string holding JSON.
                JSONObject benefitData = new JSONObject(benefitObj.getString("data"));
                obj.setCardId(benefitData.getString("card_id"));
                obj.setImage(benefitData.getString("image"));
                obj.setHeader(benefitData.getString("header"));
                obj.setDescription(benefitData.getString("description"));
                obj.setProgramType(benefitData.getString("program_type"));
                obj.setStampType(benefitData.getString("stamp_type"));
                obj.setStampNumber(benefitData.getString("stamp_number"));
                obj.setRewardType(benefitData.getString("reward_type"));
                obj.setRewardNumber(benefitData.getString("reward_number"));
                obj.setValidFrom(benefitData.getString("valid_from"));
                obj.setValidTo(benefitData.getString("valid_to"));
                obj.setDisclaimer(benefitData.getString("disclaimer"));
                obj.setCustomerCardId(benefitData.getString("customer_card_id"));
                obj.setStamps(benefitData.getString("stamps"));
                obj.setCustomerCardRedeemed(benefitData.getString("customer_card_redeemed"));
                obj.setCustomerCardCode(benefitData.getString("customer_card_code"));
                // Only the first entry of rewards_list is used. Its reward_type and reward_value
                // overwrite the card-level reward_type and reward_number set above.
                if (benefitData.has("rewards_list")) {
                    JSONArray rewardsList = benefitData.getJSONArray("rewards_list");
                    if (rewardsList.length() > 0) {
                        JSONObject firtsOnw = rewardsList.getJSONObject(0);
                        obj.setRedeemedCode(firtsOnw.getString("redeemed_code"));
                        obj.setTypeItem(firtsOnw.getString("item_type"));
                        obj.setRewardType(firtsOnw.getString("reward_type"));
                        obj.setRewardNumber(firtsOnw.getString("reward_value"));
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    /**
     * Writes one row per benefit. "insert or replace" replaces any existing row that clashes on a
     * unique key instead of failing. If any of the four keys is missing, the JSONException is
     * caught and nothing is written.
     */
    public static void insertBenefit(JSONObject json) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String sqlInsertBenefit;
        try {
            sqlInsertBenefit = String.format("insert or replace into tbl_benefits (bn_id, bn_biz_id, bn_type, bn_date) values (%s,%s,%s,%s)",
                    sqlLiteral(json.getString("recordID")),
                    sqlLiteral(json.getString("benefit_bizID")),
                    sqlLiteral(json.getString("benefit_type")),
                    sqlLiteral(json.getString("benefit_date")));
            db.executeSql(sqlInsertBenefit);
        } catch (JSONException e) {

        }
    }

    /**
     * Requests "<base>/api/get_personal_zone.php?bizid=<bizId>" with the text from
     * AppUtils.buildQueryString appended straight after the biz id. No separator is added here.
     * The result goes to listener, tagged with requestID, and the biz id is passed to apiClass
     * again as a second argument.
     */
    public static void fetchPersonalZone(devTools.ResultListener listener, HashMap<String, String> requestQueryParams, int requestID) {
        new apiClass(requestID, listener, PaptapApplication.getAppContext()).execute(String.format("%s/api/get_personal_zone.php?bizid=%s%s",
                AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()),
                BizDataManager.AppSettings.bizInfo.getBizId(),
                AppUtils.buildQueryString(requestQueryParams)),
                BizDataManager.AppSettings.bizInfo.getBizId());
    }

    /**
     * The 21 column names and the 21 values must stay in the same order, since they are matched
     * only by position in the format string. The biz id comes from the current global settings,
     * not from the object. is_selected is written as the quoted text '1' or '0'.
     */
    public static void saveLoyalty(PTLoyaltyObject obj) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String sql = String.format(
                "insert or replace into tbl_loyalty (lo_card_id, lo_biz_id," +
                        "lo_image, lo_header, lo_description, lo_program_type, lo_stamp_type, lo_stamp_number, " +
                        "lo_reward_type, lo_reward_number, lo_valid_from, lo_valid_to, lo_disclaimer, " +
                        "lo_customer_card_id, lo_stamps," +
                        "lo_bn_id," +
                        "lo_customer_card_redeemed," +
                        "lo_customer_card_code," +
                        "redeemed_code," +
                        "type_item," +
                        "is_selected" +
                        ") " +
                        "values (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                sqlLiteral(obj.getCardId()), sqlLiteral(BizDataManager.AppSettings.bizInfo.getBizId()), sqlLiteral(obj.getImage()),
                sqlLiteral(obj.getHeader()), sqlLiteral(obj.getDescription()),
                sqlLiteral(obj.getProgramType()),
                sqlLiteral(obj.getStampType()), sqlLiteral(obj.getStampNumber()),
                sqlLiteral(obj.getRewardType()), sqlLiteral(obj.getRewardNumber()), sqlLiteral(obj.getValidFrom()),
                sqlLiteral(obj.getValidTo()), sqlLiteral(obj.getDisclaimer()),
                sqlLiteral(obj.getCustomerCardId()), sqlLiteral(obj.getStamps())
                , sqlLiteral(obj.getBenefitId()),
                sqlLiteral(obj.getCustomerCardRedeemed()),
                sqlLiteral(obj.getCustomerCardCode()),
                sqlLiteral(obj.getRedeemedCode()),
                sqlLiteral(obj.getTypeItem()),
                sqlLiteral(String.valueOf(obj.isSelected() ? 1 : 0))
        );
        db.executeSql(sql);
    }

    /**
     * Reads the row the cursor is currently on. The caller must move the cursor to a row first and
     * close it afterwards. Benefit id, date and type are not restored.
     */
    public static PTLoyaltyObject readLoyaltyFromCursor(Cursor cursor) {
        PTLoyaltyObject newObj = new PTLoyaltyObject();
        newObj.setCardId(cursor.getString(cursor.getColumnIndex("lo_card_id")));
        newObj.setImage(cursor.getString(cursor.getColumnIndex("lo_image")));
        newObj.setHeader(cursor.getString(cursor.getColumnIndex("lo_header")));
        newObj.setDescription(cursor.getString(cursor.getColumnIndex("lo_description")));
        newObj.setProgramType(cursor.getString(cursor.getColumnIndex("lo_program_type")));
        newObj.setStampType(cursor.getString(cursor.getColumnIndex("lo_stamp_type")));
        newObj.setStampNumber(cursor.getString(cursor.getColumnIndex("lo_stamp_number")));
        newObj.setRewardType(cursor.getString(cursor.getColumnIndex("lo_reward_type")));
        newObj.setRewardNumber(cursor.getString(cursor.getColumnIndex("lo_reward_number")));
        newObj.setValidFrom(cursor.getString(cursor.getColumnIndex("lo_valid_from")));
        newObj.setValidTo(cursor.getString(cursor.getColumnIndex("lo_valid_to")));
        newObj.setDisclaimer(cursor.getString(cursor.getColumnIndex("lo_disclaimer")));
        newObj.setCustomerCardId(cursor.getString(cursor.getColumnIndex("lo_customer_card_id")));
        newObj.setStamps(cursor.getString(cursor.getColumnIndex("lo_stamps")));
        newObj.setCustomerCardRedeemed(cursor.getString(cursor.getColumnIndex("lo_customer_card_redeemed")));
        newObj.setCustomerCardCode(cursor.getString(cursor.getColumnIndex("lo_customer_card_code")));
        newObj.setRedeemedCode(cursor.getString(cursor.getColumnIndex("redeemed_code")));
        newObj.setTypeItem(cursor.getString(cursor.getColumnIndex("type_item")));
        // Only a stored 1 counts as selected. Anything else, including 0, is false.
        newObj.setSelected(cursor.getInt(cursor.getColumnIndex("is_selected")) == 1);
        return newObj;

    }

    /**
     * Updates every row with this card id, whatever its lo_biz_id.
     */
    public static void setSelected(String cardId, boolean selected) {
        String sql = String.format("UPDATE tbl_loyalty set is_selected = %d WHERE lo_card_id=%s" ,
                selected? 1:0,
                sqlLiteral(cardId));
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        db.executeSql(sql);
    }

    /**
     * Quotes a value for direct use in SQL. sqlEscapeString wraps it in single quotes and doubles
     * inner quotes, so it's becomes 'it''s'. A null value becomes the text "null" through
     * String.valueOf and is stored as 'null', not as SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Copies every key with its value turned into a string. Any exception ends the loop and
     * returns the pairs collected so far. A null json gives an empty map.
     */
    public static HashMap<String,String> jsonToMap(JSONObject json) {
        HashMap<String,String> map = new HashMap<>();
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception ex) {}

        return map;
    }

    /**
     * Sums every badge count except "chat", for example {chat: 3, news: 2, orders: 1} gives 3.
     * Returns 0 when the map is null. Every value must be an integer string, because
     * Integer.valueOf throws on anything else and nothing here catches it.
     */
    public static int totalBadges() {
        int total = 0;

        if (BizDataManager.AppSettings.badgeCounts != null) {
            for (String key : BizDataManager.AppSettings.badgeCounts.keySet()) {
                if (!key.equals("chat")) {
                    total += Integer.valueOf(BizDataManager.AppSettings.badgeCounts.get(key));
                }
            }
        }

        return total;
    }

    /**
     * Only sends a zeroCustomerBadge request for the badge and business. The local count is
     * unchanged, and with a null listener no result comes back to the caller.
     */
    public static void zeroBadge(String badge) {
        apiClass apiClass = new apiClass(637, null, PaptapApplication.getAppContext());
        apiClass.execute(
                String.format("%s/api/user_api.php?action=zeroCustomerBadge&badge=%s&bizid=%s",
                        AppUtils.getPreference("paptapUrl"), badge, BizDataManager.AppSettings.bizInfo.getBizId()),
                BizDataManager.AppSettings.bizInfo.getBizId());
    }

    /**
     * Local-only increment, for example "2" becomes "3". If the badge is missing, its value is not
     * numeric, or the map is null, the exception is caught and nothing changes.
     */
    public static void incrementBadge(String badge) {
        try {
            int countBadge = Integer.valueOf(BizDataManager.AppSettings.badgeCounts.get(badge));

            countBadge++;

            BizDataManager.AppSettings.badgeCounts.remove(badge);
            BizDataManager.AppSettings.badgeCounts.put(badge, String.valueOf(countBadge));
        } catch (Exception ex) {}
    }

    /**
     * Server request only, like zeroBadge but with the subtractBadge action. decrementBadge is the
     * separate local counterpart.
     */
    public static void subtractBadge(String badge) {
        apiClass apiClass = new apiClass(637, null, PaptapApplication.getAppContext());
        apiClass.execute(
                String.format("%s/api/user_api.php?action=subtractBadge&badge=%s&bizid=%s",
                        AppUtils.getPreference("paptapUrl"), badge, BizDataManager.AppSettings.bizInfo.getBizId()),
                BizDataManager.AppSettings.bizInfo.getBizId());
    }

    /**
     * Local-only decrement that stops at zero, so "0" becomes -1 and is then clamped back to "0".
     * A missing or non-numeric badge leaves the map unchanged.
     */
    public static void decrementBadge(String badge) {
        try {
            int countBadge = Integer.valueOf(BizDataManager.AppSettings.badgeCounts.get(badge));

            countBadge--;

            if (countBadge < 0) {
                countBadge = 0;
            }

            BizDataManager.AppSettings.badgeCounts.remove(badge);
            BizDataManager.AppSettings.badgeCounts.put(badge, String.valueOf(countBadge));
        } catch (Exception ex) {}
    }
}
