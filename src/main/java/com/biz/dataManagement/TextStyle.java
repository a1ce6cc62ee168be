/*
 * Collects text presentation values as plain strings that setters store and getters return
 * unchanged. clear is the only method that touches every field at once, turning each to the empty
 * string, so it acts as a reset between uses of one object.
 */
package com.biz.dataManagement;

/**
 * Groups text presentation settings. Fields start as null until clear is called or a setter runs.
 * Some fields, such as align, margin and format, have no getter in this class.
 */
public class TextStyle {

    /**
     * Each value is free text; no format such as a color syntax or unit name is enforced.
     */
    private String label;
    private String header;
    private String footer;
    private String body;
    private String prefix;
    private String suffix;
    private String color;
    private String font;
    private String align;
    private String margin;
    private String padding;
    private String border;
    private String shadow;
    private String caption;
    private String tooltip;
    private String hint;
    private String placeholder;
    private String format;
    private String unit;
    private String prompt;
    private String symbol;

    /**
     * Leaves every field null; call clear first when empty strings are needed instead.
     */
    public TextStyle() {
    }

    public String getFont() {
        return font;
    }

    public void setFont(String value) {
        font = value;
    }

    public void setAlign(String value) {
        align = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String value) {
        header = value;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String value) {
        footer = value;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String value) {
        body = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        prefix = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        suffix = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        color = value;
    }

    public String getPadding() {
        return padding;
    }

    public void setPadding(String value) {
        padding = value;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String value) {
        border = value;
    }

    public String getShadow() {
        return shadow;
    }

    public void setShadow(String value) {
        shadow = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        caption = value;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String value) {
        tooltip = value;
    }

    /**
     * Sets all twenty-one fields to empty strings, not null, so every getter returns "" until a
     * setter runs again. A field added to the class must also be added here, or it will keep its
     * old value across a reset.
     */
    public void clear () {
        label = "";
        header = "";
        footer = "";
        body = "";
        prefix = "";
        suffix = "";
        color = "";
        font = "";
        align = "";
        margin = "";
        padding = "";
        border = "";
        shadow = "";
        caption = "";
        tooltip = "";
        hint = "";
        placeholder = "";
        format = "";
        unit = "";
        prompt = "";
        symbol ="";

    }

    /**
     * hint is assigned only in clear, so this returns null on a fresh object and "" after clear.
     */
    public String getHint() {
        return hint;
    }
}
