/*
 * Inflates the third buttons menu, resolves the configured default menu id to a menu item
 * position, builds the side menu from it and pushes that value onto the activity's navigation
 * stack.
 */
package com.jaltaTix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTAuditRecord;
import com.paptap.pt318311.R;

import java.util.ArrayList;

public class MenuFrame3Fragment extends BaseActionMenuFragment {

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.frame_buttonsmenu3,container, false);
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
		
		int resultId = Integer.parseInt(BizDataManager.AppSettings.getDefaultMenuId());

		if(resultId != 0){
			
			ArrayList<PTAuditRecord> items = BizDataManager.AppSettings.getMenuItems();
			int itemsCnt = items.size();
			String defaultId = String.valueOf(resultId);
			PTAuditRecord item;
			
			for (int i = 0; i < itemsCnt; i++) {
				item = items.get(i);
				// Only items with target "1" count, and the loop does not stop at a hit, so the
				// last matching index wins; defaultId was fixed beforehand, so reassigning
				// resultId never affects the comparison.
				if(item.getTarget().equals("1") && item.getReason().equals(defaultId)) resultId = i;
			}
			
		}	
		
		buildSideMenu(resultId);	
		
		final BizBaseActivity creator = (BizBaseActivity) this.getActivity();
		creator.navigationStack.add(String.valueOf(resultId));
		
		return rootView;
	}

}
