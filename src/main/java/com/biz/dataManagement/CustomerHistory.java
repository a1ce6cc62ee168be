/*
 * Serializable record of one history entry, holding its created, status and description strings.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class CustomerHistory implements Serializable{

    /**
     * All three fields are null until set, unlike the empty-string defaults in the sibling
     * classes.
     */
    private String created;
    private String status;
    private String description;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
