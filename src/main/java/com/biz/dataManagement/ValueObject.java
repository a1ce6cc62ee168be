package com.biz.dataManagement;

import java.io.Serializable;

/**
 * The value data defaults to "#f0f0f0" and the name starts as null. Cloneable is declared, but no
 * clone override is shown here.
 */
@SuppressWarnings("WeakerAccess")
public class ValueObject implements Serializable, Cloneable{

    private int valId = 0;
    private String valName;
    private String valData = "#f0f0f0";
    private boolean valActive;
    /**
     * Position and active flag can be set but have no getters here.
     */
    private int valPos;

	/**
	 * Method that gets the id of a value
	 */
    public int getValId() {
        return valId;
    }
	
	/**
	 * Method that sets the id of a value
	 */
    public void setValId(int valId) {
        this.valId = valId;
    }

	/*
	 * Method that gets the name of a value
	 */
    public String getValName() { return valName; }
	
	/**
	 * Method that sets the name of a value
	 */
    public void setValName(String valName) { this.valName = valName; }
	
	/**
	 * Method that gets the data of a value;
	 */
    public String getValData() { return valData; }
	
	/**
	 * Method that sets the data of a value;
	 */
    public void setValData(String valData) { this.valData = valData; }

	/**
	 * Method that sets the position of the value in a list
	 */
    public void setValPos(int valPos) { this.valPos = valPos; }
	
	/**
	 * Method that sets if the value is active
	 */
    public void setValActive(boolean valActive) { this.valActive = valActive; }
}
