package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable pairing of a mod name with a volume string; both are null until set.
 */
public class PTStatsTopPages implements Serializable {
    private String mod_name;
    private String vol;

	/**
	 * Method that returns the mod name
	 */
    public String getModName() {
        return mod_name;
    }
	/**
	 * Method that sets the mod name
	 */
    public void setModName(String mod_name) {
        this.mod_name = mod_name;
    }

    /**
     * Kept as a string, like the other stats volumes.
     */
    public String getVol() {

        return vol;
    }

    public void setVol(String vol) {

        this.vol = vol;
    }

}
