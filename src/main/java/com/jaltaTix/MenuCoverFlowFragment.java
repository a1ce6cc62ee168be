/*
 * Shows the business's modules in a cover flow carousel and opens the module a user taps. When
 * checkConnectivity is not 0, onCreateView reads arguments and calls populateCategories; otherwise
 * it goes back. populateCategories runs a worker thread that either skips the server (result 2) or
 * fetches levels, then posts a message so the handler runs setupCoverFlow. setupCoverFlow builds
 * the adapter, sizes the carousel by screen density, and loads module data on a second thread that
 * posts message 1 to refresh the adapter. Errors post message 0, which shows a toast and goes
 * back.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldeto.ModuleGalleryAdapter;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.CoverFlow;
import devTools.DatabaseHelper;
import devTools.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MenuCoverFlowFragment extends BizBaseFragment {
	
	ModuleGalleryAdapter coverFlowAdapter;
	private int selectedIndex = 0;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment; both worker threads use it to get back to that thread.
	 */
	private final CoverFlowHandler handler = new CoverFlowHandler(this);
	ArrayList<PTBizLevelData> levels = new ArrayList<PTBizLevelData>();
	
	/**
	 * Static with a weak reference so queued messages do not keep a destroyed fragment alive; once
	 * the fragment is collected, messages are dropped.
	 */
	private static class CoverFlowHandler extends Handler {
		private final WeakReference<MenuCoverFlowFragment> fragmentRef;

		public CoverFlowHandler(MenuCoverFlowFragment fragment){
			this.fragmentRef = new WeakReference<MenuCoverFlowFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MenuCoverFlowFragment curFragment = fragmentRef.get();
			if (curFragment != null) {
				// Message 0 also needs a live activity, because handleBack is called on it; the
				// toast itself uses the stored activity field.
				if (msg.what == 0 && curFragment.getActivity() != null) {
					AppUtils.showToastDefault(curFragment.activity, (ViewGroup) curFragment.activity.findViewById(R.id.custom_toast_layout_id), curFragment.errorMessage, "error");  
					((BizBaseActivity) curFragment.getActivity()).handleBack(true);
				}

				if (msg.what == 1) {
					curFragment.coverFlowAdapter.notifyDataSetChanged();
				}

				// Message 3, sent when no server fetch was made, calls setupCoverFlow unguarded,
				// while message 4 after a fetch catches and prints any exception from it.
				if (msg.what == 3) {
					curFragment.setupCoverFlow();
				}
				
				if (msg.what == 4) {
					try {
						curFragment.setupCoverFlow();		
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

				// Reached only while the fragment is still referenced.
				super.handleMessage(msg);
			}
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.frame_menu, container, false);
		this.rootView = view;

		activity = (Activity) view.getContext();
		this.inflater = inflater;
		
		viewHelper = new DatabaseHelper(activity);
		
		// A result of 0 skips reading arguments and sends the user back, but the view is still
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
		
		Thread t = new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			@Override
			public void run() {
				try {
					// Connectivity is tested again on the worker thread; a result of 2 goes
					// straight to setup without the getLevels request.
					if (checkConnectivity() == 2) {
						handler.sendEmptyMessage(3);
					} else {
						// Uses the category and subcategory ids kept in preferences; the levels
						// field is replaced before message 4 is posted.
						levels = ServerApi.getLevels(bizId, modId, levelNo, parentId, 
								AppUtils.getPreference("CAT_ID", activity), 
								AppUtils.getPreference("SUB_CAT_ID", activity), activity);
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					// The string is read through the stored activity, so it still resolves if the
					// fragment is detached by then.
					errorMessage = activity.getResources().getString(R.string.comunication_error);
					// Any exception, including one from getLevels, ends in message 0, which shows
					// errorMessage and goes back.
					handler.sendEmptyMessage(0);
				}
			}
		});
		t.start();
	}
	
	private void setupCoverFlow() {
		//Logo
		setupLogo();
		
		//set cover flow adapter
		CoverFlow coverFlow = (CoverFlow) rootView.findViewById(R.id.coverflow);
		// The adapter reads the modules map while clicks index the modules list, so the two must
		// keep modules in the same order.
		coverFlowAdapter = new ModuleGalleryAdapter(activity, AppSettings.getModulesMap());
		
		//set cover flow size
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = 0;
		int density = metrics.densityDpi;
		// Picks an item width from the screen density; for medium density it also depends on pixel
		// width, so 720 px gives 280 and 1024 px gives 420, and unlisted densities get 700.
		switch(density) 
		{
		case DisplayMetrics.DENSITY_MEDIUM:
			if(metrics.widthPixels < 800)
				width = 280;
			else
		    	width = 420;		    
		    break;
		case DisplayMetrics.DENSITY_TV:
		case DisplayMetrics.DENSITY_HIGH:
			width = 350;
		    break;
		case DisplayMetrics.DENSITY_XHIGH:
			width = 420;
		    break;
		case DisplayMetrics.DENSITY_400:
		case DisplayMetrics.DENSITY_420:
		case DisplayMetrics.DENSITY_XXHIGH:
		    width = 644;
		    break;
		default: 
			width = 700;		
		}
		

		coverFlow.setAdapter(coverFlowAdapter);
		// Negative spacing makes neighbours overlap by half of width minus 100: a width of 280
		// gives -90, 644 gives -272 and 700 gives -300.
		coverFlow.setSpacing(-(width-100)/2);
		coverFlow.setAnimationDuration(1000);
		// Restores the position remembered from the last click, which is 0 for a new fragment.
		coverFlow.setSelection(selectedIndex);

		//setup coverflow
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				try {

					// Runs off the main thread; message 1 then calls notifyDataSetChanged on the
					// handler's thread, and a failure is only logged, leaving the list
					// unrefreshed.
					coverFlowAdapter.loadModules();

					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("error", e.getMessage());
				}
			}
		});
		loadThread.start();


		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				//remember index
				selectedIndex = position;
				PTBizModData currMod = AppSettings.getModules().get(position);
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

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try{
					TextView t = ((TextView) rootView.findViewById(R.id.textModuleName));
					// A text colour that Color.parseColor cannot read throws, and the outer catch
					// leaves the caption unchanged.
					t.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
					
					// Looks the module up under the position as a string key.
					PTBizModData thisMod = (PTBizModData) AppSettings.getModulesMap().get(String.valueOf(position));
					String title = "";
					try{
						// Removes escaping backslashes before quotes, so Joe\'s becomes Joe's and
						// \"Best\" becomes "Best"; a missing module or name throws here and the
						// caption becomes empty.
						title = thisMod.getBizModName().trim().replaceAll("\\\\\'", "\'").replaceAll("\\\\\"", "\"");
					} catch (Exception e) {
						if (e.getMessage() != null)
							Log.e("error", e.getMessage());

						title = "";
					}
					t.setText(title);
				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("error", e.getMessage());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Ignore.	
			}
		});
		
		//dismiss progress
		try {
			((BizBaseActivity) getActivity()).dismissProgress();
		} catch (Exception e) {
			// Reached when the activity is gone or is not a BizBaseActivity, for example when
			// setup runs after the fragment was detached.
			ThrowableExtension.printStackTrace(e);
		}

	}
	
	@Override
	public void onResume() {
		// Reapplies the theme gradient on every resume rather than only at creation.
		super.onResume();

		// Setting cad color for text view and ad container
		applyThemeGradient(false);
	}
	
}
