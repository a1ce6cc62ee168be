package com.biz.dataManagement;

/**
 * Start and end hours as ints, with no range check and no check that the start comes before the
 * end.
 */
public class PTTimeSlot {
    private int startHour;
    /**
     * The end hour can be set but has no getter here, and the same goes for notes.
     */
    private int endHour;
    private String label;
    private String notes;

	/**
	 * Method that gets the starthour of the time
	 */
    public int getStartHour() {
        return startHour;
    }
	
	/**
	 * Method that sets the starthour of the time
	 */
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }
	
	/**
	 * Method that sets the endhour of the time 
	 */
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }
	
	/**
	 * Method that gets the label of the time slot
	 */
    public String getLabel() {
        return label;
    }
	/**
	 * Method that sets the label of the time slot
	 */
    public void setLabel(String label) {
        this.label = label;
    }
	
	/**
	 * Method that sets the notes for the time slot
	 */
    public void setNotes(String notes) {
        this.notes = notes;
    }
}
