/*
 * Serializable feature entry with id, name and description strings, which
 * MarketBizObject.parseFeatures fills from JSON.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class Features implements Serializable {

    /**
     * A Features object never given an id reports "-1", while name and description default to
     * empty strings.
     */
    private String feature_id = "-1";
    private String feature_name = "";
    private String feature_description = "";

    public String getFeatureId() {
        return feature_id;
    }

    public void setFeatureId(String feature_id) {
        this.feature_id = feature_id;
    }

    public String getFeatureName() {
        return feature_name;
    }

    public void setFeatureName(String feature_name) {
        this.feature_name = feature_name;
    }

    public String getFeatureDescription() {
        return feature_description;
    }

    public void setFeatureDescription(String feature_description) {
        this.feature_description = feature_description;
    }
}
