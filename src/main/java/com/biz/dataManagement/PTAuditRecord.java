package com.biz.dataManagement;

/**
 * Plain holder of seven audit strings. All are null until set and none is checked or validated.
 */
public class PTAuditRecord {
    private String code;
    private String kind;
    private String source;
    private String target;
    private String reason;
    private String owner;
    private String stamp;

	/**
	 * Method that gets the code
	 */
    public String getCode() {
        return code;
    }

	/**
	 * Method that sets the code
	 */
    public void setCode(String code) {
        this.code = code;
    }

	/**
	 * Method that gets the kind
	 */
    public String getKind() {
        return kind;
    }

	/**
	 * Method that sets the kind
	 */
    public void setKind(String kind) {
        this.kind = kind;
    }

	/**
	 * Method that gets the source
	 */
    public String getSource() {
        return source;
    }

	/**
	 * Method that sets the source
	 */
    public void setSource(String source) {
        this.source = source;
    }

	/**
	 * Method that gets the target
	 */
    public String getTarget() {
        return target;
    }

	/**
	 * Method that sets the target
	 */
    public void setTarget(String target) {
        this.target = target;
    }

	/**
	 * Method that gets the reason
	 */
    public String getReason() {
        return reason;
    }

	/**
	 * Method that sets the reason
	 */
    public void setReason(String reason) {
        this.reason = reason;
    }

	/**
	 * Method that gets the owner
	 */
    public String getOwner() {
        return owner;
    }

	/**
	 * Method that sets the owner
	 */
    public void setOwner(String owner) {
        this.owner = owner;
    }

	/**
	 * Method that gets the stamp
	 */
    public String getStamp() {
        return stamp;
    }

	/**
	 * Method that sets the stamp
	 */
    public void setStamp(String stamp) {
        this.stamp = stamp;
    }
}
