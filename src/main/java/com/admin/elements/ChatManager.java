/*
 * Keeps a business–customer chat in the local tbl_Chat table and syncs it with the server.
 * sendMessageToServer reads the highest stored message id and posts it with the new message.
 * onResult then stores the returned rows through saveChatMessages and insertChatMessage, and
 * notifies the optional ResultCallback. queryChatHistory reads the newest rows back in time order
 * and clears their unread flag. The static chatCount and lastMessageId are shared by all callers
 * and overwritten by history loads and id lookups. The bizId field carries the business id from a
 * send to its result.
 */
package com.admin.elements;

import app.device.DeviceInfo;
import android.database.Cursor;

import com.biz.dataManagement.PTDisplayItem;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatManager implements devTools.ResultListener{
    /**
     * Tags chat requests so onResult ignores responses with other codes. It is static and shared
     * by every instance.
     */
    static int requestCode = 16;
    /**
     * Set only by the two-argument constructor. With the no-argument constructor it stays null,
     * and onResult sends no notification.
     */
    private ResultCallback callback;
    private int callbackCode;
    public static int defaultLimit = 20;
    public static int chatCount = 0;
    /**
     * Updated by fetchLastMessageId only when bSaveId is true.
     */
    public static String lastMessageId = "0";
    /**
     * Set by each sendMessageToServer call and read in onResult, which stores the rows under
     * whatever id the latest send left here.
     */
    private String bizId = "0";

    public interface ResultCallback {
        void onResult(int requestCode, Object object);
    }

    public ChatManager() { }

    public ChatManager(int requestCode, ResultCallback callback) {
        this.callback = callback;
        callbackCode = requestCode;
    }

    public static String getLastMessageId(String nBizId, String nCustomerId){
        return fetchLastMessageId(nBizId, nCustomerId, true);
    }

    /**
     * Returns max(msg_id) for the business–customer pair as text. A null or empty result, meaning
     * no stored messages, becomes "0".
     */
    public static String fetchLastMessageId(String nBizId, String nCustomerId, boolean bSaveId){
        String queryMax = String.format("select max(msg_id) from tbl_Chat where msg_biz_id = %s and msg_cust_id='%s'", nBizId, nCustomerId);
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String leastMessageId = helper.queryString(queryMax);
        if (AppUtils.isEmptyOrNull(leastMessageId)){
            leastMessageId = "0";
        }
        if (bSaveId) {
            lastMessageId = leastMessageId;
        }
        return leastMessageId;
    }

    public static ArrayList<PTDisplayItem> loadChatHistory(String nBizId, String nCustomerId) {
        return queryChatHistory(nBizId, nCustomerId, defaultLimit);
    }

    /**
     * chatCount gets the pair's total message count before any limit. The inner query picks the
     * newest nLimit rows by msg_time, and the outer one re-sorts them oldest first. With 50 stored
     * messages and a limit of 20, chatCount is 50 and the 20 latest are returned in time order.
     * Afterwards every message of the pair is marked read, not only those returned. No update runs
     * when there are no rows.
     */
    public static ArrayList<PTDisplayItem> queryChatHistory(String nBizId, String nCustomerId, int nLimit) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<PTDisplayItem> chatContent = new ArrayList<>();
        String countQuery = String.format("select count(msg_id) from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s'", nBizId, nCustomerId);
        chatCount = helper.queryInt(countQuery);
        String query = String.format("select * from (select * from tbl_Chat where msg_biz_id=%s and msg_cust_id = '%s' order by msg_time desc limit %s) order by msg_time", nBizId, nCustomerId, nLimit);
        Cursor resultSet = helper.rawQuery(query);
        if (resultSet.getCount() > 0) {
            resultSet.moveToFirst();
            do {
                PTDisplayItem chatItem = new PTDisplayItem();
                // The same customer picture is looked up again on every row.
                String s3Link = CustomerService.getCustomerPic(nBizId, nCustomerId);
                // PTDisplayItem fields are reused for chat data: sort order is the message id,
                // code is the text, name is msg_sent, description is the time, enabled is the
                // unread flag, start date is the customer id and end date is the picture link.
                chatItem.setSortOrder(Integer.parseInt(resultSet.getString(resultSet.getColumnIndex("msg_id"))));
                chatItem.setCode(resultSet.getString(resultSet.getColumnIndex("msg_text")));
                chatItem.setName(resultSet.getString(resultSet.getColumnIndex("msg_sent")));
                chatItem.setDescription(resultSet.getString(resultSet.getColumnIndex("msg_time")));
                chatItem.setEnabled(resultSet.getString(resultSet.getColumnIndex("msg_new")).equals("1"));
                chatItem.setStartDate(resultSet.getString(resultSet.getColumnIndex("msg_cust_id")));
                chatItem.setEndDate(s3Link);
                chatContent.add(chatItem);
            } while (resultSet.moveToNext());
            String updQuery = String.format("update tbl_Chat set msg_new=0 where msg_biz_id=%s and msg_cust_id = '%s'", nBizId, nCustomerId);
            helper.execute(updQuery);
        }
        resultSet.close();
        return chatContent;
    }

    /**
     * Placeholder with sort order -99 and name "0". It has no text, time or picture link.
     */
    public static PTDisplayItem createEmptyMessage(String customerId){
        PTDisplayItem emptyItem = new PTDisplayItem();
        emptyItem.setSortOrder(-99);
        emptyItem.setCode("");
        emptyItem.setName("0");
        emptyItem.setDescription("");
        emptyItem.setEnabled(false);
        emptyItem.setStartDate(customerId);
        return emptyItem;
    }

    /**
     * Each message has its own try, so an unreadable entry is skipped silently and the rest are
     * saved. Single quotes are doubled so the values fit inside the quoted SQL literals used by
     * insertChatMessage. cust_pic is not escaped, and insertChatMessage does not write it.
     */
    public static void saveChatMessages(String nBizId, JSONArray chatMessages) {
        for (int i = 0; i < chatMessages.length(); i++) {
            try {
                JSONObject liChatItem = chatMessages.getJSONObject(i);
                PTDisplayItem currItem = new PTDisplayItem();
                currItem.setSortOrder(Integer.parseInt(liChatItem.getString("ch_id")));
                currItem.setDescription(liChatItem.getString("ch_time").replace("'", "''"));
                currItem.setCode(liChatItem.getString("ch_message").replace("'", "''"));
                currItem.setName(liChatItem.getString("ch_dir").replace("'", "''"));
                currItem.setStartDate(liChatItem.getString("cust_id").replace("'", "''"));
                currItem.setEndDate(liChatItem.getString("cust_pic"));

                insertChatMessage(nBizId, currItem);
            } catch (Exception ignored){ }
        }
    }

    /**
     * Expects text fields whose quotes are already doubled, as saveChatMessages prepares them. The
     * sort order is written as msg_id, and msg_new is not in the column list.
     */
    public static void insertChatMessage(String nBizId, PTDisplayItem message) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String insertQuery = String.format("insert or replace into tbl_Chat (msg_id,msg_biz_id,msg_cust_id,msg_text,msg_sent,msg_time) values (%s,%s,'%s','%s','%s','%s')",
                message.getSortOrder(), nBizId, message.getStartDate(), message.getCode(), message.getName(), message.getDescription());
        helper.execute(insertQuery);
    }

    /**
     * The timestamp is the current time in UTC, formatted as "yyyy-MM-dd HH:mm:ss". Unlike history
     * items, the start date holds the business id and the end date holds the customer id. The sort
     * order is 0.
     */
    public static PTDisplayItem createOutgoingMessage(String message, String bizid, String sender, String customerId){
        String sentDate = "", format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        sentDate = String.format("%s",formatter.format(new Date()));
        PTDisplayItem newItem = new PTDisplayItem();
        newItem.setSortOrder(0);
        newItem.setCode(message);
        newItem.setName(sender);
        newItem.setDescription(sentDate);
        newItem.setEnabled(false);
        newItem.setStartDate(bizid);
        newItem.setEndDate(customerId);
        return newItem;
    }

    /**
     * Passes true for bCreateNew, so the last id is also stored in the static lastMessageId.
     * fromChat becomes the from_chat flag.
     */
    public void sendMessage(String nBizTarget, String nCustomerId, String message, boolean fromChat) {
        sendMessageToServer(nBizTarget, nCustomerId, message, true, fromChat);
    }

    public void sendMessageToServer(String nBizTarget, String nCustomerId, String msgSent, boolean bCreateNew, boolean bFormat) {
        // bCreateNew only decides whether the static lastMessageId is updated. The id is always
        // sent.
        String lastMessageId = fetchLastMessageId(nBizTarget, nCustomerId, bCreateNew);
        // Direction is "1" when the current user owns the target business, otherwise "0".
        String viewType = BizDataHelper.isOwner(nBizTarget)? "1":"0",
                query = "";
        // Stored before the network check, so an offline call still replaces the id that onResult
        // would use.
        bizId = nBizTarget;
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                JSONObject js = new JSONObject();
                js.put("bizid", nBizTarget);
                js.put("custid", nCustomerId);
                js.put("lastid", lastMessageId);
                js.put("message", msgSent);
                js.put("direction", viewType);
                if (bFormat) {
                    js.put("from_chat", 1);
                }
                // Any exception while building or starting the request is dropped without a trace.
                // In that case, as when offline, no request is made and the callback is never
                // called.
                query = DeviceInfo.toQueryString(js, true);
                apiClass localChatAPi = new apiClass(requestCode, this, PaptapApplication.getAppContext());
                localChatAPi.execute(new String[]{String.format("%s/api/get_chat.php?1=1", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext())), null, query});

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResult(int reqCode, String responseStr) {
        // Only responses tagged with requestCode are handled. The expected shape is
        // {"rows":[{"chat_data":[...]}]}, and only the first row is read. An empty response skips
        // parsing, but the callback still fires.
        if (reqCode == requestCode) {
            if (!responseStr.equals("")) {
                try {
                    JSONObject objContent = new JSONObject(responseStr);
                    JSONArray rows = objContent.getJSONArray("rows");
                    JSONObject allContent = (JSONObject) rows.get(0);
                    JSONArray contentArr = allContent.getJSONArray("chat_data");

                    saveChatMessages(bizId, contentArr);
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
            }
            // The callback always receives a null object, so it only signals completion, and the
            // caller reloads from tbl_Chat itself.
            if (callback != null) {
                callback.onResult(callbackCode, null);
            }
        }
    }
}
