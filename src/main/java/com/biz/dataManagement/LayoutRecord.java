/*
 * Describes one laid-out element through integer geometry plus display text, an icon path and list
 * values such as depth, count and sort order. Every field is stored and returned as given, with no
 * validation and no derived values, so setters can be called in any order. Some string fields
 * start empty while title, subtitle, footer and iconPath start null, and every int starts at zero.
 */
package com.biz.dataManagement;

public class LayoutRecord {

    /**
     * Each geometry value is set on its own; nothing derives bottom from top and height or checks
     * for negative sizes.
     */
    private int width;
    private int height;
    private int top;
    private int left;
    private int bottom;
    private String text = "";
    private String iconPath;
    private String hint = "";
    private String tag = "";
    private String label = "";
    private String caption = "";
    private int depth = 0;
    /**
     * No initializer here, so getTitle, getSubtitle and getFooter return null until set, unlike
     * text, hint and the other empty-string fields.
     */
    private String title;
    private String subtitle;
    private int count;
    private String footer;
    private String link = "";
    /**
     * sortOrder and depth start at 0; the class never compares or sorts records, so ordering is up
     * to callers.
     */
    private int sortOrder = 0;
    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        count = value;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String value) {
        footer = value;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int value) {
        depth = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        tag = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getLink() {return link;}

    public void setLink (String value) {
        link = value;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int value) {
        sortOrder = value;
    }
    /**
     * Leaves every field at its declared default.
     */
    public LayoutRecord() {}

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        height = value;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int value) {
        top = value;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int value) {
        left = value;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int value) {
        bottom = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String value) {
        iconPath = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String value) {
        hint = value;
    }

}
