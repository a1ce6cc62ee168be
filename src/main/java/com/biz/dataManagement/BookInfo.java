/*
 * Carries bibliographic fields and a page position for one book as a mutable bean with a
 * no-argument constructor. Title, subtitle, author and publisher start as null while the other
 * string fields start empty, so callers must treat those four as possibly null. The page index and
 * count are plain ints that start at zero and are stored without range checks.
 */
package com.biz.dataManagement;

public class BookInfo {


    /**
     * Nothing keeps pageIndex below pageCount or either value non-negative; callers set both and
     * must keep them consistent.
     */
    private int pageIndex;
    private int pageCount;
    /**
     * These have no initializer, so their getters return null on a fresh object, unlike the fields
     * below that start as empty strings.
     */
    private String title;
    private String subtitle;
    private String author;
    private String editor = "";
    private String publisher;
    private String isbn = "";
    private String language = "";
    private String genre = "";
    private String edition = "";
    private String year = "";
    private boolean archived;
    private String keyword = "";
    private String summary = "";
    private String review = "";
    private String note = "";
    private String label = "";

    public BookInfo() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword (String value) {
        keyword = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String value) {
        review = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int value) {
        pageIndex = value;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int value) {
        pageCount = value;
    }

    public void setIsbn(String value) {
        isbn = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        language = value;
    }

    public void setGenre(String value) {
        genre = value;
    }

    public void setEdition(String value) {
        edition = value;
    }

    /**
     * The year is kept as text, so no numeric parsing or validation happens here.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String value) {
        year = value;
    }

    public void setArchived(boolean value) {
        archived = value;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String value) {
        publisher = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        author = value;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String value) {
        editor = value;
    }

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
}
