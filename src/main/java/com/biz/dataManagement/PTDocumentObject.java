/*
 * A serializable bean describing one document, with plain getters and setters and no logic of its
 * own. Every value, including the ids and dates, is held as a String.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTDocumentObject implements Serializable {
    /**
     * The id-like fields (id, serverId, external_id and form_id) start as "0", and all others
     * start as "". A new object therefore returns no null from any getter until a setter passes
     * null.
     */
    private String id = "0";
    private String serverId = "0";
    private String title = "";
    private String url = "";
    private String local_path = "";
    private String create_date = "";
    /**
     * Dates are stored as text exactly as given, with no parsing or format check here.
     */
    private String send_date = "";
    private String receive_date = "";
    private String uploaded_by = "";
    private String external_id = "0";
    private String form_id = "0";
    /**
     * view and type accept any string; the class does not restrict their values.
     */
    private String view = "";
    private String type = "";

    public String getFormId() {
        return form_id;
    }

    public void setFormId(String form_id) {
        this.form_id = form_id;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getExternalId() {
        return external_id;
    }

    public void setExternalId(String external_id) {
        this.external_id = external_id;
    }

    public String getLocalPath() {
        return local_path;
    }

    public void setLocalPath(String local_path) {
        this.local_path = local_path;
    }

    public String getCreateDate() {
        return create_date;
    }

    public void setCreateDate(String create_date) {
        this.create_date = create_date;
    }

    public String getSendDate() {
        return send_date;
    }

    public void setSendDate(String send_date) {
        this.send_date = send_date;
    }

    public String getReceiveDate() {
        return receive_date;
    }

    public void setReceiveDate(String receive_date) {
        this.receive_date = receive_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploadedBy() {
        return uploaded_by;
    }

    public void setUploadedBy(String uploaded_by) {
        this.uploaded_by = uploaded_by;
    }
}
