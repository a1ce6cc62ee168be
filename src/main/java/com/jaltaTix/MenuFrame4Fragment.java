/*
 * Inflates the fourth buttons menu, stores the activity and inflater in the inherited fields and
 * leaves menu building to rebuildMenu, with no default menu lookup or navigation stack push.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paptap.pt318311.R;

public class MenuFrame4Fragment extends BaseActionMenuFragment {

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.frame_buttonsmenu4,container, false);
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
				
		rebuildMenu();
			
		return rootView;
	 }

}
