/*
 * Holds one scratch card: an id, a prize type and value, a title, text, a back type with its data,
 * and a Bitmap. Every string starts as "" and the id starts at 0, so unset fields read as empty or
 * zero rather than null. The bitmap is the exception.
 */
package com.biz.dataManagement;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ScratchCardObject implements Serializable {
    private int card_id = 0;
    private String prize_type = "";
    private String title = "";
    private String text = "";
    private String back_type = "";
    private String back_data = "";
    private String prize_value = "";
    /**
     * Has no default, so it is null until setUsersBitmap runs.
     */
    private Bitmap usersBitmap;

    public int getCardId() {
        return card_id;
    }

    public void setCardId(int cardId) {
        this.card_id = cardId;
    }

    public String getPrizeType() {
        return prize_type;
    }

    public void setPrizeType(String prizeType) {
        this.prize_type = prizeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBackType() {
        return back_type;
    }

    public void setBackType(String back_type) {
        this.back_type = back_type;
    }

    public String getBackData() {
        return this.back_data;
    }

    public void setBackData(String back_data) {
        this.back_data = back_data;
    }

    public String getPrizeValue() {
        return this.prize_value;
    }

    public void setPrizeValue(String prizeValue) {
        this.prize_value = prizeValue;
    }

    public Bitmap getUsersBitmap() {
        return usersBitmap;
    }

    /**
     * Keeps the given reference as is, so later changes to that Bitmap object show up through
     * getUsersBitmap.
     */
    public void setUsersBitmap(Bitmap bitmap) {
        this.usersBitmap = bitmap;
    }
}
