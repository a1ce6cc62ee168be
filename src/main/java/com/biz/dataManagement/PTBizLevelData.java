/*
 * Holds one row of a business's leveled content as a mutable bean. The row carries its place in a
 * tree (business, module, level, row, parent, index and child count), string fields for text,
 * dates and prices, media counts, external references and a list of attribute values. Callers fill
 * an instance through setters and read it back through getters, and no method checks or converts a
 * value. Besides the accessors there is initSubImages, which builds a default sub-image map, and
 * three alias setters that forward to setContent, setLevelNo and setParent.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance has its integers at 0, its booleans false, most strings empty, the price, old
 * price and review score at "0", the sub-image map null and an empty attribute list. Until a
 * setter passes a null in, getSubImages is the only getter that can return null.
 */
public class PTBizLevelData implements Serializable, Cloneable {

    private int ld_biz_id;
    private int ld_mod_id;
    private int ld_level_no;
    private int ld_row_id = 0;
    private int ld_parent;
    private int ld_index;
    private int ld_item_type;
    /**
     * These two flags are ints, not booleans, and their getters return the raw number. Any int
     * value, not only 0 or 1, is stored and returned unchanged.
     */
    private int bool1;
    private int bool2;
    private int atributesCount;
    private int ld_childCount;


    private String ld_sku = "";
    private String ld_icon = "";
    private String ld_header = "";
    private String ld_desc = "";
    private String ld_big_info = "";
    private String ld_big_info1 = "";
    private String ld_big_info2 = "";
    private String ld_big_info3 = "";
    private String ld_big_info4 = "";
    private String ld_big_info5 = "";
    private String ld_country = "";
    private String ld_score = "";
    private String ld_location = "";
    private String ld_date = "";
    /**
     * The price and the old price are strings that start at "0" rather than empty, so a row that
     * was never priced still reads as a zero amount. Nothing in the class parses or validates
     * them.
     */
    private String ld_price = "0";
    private String ld_old_price = "0";
    private String ld_currency = "";
    private String md_first_img = "";
    /**
     * This stays null until setSubImages or initSubImages runs. getSubImages hands out this same
     * object, so any change made through the returned map shows up here.
     */
    private JSONObject ld_sub_images;
    private String md_link = "";

    private int md_photos;
    private int md_albums;
    private int md_folders;
    private int md_videos;
    private int md_content = 0;
    private boolean toDelete;
    private boolean visible;
    private int ld_element_id;

    private String ld_type = "";
    private String ld_nextViewType = "";

    /**
     * No setter replaces this list, so it is never null. getAttributesValues returns the live
     * list, and callers add or remove entries in place.
     */
    private ArrayList<ValueObject> attributesValuesArray = new ArrayList<>();

    private String external_type = "";
    private int external_id = 0;
    private int external_sub_id = 0;
    private int ld_int1 = 0;
    private int ld_int2 = 0;
    private int ld_int3 = 0;
    private boolean selected = false;
    /**
     * The review score is a string that starts at "0", the same way the prices do.
     */
    private String md_review_score = "0";

    public String getReviewScore() {
        return md_review_score;
    }

    public void setReviewScore(String md_review_score) {
        this.md_review_score = md_review_score;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getInt1() {
        return ld_int1;
    }

    public void setInt1(int ld_int1) {
        this.ld_int1 = ld_int1;
    }

    public int getInt2() {
        return ld_int2;
    }

    public void setInt2(int ld_int2) {
        this.ld_int2 = ld_int2;
    }

    public int getInt3() {
        return ld_int3;
    }

    public void setInt3(int ld_int3) {
        this.ld_int3 = ld_int3;
    }

    public String getExternalType() {
        return external_type;
    }

    public void setExternalType(String external_type) {
        this.external_type = external_type;
    }

    public int getExternalId() {
        return external_id;
    }

    public void setExternalId(int external_id) {
        this.external_id = external_id;
    }

    public int getExternalSubId() {
        return external_sub_id;
    }

    public void setExternalSubId(int external_sub_id) {
        this.external_sub_id = external_sub_id;
    }

    public int getContent() {
        return md_content;
    }

    public void setContent(int md_content) {
        this.md_content = md_content;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getElementId() {
        return ld_element_id;
    }

    public void setElementId(int ld_element_id) {
        this.ld_element_id = ld_element_id;
    }

    public String getBigInfo1() {
        return ld_big_info1;
    }

    public void setBigInfo1(String ld_big_info1) {
        this.ld_big_info1 = ld_big_info1;
    }

    public String getBigInfo2() {
        return ld_big_info2;
    }

    public void setBigInfo2(String ld_big_info2) {
        this.ld_big_info2 = ld_big_info2;
    }

    public String getBigInfo3() {
        return ld_big_info3;
    }

    public void setBigInfo3(String ld_big_info3) {
        this.ld_big_info3 = ld_big_info3;
    }

    public String getBigInfo4() {
        return ld_big_info4;
    }

    public void setBigInfo4(String ld_big_info4) {
        this.ld_big_info4 = ld_big_info4;
    }

    public String getBigInfo5() {
        return ld_big_info5;
    }

    public void setBigInfo5(String ld_big_info5) {
        this.ld_big_info5 = ld_big_info5;
    }

    public String getCountry() {
        return ld_country;
    }

    public void setCountry(String ld_country) {
        this.ld_country = ld_country;
    }

    /**
     * This count is stored apart from attributesValuesArray, and adding to that list does not
     * change it. Callers must keep the two in step themselves.
     */
    public int getAtributesCount() {
        return atributesCount;
    }

    public void setAtributesCount(int atributesCount) {
        this.atributesCount = atributesCount;
    }

    public String getOldPrice() {
        return ld_old_price;
    }

    public void setOldPrice(String ld_old_price) {
        this.ld_old_price = ld_old_price;
    }

    public String getCurrency() {
        return ld_currency;
    }

    public void setCurrency(String ld_currency) {
        this.ld_currency = ld_currency;
    }

    public String getLink() {
        return md_link;
    }

    public void setLink(String md_link) {
        this.md_link = md_link;
    }

    public String getFirstImg() {
        return md_first_img;
    }

    public void setFirstImg(String md_first_img) {
        this.md_first_img = md_first_img;
    }

    public int getPhotos() {
        return md_photos;
    }

    public void setPhotos(int md_photos) {
        this.md_photos = md_photos;
    }

    public int getAlbums() {
        return md_albums;
    }

    public void setAlbums(int md_albums) {
        this.md_albums = md_albums;
    }

    public int getFolders() {
        return md_folders;
    }

    public void setFolders(int md_folders) {
        this.md_folders = md_folders;
    }

    public int getBizId() {
        return ld_biz_id;
    }

    public void setBizId(int ld_biz_id) {
        this.ld_biz_id = ld_biz_id;
    }

    public int getModId() {
        return ld_mod_id;
    }

    public void setModId(int ld_mod_id) {
        this.ld_mod_id = ld_mod_id;
    }

    public int getLevelNo() {
        return ld_level_no;
    }

    public void setLevelNo(int ld_level_no) {
        this.ld_level_no = ld_level_no;
    }

    public int getRowId() {
        return ld_row_id;
    }

    public void setRowId(int ld_row_id) {
        this.ld_row_id = ld_row_id;
    }

    public int getParent() {
        return ld_parent;
    }

    public void setParent(int ld_parent) {
        this.ld_parent = ld_parent;
    }

    public void setIndex(int ld_index) {
        this.ld_index = ld_index;
    }

    public int getItemType() {
        return ld_item_type;
    }

    public void setItemType(int ld_item_type) {
        this.ld_item_type = ld_item_type;
    }




    public String getSku() {
        return ld_sku;
    }

    public void setSku(String ld_sku) {
        this.ld_sku = ld_sku;
    }

    public String getIcon() {
        return ld_icon;
    }

    public void setIcon(String ld_icon) {
        this.ld_icon = ld_icon;
    }

    public String getHeader() {
        return ld_header;
    }

    public void setHeader(String ld_header) {
        this.ld_header = ld_header;
    }

    public String getDesc() {
        return ld_desc;
    }

    public void setDesc(String ld_desc) {
        this.ld_desc = ld_desc;
    }

    public String getBigInfo() {
        return ld_big_info;
    }

    public void setBigInfo(String ld_big_info) {
        this.ld_big_info = ld_big_info;
    }

    public void setScore(String ld_score) {
        this.ld_score = ld_score;
    }

    public void setLocation(String ld_location) {
        this.ld_location = ld_location;
    }

    public String getDate() {
        return ld_date;
    }

    public void setDate(String ld_date) {
        this.ld_date = ld_date;
    }

    public String getPrice() {
        return ld_price;
    }

    public void setPrice(String ld_price) {
        this.ld_price = ld_price;
    }

    public int getBoolFlagOne() {
        return bool1;
    }

    public void setBoolFlagOne(int bool1) {
        this.bool1 = bool1;
    }

    public int getBoolFlagTwo() {
        return bool2;
    }

    public void setBoolFlagTwo(int bool2) {
        this.bool2 = bool2;
    }

    public int getVideos() {
        return md_videos;
    }

    public void setVideos(int md_videos) {
        this.md_videos = md_videos;
    }

    /**
     * This returns null until one of the two sub-image initializers has run.
     */
    public JSONObject getSubImages() {
        return ld_sub_images;
    }

    public void setSubImages(JSONObject ld_sub_images) {
        this.ld_sub_images = ld_sub_images;
    }

    /**
     * Replaces any existing sub-image map with a new one whose keys are the strings "1" through
     * "11", each mapped to an empty string. The result is eleven slots that a caller can fill by
     * key.
     */
    public void initSubImages() {

        JSONObject subImages = new JSONObject();
        // In org.json, put throws JSONException only for a null key or a non-finite number.
        // Neither is possible with these literals, so the catch only satisfies the checked
        // exception.
        try {
            subImages.put("1", "");
            subImages.put("2", "");
            subImages.put("3", "");
            subImages.put("4", "");
            subImages.put("5", "");
            subImages.put("6", "");
            subImages.put("7", "");
            subImages.put("8", "");
            subImages.put("9", "");
            subImages.put("10", "");
            subImages.put("11", "");
        } catch (JSONException e) {
            // The stack trace is printed through the desugar runtime's helper, which stands in for
            // Throwable.printStackTrace on older Android runtimes.
            ThrowableExtension.printStackTrace(e);

        }
        // The assignment comes after the try block, so the field is replaced even if a put had
        // stopped part way.
        this.ld_sub_images = subImages;
    }

    public String getType() {
        return ld_type;
    }

    public void setType(String ld_type) {
        this.ld_type = ld_type;
    }

    public String getNextViewType() {
        return ld_nextViewType;
    }

    public void setNextViewType(String ld_nextViewType) {
        this.ld_nextViewType = ld_nextViewType;
    }

    /**
     * The child count is stored by the caller and is not derived from any list in this class.
     */
    public int getChildCount() {
        return ld_childCount;
    }

    public void setChildCount(int ld_childCount) {
        this.ld_childCount = ld_childCount;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ValueObject> getAttributesValues() {
        return attributesValuesArray;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    /**
     * Alias of setContent. Both names write md_content, so a later call to either one overwrites
     * the value.
     */
    public void setIsContent(int content) {
        setContent(content);
    }

    /**
     * Alias of setLevelNo; both names write ld_level_no.
     */
    public void setLevel(int level) {
        setLevelNo(level);
    }

    /**
     * Alias of setParent; both names write ld_parent.
     */
    public void setParentId(int parent) {
        setParent(parent);
    }
}
