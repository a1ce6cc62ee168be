/*
 * Holds one customer's profile and chat summary as a serializable bean. Every text field starts as
 * an empty string rather than null. Values are set and read through plain accessors, and the
 * address, location, gender, birth date and wedding date fields have only setters in this class.
 * Two static comparators sort customer lists by the unread-message text or the last-seen text,
 * largest first.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.Comparator;

public class PTCustomer implements Serializable {
    /**
     * Text fields default to "", so a getter returns empty text until a setter runs. A setter
     * given null stores null.
     */
    private String cust_id = "";
    private String cust_number = "";
    private String biz_id = "";
    private String cust_first_name = "";
    private String cust_email = "";
    private String cust_phone1 = "";
    private String cust_phone2 = "";
    private String cust_address = "";
    private String cust_city = "";
    private String cust_zip = "";
    private String cust_state = "";
    private String cust_country = "";
    private String cust_gender = "";
    private String cust_birth_date = "";
    private String cust_reg_date = "";
    private String cust_wedding_date = "";
    private String cust_pic = "";
    private String cust_last_seen = "";
    private String new_messages = "";
    private String last_message_date = "";
    private String last_message_text = "";
    /**
     * Primitive flags start false: a new customer is not group-connected, not from chat and not
     * marked with a valid phone until a setter says otherwise.
     */
    private boolean group_connected;
    private boolean from_chat;
    private boolean valid_phone;

    private boolean cust_need_photo_update;

    public String getCustRegDate() {
        return cust_reg_date;
    }

    public void setCustRegDate(String cust_reg_date) {
        this.cust_reg_date = cust_reg_date;
    }

    public boolean isFromChat() {
        return from_chat;
    }

    public void setFromChat(boolean from_chat) {
        this.from_chat = from_chat;
    }

    public String getCustNumber() {
        return cust_number;
    }

    public void setCustNumber(String cust_number) {
        this.cust_number = cust_number;
    }

    public boolean isGroupConnected() {
        return group_connected;
    }

    public void setGroupConnected(boolean group_connected) {
        this.group_connected = group_connected;
    }

    public String getBizId() {
        return biz_id;
    }

    public void setBizId(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getLastMessageDate() {
        return last_message_date;
    }

    public void setLastMessageDate(String last_message_date) {
        this.last_message_date = last_message_date;
    }

    public String getLastMessageText() {
        return last_message_text;
    }

    public void setLastMessageText(String last_message_text) {
        this.last_message_text = last_message_text;
    }

    public String getCustId() {
        return cust_id;
    }

    public void setCustId(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCustFirstName() {
        return cust_first_name;
    }

    public void setCustFirstName(String cust_first_name) {
        this.cust_first_name = cust_first_name;
    }

    public String getCustEmail() {
        return cust_email;
    }

    public void setCustEmail(String cust_email) {
        this.cust_email = cust_email;
    }

    public String getCustPhone1() {
        return cust_phone1;
    }

    public void setCustPhone1(String cust_phone1) {
        this.cust_phone1 = cust_phone1;
    }

    public String getCustPhone2() {
        return cust_phone2;
    }

    public void setCustPhone2(String cust_phone2) {
        this.cust_phone2 = cust_phone2;
    }

    public void setCustAddress(String cust_address) {
        this.cust_address = cust_address;
    }

    public void setCustCity(String cust_city) {
        this.cust_city = cust_city;
    }

    public void setCustZip(String cust_zip) {
        this.cust_zip = cust_zip;
    }

    public void setCustState(String cust_state) {
        this.cust_state = cust_state;
    }

    public void setCustCountry(String cust_country) {
        this.cust_country = cust_country;
    }

    public void setCustGender(String cust_gender) {
        this.cust_gender = cust_gender;
    }

    public void setCustBirthDate(String cust_birth_date) {
        this.cust_birth_date = cust_birth_date;
    }

    public void setCustWeddingDate(String cust_wedding_date) {
        this.cust_wedding_date = cust_wedding_date;
    }

    public String getCustPic() {
        return cust_pic;
    }

    public void setCustPic(String cust_pic) {
        this.cust_pic = cust_pic;
    }

    public String getCustLastSeen() {
        return cust_last_seen;
    }

    public void setCustLastSeen(String cust_last_seen) {
        this.cust_last_seen = cust_last_seen;
    }

    public String getNewMessages() {
        return new_messages;
    }

    public void setNewMessages(String new_messages) {
        this.new_messages = new_messages;
    }

    /**
     * Sorts by new_messages in descending text order, because s2 is compared against s1.
     * Upper-casing first makes letters compare without regard to case. Values compare as text, not
     * numbers: with "9" and "10", "9" comes first because '9' is greater than '1'.
     */
    public static Comparator<PTCustomer> byNewMessages=new Comparator<PTCustomer>(){

        @Override
        public int compare(PTCustomer p1, PTCustomer p2) {
            // A null new_messages throws NullPointerException here, so the comparator depends on
            // the "" default or on setters never passing null.
            String s1 = p1.getNewMessages().toUpperCase();
            String s2 = p2.getNewMessages().toUpperCase();
            return s2.compareTo(s1);
        }

    };

    /**
     * Sorts by cust_last_seen in descending, case-sensitive text order, so the greatest string
     * comes first. This gives newest-first only when every value uses the same fixed-width,
     * most-significant-first format.
     */
    public static Comparator<PTCustomer> byLastSeen=new Comparator<PTCustomer>(){

        @Override
        public int compare(PTCustomer p1, PTCustomer p2) {
            String s1 = p1.getCustLastSeen();
            String s2 = p2.getCustLastSeen();
            // Empty strings, the default, sort last because "" is less than any non-empty string.
            return s2.compareTo(s1);
        }
    };
}
