/*
 * Shows the business's modules as a grid and opens the module a user taps. Unlike the cover flow
 * menu, it fetches nothing. onCreateView applies the theme, then, when checkConnectivity is not 0,
 * reads arguments and builds the grid at once through populateCategories and setupGrid; otherwise
 * it goes back. The handler maps message 0 to an error toast and back, 1 to an adapter refresh,
 * and 3 to a grid rebuild.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldeto.MenuGridAdapter;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizModData;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuGridFragment extends BizBaseFragment {

	/**
	 * Bound to the looper of the thread that creates the fragment, and holds the fragment weakly
	 * so pending messages touch it only while it is still referenced.
	 */
	private final MenuHandler handler = new MenuHandler(this);
	ArrayList<PTBizModData> modules;
	ViewGroup parentContainer;
	MenuGridAdapter adapter;
	
	private static class MenuHandler extends Handler {
		private final WeakReference<MenuGridFragment> fragmentRef;

		public MenuHandler(MenuGridFragment fragment){
			this.fragmentRef = new WeakReference<MenuGridFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MenuGridFragment curFragment = fragmentRef.get();
			if (curFragment != null) {
				if (msg.what == 0) {
					AppUtils.showToastDefault(curFragment.activity, (ViewGroup) curFragment.activity.findViewById(R.id.custom_toast_layout_id), curFragment.errorMessage, "error");  
					((BizBaseActivity) curFragment.getActivity()).handleBack(true);
				}

				if (msg.what == 1) {
					curFragment.adapter.notifyDataSetChanged();
				}

				if (msg.what == 3) {
					curFragment.setupGrid();
				}

				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.frame_menugrid, container, false);
		this.rootView = view;
		
		//save container
		parentContainer = container;
		
		activity = (Activity) view.getContext();
		this.inflater = inflater;
		
		viewHelper = new DatabaseHelper(activity);

		// Setting cad color for text view and ad container
		applyThemeGradient(false);
		
		// A result of 0 goes back without reading arguments, though the themed view is still
		// returned.
		if(checkConnectivity() != 0) {
			readArguments();
			populateCategories();
		} else {
			// Invoke cancel button action
			((BizBaseActivity) getActivity()).handleBack(true);
		}

		return view;
	}

	private void populateCategories() {
		// Put the bizName on the cart/header
		setHeaderText(AppSettings.bizInfo.getBizName());
		setupGrid();
	}
	
	private void setupGrid() {
		//Logo
		setupLogo();
		
		// ListView Item Click Listener
		GridView grid = (GridView) rootView.findViewById(R.id.appsList);
		// The same list backs the adapter and the click lookup, so grid positions map directly to
		// modules.
		modules = AppSettings.getModules();

		adapter = new MenuGridAdapter(activity, modules);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				PTBizModData currMod = modules.get(position);
				// Module id "7" in demo mode shows a snackbar instead of opening the module.
				if (currMod.getBizModId().equals("7") && AppSettings.isDemoMode()) {
					AppUtils.showSnackbar(getActivity().findViewById(R.id.container_main), 
							getResources().getString(R.string.real_customers), 
							R.color.white, Color.BLUE);
				} else {
					openModuleWithData(currMod.getBizModId(), false, currMod);
				}
			}
		});

		// dismiss progress
		((BizBaseActivity) getActivity()).dismissProgress();
		
	}

	/**
	 * Adds nothing beyond forwarding the result to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
