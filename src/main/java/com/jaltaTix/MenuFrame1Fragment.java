/*
 * Inflates the first buttons menu, resolves the configured default menu id to a menu item
 * position, builds the action menu from it and pushes that value onto the activity's navigation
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

public class MenuFrame1Fragment extends BaseActionMenuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.frame_buttonsmenu1,container, false);
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
		
		int resultId = Integer.parseInt(BizDataManager.AppSettings.getDefaultMenuId());

		if(resultId != 0){
			
			ArrayList<PTAuditRecord> items = BizDataManager.AppSettings.getMenuItems();
			int itemsCnt = items.size();
			PTAuditRecord item;
			// Fixed before the loop, so reassigning resultId never alters what is matched; the
			// last item with target "1" and this reason wins, so a default of 7 found at index 3
			// yields 3.
			String menuId = String.valueOf(resultId);
			
			for (int i = 0; i < itemsCnt; i++) {
				item = items.get(i);
				if(item.getTarget().equals("1") && item.getReason().equals(menuId)) resultId = i;
			}
			
		}


		buildActionMenu(resultId);

		final BizBaseActivity creator = (BizBaseActivity) this.getActivity();
		creator.navigationStack.add(String.valueOf(resultId));

		return rootView;
	}
}
