/*
 * Keeps the raw server JSON for one customer: a details object and seven arrays. It turns each
 * array into typed app objects on demand, walking the array afresh on every call. The JSON fields
 * are transient; they are written as their JSON text and rebuilt from that text on read, so the
 * object survives Java serialization. Most getters parse entry by entry and drop entries that
 * fail, while groups and orders hand the whole array to manager classes.
 */
package com.biz.dataManagement;

import app.device.DeviceInfo;
import com.admin.elements.CouponManager;
import com.admin.elements.CustomerGroupManager;
import com.admin.elements.LoyaltyRewardsManager;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTCustomerData implements Serializable {
    /**
     * These are transient because writeObject and readObject below store them as strings instead
     * of through default serialization.
     */
    private transient JSONObject details;
    private transient JSONArray history;
    private transient JSONArray groups;
    private transient JSONArray rewards;
    private transient JSONArray coupons;
    private transient JSONArray meetings;
    private transient JSONArray orders;
    private transient JSONArray loyaltyCards;

    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject pairs with defaultReadObject in readObject and keeps the standard
        // stream layout, even though every field here is transient.
        out.defaultWriteObject();
        out.writeObject(details == null ? null : details.toString());
        // The write order is details, then history, groups, rewards, coupons, meetings, orders and
        // loyaltyCards. readObject reads in exactly this order, so both sequences must change
        // together. A null field is written as null and read back as null.
        for (JSONArray a : new JSONArray[]{history, groups, rewards, coupons, meetings, orders, loyaltyCards}) {
            out.writeObject(a == null ? null : a.toString());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String s = (String) in.readObject();
            details = s == null ? null : new JSONObject(s);
            history = readArray(in);
            groups = readArray(in);
            rewards = readArray(in);
            coupons = readArray(in);
            meetings = readArray(in);
            orders = readArray(in);
            loyaltyCards = readArray(in);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Reads the next stream object as JSON array text. A null entry gives a null array, and a
     * non-String object throws ClassCastException.
     */
    private static JSONArray readArray(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException {
        String s = (String) in.readObject();
        return s == null ? null : new JSONArray(s);
    }

    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    /**
     * history must be set, because its length is read directly. The ch_created text is cut before
     * the first space, and the date part is split on '-'. For "YYYY-MM-DD hh:mm" the result is
     * "MM/DD/YYYY" when DeviceInfo.countryId is "1", and "DD/MM/YYYY" otherwise.
     */
    public ArrayList<CustomerHistory> getCustomerHistories(){
       ArrayList<CustomerHistory> histories = new ArrayList<>() ;

        for (int x=0; x<=history.length()-1; x++) {
            try {
                JSONObject eachObj = (JSONObject) history.get(x);
                CustomerHistory historyClass = new CustomerHistory();
                String[] parts = eachObj.getString("ch_created").split(" ");
                String datum = parts[0];
                parts = datum.split("-");
                if(DeviceInfo.countryId.equals("1")){
                    datum = String.format("%s/%s/%s", parts[1], parts[2], parts[0]);
                }else{
                    datum = String.format("%s/%s/%s", parts[2], parts[1], parts[0]);
                }
                historyClass.setCreated(datum);
                historyClass.setStatus(eachObj.getString("ch_status"));
                historyClass.setDescription(eachObj.getString("ch_short_mess"));
                histories.add(historyClass);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return histories;
    }

    public void setHistory(JSONArray history) {
        this.history = history;
    }

    /**
     * The whole groups array goes to CustomerGroupManager.parseGroups; this method does no
     * per-entry error handling.
     */
    public ArrayList<CustomerGroup> getCustomerGroups(){

        return CustomerGroupManager.parseGroups(groups);
    }

    public void setGroups(JSONArray groups) {
        this.groups = groups;
    }

    /**
     * Each reward carries its card details as JSON text under "data", which is parsed a second
     * time. recordID, benefit_date and benefit_type come from the outer entry, and everything else
     * comes from data. Every key is read with getString, so one missing key skips the whole
     * reward.
     */
    public ArrayList<PTLoyaltyObject> getLoyaltyRewards(){

        ArrayList<PTLoyaltyObject> allRewards = new ArrayList<>();
        for (int x=0; x<=rewards.length()-1; x++) {
            try {
                JSONObject eachObj = (JSONObject) rewards.get(x);
                JSONObject dataObj = new JSONObject(eachObj.getString("data"));
                PTLoyaltyObject loyaltyObject = new PTLoyaltyObject();
                loyaltyObject.setCardId(dataObj.getString("card_id"));
                loyaltyObject.setImage(dataObj.getString("image"));
                loyaltyObject.setHeader(dataObj.getString("header"));
                loyaltyObject.setDescription(dataObj.getString("description"));
                loyaltyObject.setProgramType(dataObj.getString("program_type"));
                loyaltyObject.setStampType(dataObj.getString("stamp_type"));
                loyaltyObject.setStampNumber(dataObj.getString("stamp_number"));
                loyaltyObject.setRewardType(dataObj.getString("reward_type"));
                loyaltyObject.setRewardNumber(dataObj.getString("reward_number"));
                loyaltyObject.setValidFrom(dataObj.getString("valid_from"));
                loyaltyObject.setValidTo(dataObj.getString("valid_to"));
                loyaltyObject.setDisclaimer(dataObj.getString("disclaimer"));

                    loyaltyObject.setCustomerCardId(dataObj.getString("customer_card_id"));
                    loyaltyObject.setStamps(dataObj.getString("stamps"));
                    loyaltyObject.setBenefitId(eachObj.getString("recordID"));
                    loyaltyObject.setBenefitDate(eachObj.getString("benefit_date"));

                    loyaltyObject.setCustomerCardRedeemed(dataObj.getString("customer_card_redeemed"));
                    loyaltyObject.setCustomerCardCode(dataObj.getString("customer_card_code"));

                loyaltyObject.setBenefitType(eachObj.getString("benefit_type"));

                allRewards.add(loyaltyObject);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return allRewards;
    }

    public void setRewards(JSONArray rewards) {
        this.rewards = rewards;
    }

    /**
     * As with rewards, each coupon's payload is JSON text under "data", which is parsed again
     * before CouponManager.parseCoupon builds the coupon. A failing entry is skipped.
     */
    public ArrayList<PTCouponObject> getCoupons(){
        ArrayList<PTCouponObject> allCoupons = new ArrayList<>();

        for (int x=0; x<=coupons.length()-1; x++) {
            try {
                JSONObject couponObj = (JSONObject) coupons.get(x);

                JSONObject couponData = new JSONObject(couponObj.getString("data"));

                allCoupons.add(CouponManager.parseCoupon(couponData));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return allCoupons;
    }

    public void setCoupons(JSONArray coupons) {
        this.coupons = coupons;
    }

    /**
     * Meeting entries go whole to ScheduleApi.parseMeeting, with no nested "data" string, and come
     * back as ProductInfo objects.
     */
    public ArrayList<ProductInfo> getMeetings(){
        ArrayList<ProductInfo> allMeetings = new ArrayList<>();

        for (int x=0; x<=meetings.length()-1; x++) {
            try {
                JSONObject meetingObj = (JSONObject) meetings.get(x);

                allMeetings.add(ScheduleApi.parseMeeting(meetingObj));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return allMeetings;
    }

    public void setMeetings(JSONArray meetings) {
        this.meetings = meetings;
    }

    public ArrayList<PTOrderObject> getOrders() {

        // As with groups, the whole orders array goes to StoreOrderApi.parseOrders in one call.
        return StoreOrderApi.parseOrders(orders);
    }

    public void setOrders(JSONArray orders) {
        this.orders = orders;
    }

    /**
     * Card entries go whole to LoyaltyRewardsManager.parseLoyaltyObject, unlike getLoyaltyRewards,
     * which reads a nested "data" string first.
     */
    public ArrayList<PTLoyaltyObject> getLoyaltyCards() {
        ArrayList<PTLoyaltyObject> allCards = new ArrayList<>();
        for (int x=0; x<=loyaltyCards.length()-1; x++) {
            try {
                JSONObject cardObj = (JSONObject) loyaltyCards.get(x);
                PTLoyaltyObject loyaltyObject = LoyaltyRewardsManager.parseLoyaltyObject(cardObj);
                allCards.add(loyaltyObject);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return allCards;
    }

    public void setLoyaltyCards(JSONArray loyaltyCards) {
        this.loyaltyCards = loyaltyCards;
    }
}
