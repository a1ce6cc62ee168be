/*
 * Shows a shop's deals as two horizontal sliders: discounted deals and featured deals.
 * onCreateView starts a background fetch through ServerApi.getShopDisplay, or reuses data it
 * already holds. The worker thread stores the result map in dealsData and posts message 2 to
 * DealsHandler, which calls showDeals on the handler's thread to bind the sliders. Tapping a deal
 * copies that item into the fragment's navigation fields and calls handleMenuSelection("9"). On
 * each resume a sticky category bar is inflated into crumbs and themed by applyHeaderTheme, and
 * onPause calls clearCrumbs.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.DealListAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DealsFragment extends BizBaseFragment {
	
	TwoWayGridView dealsSlider;
	TwoWayGridView featuredSlider;
	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructs the
	 * fragment; worker-thread results reach the UI only through the messages it receives.
	 */
	private final DealsHandler handler = new DealsHandler(this);
	
	ArrayList<PTBizLevelData> featuredDeals = new ArrayList<PTBizLevelData>();
	ArrayList<PTBizLevelData> discountedDeals = new ArrayList<PTBizLevelData>();
	/**
	 * Kept for the life of the fragment instance: onCreateView fetches only while this map is
	 * empty, so a recreated view is rebuilt from the cached map without another server call.
	 */
	HashMap<String, Object> dealsData = new HashMap<String, Object>();
	
	String headerTitle="";
	boolean isDefaultModule= false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=getActivity();
		viewHelper = new DatabaseHelper(activity);
		imageLoader = new ImageManager(activity);
		this.readArguments();
		headerTitle=this.getArguments().getString("biz_mod_mod_name");
		// A module id of "0" marks the default module. It is remapped to "9" and takes its title
		// from the app settings, and isDefaultModule later skips setupSearch, calls setupLogo,
		// shows the logo shade and hides the sub menu.
		if(modId.equals("0")){
			modId="9";
			modName=BizDataManager.AppSettings.getModName();
			headerTitle=BizDataManager.AppSettings.getModName();
			isDefaultModule=true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.frame_shop_deals, container,
				false);
		this.inflater=inflater;
		setHeaderText(headerTitle);
		applyThemeGradient(false);
		
		if (!isDefaultModule){
			setupSearch();
		}
		
		
		// Offline, nothing is fetched: only the themed no-internet text is shown and the progress
		// indicator is dismissed, so showDeals never runs for this view.
		if (AppUtils.isNetworkConnected((Context) activity)) {
			if(dealsData.size()==0){
				populateCategories();
			}else{
				showDeals();
			}
		}else{
			TextView noInternetView=(TextView) rootView.findViewById(R.id.noInternetText);
			noInternetView.setVisibility(View.VISIBLE);
			noInternetView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
			noInternetView.setText(getResources().getString(R.string.menu_label_366));
			((BizBaseActivity) getActivity()).dismissProgress();
		}
		return rootView;
	}
	
	public void populateCategories() {		
		// The server call runs off the main thread. dealsData is assigned before message 2 is
		// sent, so the handler reads the new map. Any exception, including a failed parse, becomes
		// errorMessage plus message 0, which leaves the screen.
		new Thread(new Runnable() {
			@SuppressLint("FloatMath")
			@Override
			public void run() {
				try {
					dealsData = ServerApi.getShopDisplay(bizId, activity);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					errorMessage = activity.getResources().getString(
							R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	public void showDeals(){
		// These are unchecked casts on the map. A missing "discounted" or "featured" key yields
		// null and the size() checks below throw; for message 2 the handler catches that and shows
		// a communication-error toast.
		discountedDeals=(ArrayList<PTBizLevelData>) dealsData.get("discounted");
		featuredDeals=(ArrayList<PTBizLevelData>) dealsData.get("featured");
		
		final LinearLayout dealsWrapper = (LinearLayout)rootView.findViewById(R.id.dealsWrapper);
		final LinearLayout featuredWrapper = (LinearLayout)rootView.findViewById(R.id.featuredWrapper);
		final TextView dealsLabelAll = (TextView)rootView.findViewById(R.id.dealsLabelAll);
		final TextView featuredLabelAll = (TextView)rootView.findViewById(R.id.featuredLabelAll);
		dealsLabelAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()));
		featuredLabelAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()));
		
		dealsLabelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Both "all" labels make the same call: a null first argument, "-1", and the fixed
				// title "All Products".
				performSearch(null,"-1","All Products"); 
			}
		});
		
		featuredLabelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				performSearch(null,"-1","All Products"); 
			}
		});
		
		// A wrapper is made visible only when its list has items; an empty list leaves it as the
		// layout inflated it.
		if(discountedDeals.size()!=0){
			dealsWrapper.setVisibility(View.VISIBLE);
		}
		if(featuredDeals.size()!=0){
			featuredWrapper.setVisibility(View.VISIBLE);
		}
		
		DealListAdapter adapterDeals = new DealListAdapter(getActivity(), discountedDeals, R.layout.deal_horizontal_cell);
	
		dealsSlider = (TwoWayGridView) rootView.findViewById(R.id.dealsOfTheDaySlider);
		dealsSlider.setAdapter(adapterDeals);
		dealsSlider.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// Navigation state is copied from the tapped item before handleMenuSelection("9")
				// reads it. levelNo is one deeper than the item's own level, so an item at level 2
				// opens level 3. The row id is turned into a string by formatting it with "%s".
				modName = discountedDeals.get(position).getHeader();
				parentId=String.format("%s", discountedDeals.get(position).getRowId());
				levelNo=String.valueOf(discountedDeals.get(position).getLevelNo()+1);
				viewType=discountedDeals.get(position).getNextViewType();
				BizDataManager.AppSettings.setSelectedLevel(discountedDeals.get(position));
				handleMenuSelection("9");
			}});
		
		// Featured deals use the vertical cell layout, while discounted deals above use the
		// horizontal one.
		DealListAdapter adapterFeature = new DealListAdapter(getActivity(), featuredDeals, R.layout.deal_vertical_cell);
		
		featuredSlider = (TwoWayGridView) rootView.findViewById(R.id.featuredSlider);
		featuredSlider.setAdapter(adapterFeature);
		featuredSlider.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				modName = featuredDeals.get(position).getHeader();
				parentId=String.format("%s", featuredDeals.get(position).getRowId());
				levelNo=String.valueOf(featuredDeals.get(position).getLevelNo()+1);
				viewType=featuredDeals.get(position).getNextViewType();
				BizDataManager.AppSettings.setSelectedLevel(featuredDeals.get(position));
				handleMenuSelection("9");
			}});
		
		if(isDefaultModule){
			setupLogo();
		}
		
		((BizBaseActivity) getActivity()).dismissProgress();
		
	}
	
	/**
	 * Looks up views inside categoriesView, so it must run after onResume has inflated that view.
	 * The default module swaps the sub menu for the logo shade.
	 */
	private void applyHeaderTheme(){
		LinearLayout imageMainLogoShade=(LinearLayout) rootView.findViewById(R.id.imageMainLogoShade);
		LinearLayout subMenu=(LinearLayout) categoriesView.findViewById(R.id.subMenu);
		if(isDefaultModule){
			imageMainLogoShade.setVisibility(View.VISIBLE);
			subMenu.setVisibility(View.GONE);
		}
		subMenu.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getBackgroundColor(),"CC"));
		
		TextView dealsLabel = (TextView) rootView.findViewById(R.id.dealsLabel);
		// Section labels get a trailing colon, so a string "X" shows as "X:".
		dealsLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_395))); 
		dealsLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
		
		TextView featuredLabel = (TextView) rootView.findViewById(R.id.featuredLabel);
		featuredLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_396))); 
		featuredLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
				
		TextView categoriesLabel = (TextView) categoriesView.findViewById(R.id.categoriesLabel);
		categoriesLabel.setText(getResources().getString(R.string.menu_label_141)); 
		categoriesLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
		
	}

	@Override
	public void onPause() {
		if(drawerShown){
			hideRightDrawer();
		}
		hideSearchButton();
		if(webView!=null){
			webView.onPause();
		}
		if(webViewSecondary!=null){
			webViewSecondary.onPause();
		}
		clearCrumbs();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new category bar is inflated and added to crumbs on every resume, then themed and
		// followed by the right drawer setup; onPause calls clearCrumbs before the next resume
		// adds another.
		categoriesView = inflater.inflate(R.layout.layout_stiky_category, null);
		crumbs.addView(categoriesView);
		applyHeaderTheme();
		setupRightDrawer();
	}
	
	
	/**
	 * Holds the fragment only through a WeakReference, so a message still queued does not keep a
	 * destroyed fragment alive; if the fragment is gone, the message is ignored.
	 */
	private static class DealsHandler extends Handler {
        private final WeakReference<DealsFragment> fragmentRef;

        public DealsHandler(DealsFragment fragment) {
            this.fragmentRef = new WeakReference<DealsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            DealsFragment fragment = fragmentRef.get();
            if (fragment != null) {
	
            	// The error path runs only while an activity is attached: it shows errorMessage as
            	// a toast, dismisses progress and goes back.
            	if(msg.what == 0 && fragment.getActivity() != null){
            		AppUtils.showToastDefault(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id),fragment.errorMessage,"error");
            		((BizBaseActivity) fragment.getActivity()).dismissProgress();
            		((BizBaseActivity) fragment.getActivity()).handleBack(true);
            	}
				
            	// Binding is wrapped in a try so that a malformed result becomes an error toast
            	// instead of a crash; the toast is shown only if the activity is still attached.
            	if(msg.what == 2){
            		try {					
            			fragment.showDeals();
            		} 	catch (Exception ex) {			
            			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);					
            			if(fragment.getActivity() != null){
            				AppUtils.showToastDefault(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id),fragment.activity.getResources().getString(R.string.comunication_error),"error");
            				((BizBaseActivity) fragment.getActivity()).dismissProgress();
            			}
            		}
            	}
            	
            	super.handleMessage(msg);	
            }
        }
    }

}
