package com.biz.dataManagement;

/**
 * Package-visible label fields with no defaults; header, comment, tag and link have setters only,
 * so code outside the package cannot read them back.
 */
@SuppressWarnings("WeakerAccess")
public class PTLabelBlock {
    /**
     * These fields have no private modifier, so classes in this package can read and write them
     * directly.
     */
    String header;
    String label;
    String subtitle;
    String footer;
    String caption;
    String comment;
    String tag;
    String link;

	/**
	 * Method that sets the header of the label block
	 */
    public void setHeader(String header) {
        this.header = header;
    }
	/**
	 * Method that gets the label of the label block
	 */
    public String getLabel() {
        return label;
    }
	
	/**
	 * Method that sets the label of the label block
	 */
    public void setLabel(String label) {
        this.label = label;
    }
	
	/*
	 * Method that gets the subtitle of the label block
	 */
    public String getSubtitle() {
        return subtitle;
    }
	/**
	 * Method that sets the subtitle of the label block
	 */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
	/**
	 * Method that gets the footer of the label block
	 */
    public String getFooter() {
        return footer;
    }
	
	/**
	 * Method that sets the footer of the label block
	 */
    public void setFooter(String footer) {
        this.footer = footer;
    }

	/**
	 * Method that gets the caption of the label block
	 */
    public String getCaption() {
        return caption;
    }
	/**
	 * Method that sets the caption of the label block
	 */
    public void setCaption(String caption) {
        this.caption = caption;
    }

	/**
	 * Method that sets the comment of the label block
	 */
    public void setComment(String comment) { this.comment = comment; }
	/**
	 * Method that sets the tag of the label block
	 */
    public void setTag(String tag) { this.tag = tag; }
	/**
	 * Method that sets the link of the label block
	 */
    public void setLink(String link) { this.link = link; }
}
