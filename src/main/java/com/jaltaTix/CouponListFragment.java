/*
 * Loads the business's coupons on a worker thread and shows them in a RecyclerView, or a
 * no-coupons label when none come back. fetchCoupons calls PaptapApi.getCoupons off the main
 * thread and posts a message code to CouponHandler. On code 2 the handler copies coupons into
 * displayedCoupons and calls showCoupons; on code 0 it shows errorMessage and goes back. A tap
 * opens the coupon's details screen with the coupon passed as "coupon_data".
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldeto.CouponRecyclerAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.admin.elements.LoyaltyPopupView;
import com.paptap.pt318311.R;

import devTools.PaptapApi;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CouponListFragment extends BizBaseFragment {

	/**
	 * Created with the fragment, bound to the looper of the thread that creates it, and holding
	 * the fragment only weakly.
	 */
	private final CouponHandler handler = new CouponHandler(this);

	ArrayList<HashMap<String,Object>> couponItems = new ArrayList<HashMap<String,Object>>();

	ArrayList<PTCouponObject> coupons = new ArrayList<PTCouponObject>();
	
	/**
	 * The list the adapter shows; it is set from coupons on message 2.
	 */
	ArrayList<PTCouponObject> displayedCoupons = new ArrayList<PTCouponObject>();
	ArrayList<PTCouponObject> filteredCoupons = new ArrayList<PTCouponObject>();
	
	RecyclerView couponList;

	CouponRecyclerAdapter couponAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.frame_cupon, container, false);
		this.rootView = rootView;

		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
		viewHelper = new DatabaseHelper(activity);

		applyThemeGradient(false);
		
		// The counter set here is passed to the adapter and to each details screen as
		// workingOnLocal.
		counter = 0;
		
		couponList = (RecyclerView) rootView.findViewById(R.id.listCoupons);

		// With no connection the screen is left at once and nothing is fetched.
		if(checkConnectivity() == 0) {
			((BizBaseActivity) getActivity()).handleBack(true);
			return rootView;
		}

		readArguments();
		populateCategories();

		return rootView;
	}

	private void populateCategories() {
		setHeaderText(modName);
		fetchCoupons();
	}

	private void fetchCoupons() {
		// A new dialog is made when none exists or the current one is hidden.
		if(((BizBaseActivity) getActivity()).progressDialog == null || !((BizBaseActivity) getActivity()).progressDialog.isShowing())
			((BizBaseActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
		// The dialog is not cancelable, so the user waits until showCoupons or the error path
		// dismisses it.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on the worker thread; any exception turns into message 0.
					coupons = PaptapApi.getCoupons(bizId, "-1", "", "", activity);
					handler.sendEmptyMessage(2);                    

				} catch (Exception e) { 
					// errorMessage is written before the message is sent, so the handler reads the
					// new value.
					errorMessage  = activity.getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}					                    
			}
		}).start();
	}

	private void showCoupons(){

		// An empty result adds a label to main_div instead of setting an adapter.
		if(displayedCoupons.size() > 0) {
			couponAdapter = new CouponRecyclerAdapter(activity, displayedCoupons, new CouponRecyclerAdapter.OnCouponClickListener() {
				@Override
				public void onCouponClick(PTCouponObject object) {

					Bundle b = new Bundle();
					b.putString("Label", object.getHeader().trim() );
					b.putString("Layout", "coupon");
					b.putString("ms_view_type", "Coupons_Info");
					b.putInt("workingOnLocal", counter);
					b.putString("modID", modId);
					b.putString("biz_id", bizId);
					b.putString("biz_num_mod", bizNumMod);
					// Unescapes the header the same way as the title: \' becomes ' and \" becomes
					// ".
					b.putString("biz_mod_mod_name", object.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
					b.putSerializable("coupon_data", object);

					((BizBaseActivity)getActivity()).openScreen(b);
				}
			}, new CouponRecyclerAdapter.OnCouponLongClickListener() {
				@Override
				public void onCouponLongClick(PTCouponObject object) {

				}
			});
			couponAdapter.workingOnLocal = counter;
			
			couponList.setLayoutManager(new LinearLayoutManager(getContext()));

			couponList.setAdapter(couponAdapter);
		} else {
			RelativeLayout body = (RelativeLayout)rootView.findViewById(R.id.main_div);
			body.addView(LoyaltyPopupView.createLabelLayout(activity, getResources().getString(R.string.menu_label_267)));
		}
		((BizBaseActivity) getActivity()).dismissProgress();
	}
	
	
	@Override
	public void onPause(){
		
		// Any web views are paused together with the fragment.
		if(webView != null) webView.onPause();
		if(webViewSecondary != null) webViewSecondary.onPause();
		
		super.onPause();
	}

	private static class CouponHandler extends Handler {
		private final WeakReference<CouponListFragment> activityRef;

		public CouponHandler(CouponListFragment parent) {
			activityRef = new WeakReference<>(parent);
		}

		@Override
		public void handleMessage(Message msg){
			// If the fragment has already been collected, the message does nothing.
			CouponListFragment parent = activityRef.get();
			if (parent != null) {
				if (msg.what==0) {
					AppUtils.showToastDefault(parent.activity,
							(ViewGroup) parent.activity.findViewById(R.id.custom_toast_layout_id), parent.errorMessage, "error");
					// getActivity is checked because the fragment may be detached by the time the
					// error arrives.
					if (parent.getActivity() != null) ((BizBaseActivity) parent.getActivity()).handleBack(true);
				}

				// Message 1 shows displayedCoupons as they are, without copying from coupons.
				if (msg.what==1) {
				parent.showCoupons();

			}else if(msg.what==2){

				parent.displayedCoupons = parent.coupons;
				parent.showCoupons();
			}

				super.handleMessage(msg);
			}
		}
	}
}
