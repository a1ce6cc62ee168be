/*
 * Holds a membership record: total and current points, level, tier name and colors, a JSON array
 * of benefits, the next tier's name with the points still needed, and notes. Every field has a
 * starting value, so a fresh object returns empty strings, zeros and an empty benefits array. The
 * benefits array is transient and crosses Java serialization as its JSON text through the private
 * writeObject and readObject hooks, which must stay in step.
 */
package com.biz.dataManagement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class MembershipObject implements Serializable{

	private int total_points = 0, current_points = 0, current_level = 0, next_membership_point_left = 0;
	private String membership_name = "", membership_color = "#D9D9D9", membership_text_color = "#000000", next_membership_name = "", membership_notes = "";
	/**
	 * Transient because writeObject carries it by hand; this initializer applies only to objects
	 * built with new, not to deserialized ones.
	 */
	private transient JSONArray membership_benefits = new JSONArray();

	public MembershipObject(){}

	/**
	 * Writes the default fields, then one extra String: the benefits' JSON text, or null for a
	 * null array. readObject reads in this same order, so anything added here must be read back
	 * there in the same position.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(membership_benefits == null ? null : membership_benefits.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String benefits = (String) in.readObject();
		try {
			// Field initializers don't run for deserialized objects, so this assignment is the
			// only thing that restores benefits; a written null stays null, and unparsable text
			// becomes an IOException carrying the JSONException's description.
			membership_benefits = benefits == null ? null : new JSONArray(benefits);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	public int getTotalPoints() {
		return total_points;
	}
	public void setTotalPoints(int total_points) {
		this.total_points = total_points;
	}
	public int getCurrentPoints() {
		return current_points;
	}
	public void setCurrentPoints(int current_points) {
		this.current_points = current_points;
	}
	public void setCurrentLevel(int current_level) {
		this.current_level = current_level;
	}
	public String getMembershipName() {
		return membership_name;
	}
	public void setMembershipName(String membership_name) {
		this.membership_name = membership_name;
	}
	public String getMembershipColor() {
		return membership_color;
	}
	public void setMembershipColor(String membership_color) {
		this.membership_color = membership_color;
	}
	public String getMembershipTextColor() {
		return membership_text_color;
	}
	public void setMembershipTextColor(String membership_text_color) {
		this.membership_text_color = membership_text_color;
	}
	public JSONArray getMembershipBenefits() {
		return membership_benefits;
	}
	public void setMembershipBenefits(JSONArray membership_benefits) {
		this.membership_benefits = membership_benefits;
	}
	public String getNextMembershipName() {
		return next_membership_name;
	}
	public void setNextMembershipName(String next_membership_name) {
		this.next_membership_name = next_membership_name;
	}
	public int getNextMembershipPointLeft() {
		return next_membership_point_left;
	}
	public void setNextMembershipPointLeft(int next_membership_point_left) {
		this.next_membership_point_left = next_membership_point_left;
	}
	public String getMembershipNotes() {
		return membership_notes;
	}
	public void setMembershipNotes(String membership_notes) {
		this.membership_notes = membership_notes;
	}
}
