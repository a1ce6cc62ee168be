/*
 * Holds descriptive metadata for one application entry as a mutable bean. String fields start
 * empty, the two flags start false and the file list starts as an empty list. Most setters store
 * their argument as given with no checks, so null can replace the empty defaults. setBasePath is
 * the one setter with side effects: it writes name as well as basePath, so calling setName
 * afterwards changes the name but leaves basePath derived from the earlier value.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class AppInfo {

    /**
     * String fields default to the empty string rather than null, so getters return "" until a
     * setter runs.
     */
    private String title = "";
    private String basePath = "";
    private String name = "";
    private String url = "";
    private String description = "";
    private String author = "";
    private String version = "";
    private String language = "";
    private String category = "";
    private String tags = "";
    private String license = "";
    private String publisher = "";
    private String date = "";
    private String size = "";
    private String checksum = "";
    private String icon = "";
    private String screenshot = "";
    private String homepage = "";
    private String source = "";
    private String mirror = "";
    private String proxy = "";
    private String note = "";
    private String summary = "";
    /**
     * Starts as an empty list, not null, and is shared with callers through getFiles and setFiles.
     */
    private ArrayList<String> Files = new ArrayList<String>();
    /**
     * Both flags start false, so a new entry is neither enabled nor visible until set.
     */
    private boolean enabled = false;
    private boolean visible = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Returns the stored list itself, so adding or removing entries on the result changes this
     * object.
     */
    public ArrayList<String> getFiles() {
        return Files;
    }

    /**
     * Keeps the caller's list reference without copying it; later changes to that list show here,
     * and passing null makes getFiles return null.
     */
    public void setFiles(ArrayList<String> value) {
        Files = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * Sets name to the raw value first, then stores basePath with "/android" appended; for
     * "apps/demo", name becomes "apps/demo" and basePath becomes "apps/demo/android". A null
     * argument leaves name null while basePath becomes "null/android", since String.format prints
     * null as that text.
     */
    public void setBasePath(String value) {
        setName(value);
        basePath = String.format("%s/android", value);
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only name; basePath keeps whatever setBasePath last derived, so the two can drift
     * apart if this runs afterwards.
     */
    public void setName(String value) {
        name = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        author = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        version = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        language = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        category = value;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String value) {
        tags = value;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String value) {
        license = value;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String value) {
        publisher = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String value) {
        date = value;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        size = value;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String value) {
        checksum = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String value) {
        icon = value;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String value) {
        screenshot = value;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String value) {
        homepage = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        source = value;
    }

    public String getMirror() {
        return mirror;
    }

    public void setMirror(String value) {
        mirror = value;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String value) {
        proxy = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        summary = value;
    }

}
