package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.PTCalendarClass;

import java.util.ArrayList;

/**
 * The list of a business's classes: AppointmentAdapter's class rows.
 */
public class ClassListAdapter extends AppointmentAdapter {
	public ClassListAdapter(Activity a, ArrayList<PTCalendarClass> list, int layoutRes) {
		super(a, list, layoutRes);
	}
}
