package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable single review. Text fields default to empty strings and the score to "0", so
 * getters return non-null values until a setter passes null.
 */
public class Review implements Serializable {
    private String rate_id = "";
    private String rate_nickname = "";
    private String rate_date_time = "";
    private String rate_score = "0";
    private String rate_review_text = "";
    private String usr_image = "";

    /**
     * The id can be set but has no getter here.
     */
    public void setRateId(String rate_id) { this.rate_id = rate_id; }

	/**
	 * Method that shows the nickname that the user uses for writing reviews
	 */
    public String getRateNickname() { return rate_nickname; }
	
	/**
	 * Method that sets the nickname that the user uses for writing reviews
	 */
    public void setRateNickname(String rate_nickname) { this.rate_nickname = rate_nickname; }
	
	/**
	 * Method that shows the date and time when the review was left
	 */
    public String getRateDateTime() { return rate_date_time; }
	
	/**
	 * Method that sets the date and time when the review was left
	 */
    public void setRateDateTime(String rate_date_time) { this.rate_date_time = rate_date_time; }
	
	/**
	 * Method that shows how many stars were left by the user
	 */
    public String getRateScore() { return rate_score; }
	
	/**
	 * Method that sets how many stars were left by the user
	 */
    public void setRateScore(String rate_score) { this.rate_score = rate_score; }
	
	/**
	 * Method that shows the text left as a review by the user
	 */
    public String getRateReviewText() { return rate_review_text; }

	/**
	 * Method that sets the text left as a review by the user
	 */
    public void setRateReviewText(String rate_review_text) { this.rate_review_text = rate_review_text; }
	
	/**
	 * Method that shows the path of the image of the user that left the review
	 */
    public String getUsrImage() { return usr_image; }
	
	/**
	 * Method that sets the path of the image of the user that left the review
	 */
    public void setUsrImage(String usr_image) { this.usr_image = usr_image; }
}
