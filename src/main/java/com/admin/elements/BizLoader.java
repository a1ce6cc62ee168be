/*
 * Fetches a business's session data from the server and turns server JSON arrays into level and
 * review objects. loadBizSession makes a synchronous API call, saves chosen response fields to
 * preferences, and then parses badge counts on a separate thread. loadBizInfoRemote starts an
 * asynchronous request tagged 72, and onResult saves a subset of the same fields when the response
 * arrives. The three level parsers are layered: each shorter one fills in defaults and delegates
 * to parseBizLevelsFiltered. parseReviews maps each array entry through parseReview.
 */
package com.admin.elements;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.Review;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizLoader implements devTools.ResultListener {
    /**
     * Does nothing when there is no network or when bizId is 2 or lower. callApiWithFilter returns
     * the response as a string, so the caller waits for the request to finish.
     */
    public static void loadBizSession(int bizId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            if (bizId > 2) {
                // The filter string carries the business id and the stored "bbinvitbb" preference.
                // For bizId 15 it reads "bizid=15&invite_clipboard_code=" followed by that stored
                // value.
                String response =
                        new apiClass(PaptapApplication.getAppContext())
                                .callApiWithFilter("user_api",
                                        "initialBizCall",
                                        String.format("bizid=%s&invite_clipboard_code=%s"
                                                , bizId, AppUtils.getPreference("bbinvitbb")));
                if (response != null) {
                    try {
                        // Every read uses getString, so one missing key throws and stops the
                        // remaining saves, while values already saved stay saved. For example, if
                        // "points_balance" is absent, the keys up to biz_theme_live_magic are
                        // stored, but biz_partial_data and the membership discount are not.
                        JSONObject objBizResult = new JSONObject(response);
                        AppUtils.savePreference("biz_x", objBizResult.getString("biz_x"));
                        AppUtils.savePreference("customer_server_id", objBizResult.getString("server_customer_id"));
                        AppUtils.savePreference("biz_theme", objBizResult.getString("biz_theme"));
                        AppUtils.savePreference("biz_theme_live_background", objBizResult.getString("biz_theme_live_background"));
                        AppUtils.savePreference("biz_theme_live_magic", objBizResult.getString("biz_theme_live_magic"));
                        AppUtils.savePreference("points_balance", objBizResult.getString("points_balance"));
                        // Keeps the complete raw response alongside the individual fields
                        // extracted above.
                        AppUtils.savePreference("biz_partial_data", response);
                        BizDataManager.AppSettings.bizInfo.setMembershipDiscount(objBizResult.getString("membership_percent_discount"));

                        // Badge parsing runs on a new thread, so badgeCounts may still hold its
                        // previous value when loadBizSession returns. A missing "cust_data" or
                        // "badges" key only prints a trace inside that thread and leaves
                        // badgeCounts unchanged. Exceptions from that thread never reach the outer
                        // catch.
                        new Thread(() -> {
                            try {
                                JSONObject objClient = objBizResult.getJSONObject("cust_data");
                                BizDataManager.AppSettings.badgeCounts = LoyaltyUtil.jsonToMap(objClient.getJSONObject("badges"));
                            } catch (JSONException ex) {
                                ThrowableExtension.printStackTrace(ex);
                            }
                        }).start();
                    } catch (Exception exception) {
                        ThrowableExtension.printStackTrace(exception);
                    }
                }
            }
        }
    }

    /**
     * Asynchronous variant. The request is tagged with code 72 and uses this instance as listener,
     * so the response is handled by onResult. The URL combines the stored base-URL preference with
     * the business id. Nothing is sent when offline.
     */
    void loadBizInfoRemote(String bizId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            apiClass getBizInfo = new apiClass(72, this, PaptapApplication.getAppContext());
            getBizInfo.execute(new String[]{
                    String.format("%s/api/user_api.php?action=initialBizCall&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), bizId), bizId});
        }
    }

    /**
     * Parses with no header placeholder and no element filter.
     */
    public static ArrayList<PTBizLevelData> parseBizLevels(JSONArray catContentArray) {
        return parseBizLevelsWithHeader(catContentArray, false);
    }

    /**
     * Filter id 0 turns off element filtering, so every parsed entry is kept.
     */
    public static ArrayList<PTBizLevelData> parseBizLevelsWithHeader(JSONArray catContentArray, boolean setHeader) {
        return parseBizLevelsFiltered(catContentArray, setHeader, 0);
    }

    /**
     * Builds one PTBizLevelData per array entry. When setHeader is true, an empty PTBizLevelData
     * sits at index 0 ahead of all parsed items. A positive nElemntId keeps only entries whose
     * md_element equals it. With nElemntId 5 and entries whose md_element is 5, 7 and absent, only
     * the first entry is kept.
     */
    public static ArrayList<PTBizLevelData> parseBizLevelsFiltered(JSONArray catContentArray, boolean setHeader, int nElemntId) {
        ArrayList<PTBizLevelData> catItems = new ArrayList<>();
        if (setHeader) {
            catItems.add(new PTBizLevelData());
        }
        // The try covers the whole loop, so a JSONException on any entry ends parsing and returns
        // what was collected so far, header included. A non-numeric value passed to
        // Integer.parseInt throws NumberFormatException, which this catch does not handle, so it
        // reaches the caller.
        try {
            for (int i = 0; i < catContentArray.length(); i++) {
                JSONObject itemObj = catContentArray.getJSONObject(i);
                PTBizLevelData newItem = new PTBizLevelData();
                // These numeric fields arrive as JSON strings and are converted with
                // Integer.parseInt, so a JSON number in these keys also works through getString.
                newItem.setRowId(Integer.parseInt(itemObj.getString("md_row_id")));
                newItem.setBizId(Integer.parseInt(itemObj.getString("md_biz_id")));
                newItem.setModId(Integer.parseInt(itemObj.getString("md_mod_id")));
                newItem.setLevelNo(Integer.parseInt(itemObj.getString("md_level_no")));
                newItem.setParent(Integer.parseInt(itemObj.getString("md_parent")));
                newItem.setIndex(Integer.parseInt(itemObj.getString("md_index")));
                newItem.setIcon(itemObj.getString("md_icon"));
                newItem.setHeader(itemObj.getString("md_head"));
                newItem.setDesc(itemObj.getString("md_desc"));
                newItem.setLocation(itemObj.getString("md_loc"));
                newItem.setDate(itemObj.getString("md_date"));
                // Unescape backslash-escaped quotes sent by the server
                newItem.setBigInfo(itemObj.getString("md_info").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                // md_info1 to md_info5 and md_country are optional and get the same quote
                // unescaping as md_info. When a key is absent, its setter is not called.
                if (itemObj.has("md_info1")) {
                    newItem.setBigInfo1(itemObj.getString("md_info1").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                if (itemObj.has("md_info2")) {
                    newItem.setBigInfo2(itemObj.getString("md_info2").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                if (itemObj.has("md_info3")) {
                    newItem.setBigInfo3(itemObj.getString("md_info3").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                if (itemObj.has("md_info4")) {
                    newItem.setBigInfo4(itemObj.getString("md_info4").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                if (itemObj.has("md_info5")) {
                    newItem.setBigInfo5(itemObj.getString("md_info5").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                if (itemObj.has("md_country")){
                    newItem.setCountry(itemObj.getString("md_country").replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));
                }
                newItem.setScore(itemObj.getString("md_score"));
                newItem.setPrice(itemObj.getString("md_price"));
                newItem.setChildCount(Integer.parseInt(itemObj.getString("cnt")));
                newItem.setNextViewType(itemObj.getString("md_next_view"));
                newItem.setType(itemObj.getString("md_type"));
                // biz_level_img must be present, but only a JSON object is kept. Any other value,
                // such as an array or a string, is replaced by an empty JSONObject.
                newItem.setSubImages(itemObj.get("biz_level_img") instanceof JSONObject ? (JSONObject) itemObj.get("biz_level_img") : new JSONObject());
                newItem.setBoolFlagOne(Integer.parseInt(itemObj.getString("md_bool1")));
                newItem.setBoolFlagTwo(Integer.parseInt(itemObj.getString("md_bool2")));
                // The first image reuses the md_icon value already set as the icon.
                newItem.setFirstImg(itemObj.getString("md_icon"));
                newItem.setLink(itemObj.getString("md_link"));
                if (itemObj.has("md_element")) {
                    newItem.setElementId(itemObj.getInt("md_element"));
                }
                if (itemObj.has("md_visible_element")) {
                    // Visible only when the value is exactly "1". Values such as "0" or "true"
                    // give false.
                    newItem.setVisible(itemObj.getString("md_visible_element").equals("1"));
                }
                if (itemObj.has("md_content")) {
                    newItem.setContent(itemObj.getInt("md_content"));
                }
                if (itemObj.has("md_photos")) {
                    newItem.setPhotos(itemObj.getInt("md_photos"));
                }
                if (itemObj.has("md_albums")) {
                    newItem.setAlbums(itemObj.getInt("md_albums"));
                }
                if (itemObj.has("md_folders")) {
                    newItem.setFolders(itemObj.getInt("md_folders"));
                }
                if (itemObj.has("md_videos")) {
                    newItem.setVideos(itemObj.getInt("md_videos"));
                }
                if (itemObj.has("currency")) {
                    newItem.setCurrency(itemObj.getString("currency"));
                }
                if (itemObj.has("md_external_type")) {
                    newItem.setExternalType(itemObj.getString("md_external_type"));
                }
                if (itemObj.has("md_external_id")) {
                    newItem.setExternalId(itemObj.getInt("md_external_id"));
                }
                if (itemObj.has("md_external_sub_id")) {
                    newItem.setExternalSubId(itemObj.getInt("md_external_sub_id"));
                }
                if (itemObj.has("md_int1")) {
                    newItem.setInt1(itemObj.getInt("md_int1"));
                }
                if (itemObj.has("md_int2")) {
                    newItem.setInt2(itemObj.getInt("md_int2"));
                }
                if (itemObj.has("md_int3")) {
                    newItem.setInt3(itemObj.getInt("md_int3"));
                }
                if (itemObj.has("md_original_price")) {
                    newItem.setOldPrice(itemObj.getString("md_original_price"));
                }
                if (itemObj.has("md_review_score")) {
                    newItem.setReviewScore(itemObj.getString("md_review_score"));
                }
                // Filtering happens after the item is fully parsed, so a rejected entry can still
                // end the loop with a JSONException. An entry without md_element is dropped
                // whenever a filter id is set.
                if (nElemntId > 0) {
                    if (itemObj.has("md_element")) {
                        if (itemObj.getInt("md_element") == nElemntId){
                            catItems.add(newItem);
                        }
                    }
                } else {
                    catItems.add(newItem);
                }
            }
        } catch (JSONException exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return catItems;
    }

    /**
     * The try sits inside the loop, so an unreadable entry is skipped and the remaining reviews
     * are still parsed.
     */
    public static ArrayList<Review> parseReviews(JSONArray arReviews) {
        ArrayList<Review> reviews = new ArrayList<>();
        for (int i = 0; i < arReviews.length(); i++) {
            try {
                reviews.add(parseReview(arReviews.getJSONObject(i)));
            } catch (JSONException exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
        return reviews;
    }

    /**
     * Every field is optional, and a missing key leaves that Review property at its default. A
     * JSONException partway through returns the review with only the earlier fields filled.
     */
    public static Review parseReview(JSONObject obj) {
        Review review = new Review();
        try {
            if (obj.has("cr_customer_name")) {
                review.setRateNickname(obj.getString("cr_customer_name"));
            }
            if (obj.has("cr_date")) {
                review.setRateDateTime(obj.getString("cr_date"));
            }
            if (obj.has("cr_rating")) {
                review.setRateScore(obj.getString("cr_rating"));
            }
            if (obj.has("cr_text")) {
                review.setRateReviewText(obj.getString("cr_text"));
            }
            if (obj.has("cr_customer_image")) {
                review.setUsrImage(obj.getString("cr_customer_image"));
            }
        } catch (JSONException exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return review;
    }

    @Override
    public void onResult(int code, String ResponseStr) {
        // Only responses tagged 72 are handled. The same six preferences as in loadBizSession are
        // saved here, but not the raw response, the membership discount or the badge counts.
        if (code == 72) {
            try {
                JSONObject objBizResult = new JSONObject(ResponseStr);
                AppUtils.savePreference("biz_x", objBizResult.getString("biz_x"));
                AppUtils.savePreference("customer_server_id", objBizResult.getString("server_customer_id"));
                AppUtils.savePreference("biz_theme", objBizResult.getString("biz_theme"));
                AppUtils.savePreference("biz_theme_live_background", objBizResult.getString("biz_theme_live_background"));
                AppUtils.savePreference("biz_theme_live_magic", objBizResult.getString("biz_theme_live_magic"));
                AppUtils.savePreference("points_balance", objBizResult.getString("points_balance"));
            } catch (Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
    }
}
