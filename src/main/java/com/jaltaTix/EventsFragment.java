/*
 * Lists the customer's upcoming events and offers a floating button that opens a calendar screen
 * for booking. A worker thread fetches the customer's meetings for this business and device and
 * posts message 2, or message 1 when offline, or message 0 on failure. For message 2,
 * EventsHandler copies each meeting into the local tbl_events table, deletes this business's local
 * rows the server did not return, and then builds the list. setupList fills the RecyclerView from
 * ScheduleApi.loadUpcomingMeetings rather than from the fetched events. The shared unusedCounter
 * on the activity lets onResume rebuild the list once after returning from the calendar screen.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.EventAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.ProductInfo;
import com.admin.elements.ScheduleApi;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EventsFragment extends BizBaseFragment {

	ImageManager imageManager;
	
	RecyclerView eventsList;
	private final EventsHandler handler = new EventsHandler(this);
	/**
	 * Written by the worker thread and read by the handler after message 2; each entry is expected
	 * to hold a JSONObject under "event_data".
	 */
	ArrayList<HashMap<String, Object>> events = new ArrayList<HashMap<String, Object>>();
    EventAdapter eventsAdapter = null;
    
    final int version=2;
    
	   
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.frame_events,container, false);
		activity=(Activity) rootView.getContext();
		this.inflater=inflater;

		viewHelper = new DatabaseHelper(activity);
		imageManager = new ImageManager(activity);
		// The device id kept in placeholder is sent with bizId when meetings are fetched.
		placeholder = DeviceInfo.deviceId;
		
		applyThemeGradient(false);
		
		eventsList = (RecyclerView) rootView.findViewById(R.id.listBtnList);

		// With checkConnectivity returning 0 the fragment leaves at once, without reading its
		// arguments or loading anything.
		if(checkConnectivity()==0){
			((BizBaseActivity) getActivity()).handleBack(true);
		}else{
			this.readArguments();
			showBackButton();
			populateCategories();
		}

		return rootView;
	}

    private void populateCategories(){

		// Offline, a tap only shows a toast. Online, it resets unusedCounter to 0 and replaces the
		// screen with a calendar screen for the same module and business.
		final View.OnClickListener launchEventScreen = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!AppUtils.isNetworkConnected((Context) activity)){
					AppUtils.showToastDefault(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_230),"error");
	             }else{
					((BizBaseActivity) getActivity()).unusedCounter=0;
					
					Bundle args = new Bundle();			
					args.putString("Label",getResources().getString(R.string.menu_label_215));
					args.putString("Layout", "event");
					args.putString("ms_view_type", "Calendar");
					args.putString("modID",modId);
					args.putString("biz_id",bizId);
					args.putString("biz_num_mod", bizNumMod);
					args.putString("biz_mod_mod_name",getResources().getString(R.string.menu_label_215));
					
					((BizBaseActivity) getActivity()).openScreenReplacing(args, true, false);
				}
			}
		};
		
		setHeaderText(getResources().getString(R.string.menu_label_231));

		
		TextView textAddEvent = (TextView) rootView.findViewById(R.id.textAddEvent);			
		textAddEvent.setText(getResources().getString(R.string.menu_label_208));
		textAddEvent.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
		
	
		// The floating button lives in the activity's layout, not in rootView. Its 50x50 icon is
		// tinted with the contrast color of the theme's button color.
		ImageView addEvent = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
		imageManager.loadSvg( String.format("%s/templates/%s/calendar.svg", AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.ThemeColors.getThemeName()), "calendar.svg", addEvent, String.format("theme/%s", BizDataManager.AppSettings.ThemeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()), 50,50);
		
		LinearLayout floatingspace = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
		if(floatingspace!=null){
			floatingspace.setVisibility(View.GONE);}

		if(BizDataManager.AppSettings.isFloatingButtonHidden()){
			getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
		}
		addEvent.setOnClickListener(launchEventScreen);

		setupUserHeader(false);
		loadEvents();
	}
	
	/**
	 * There are three outcomes: message 2 after a successful fetch, message 1 when offline (the
	 * local list is still shown), and message 0 with errorMessage when the call throws.
	 */
	private void loadEvents(){
		new Thread(new Runnable() {				
			@Override
			public void run() {
				try {
					if(AppUtils.isNetworkConnected((Context) activity)){
						events=ServerApi.getCustMeetings(bizId,placeholder,activity);
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (Exception ex) {			
					errorMessage=activity.getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
 
	 /**
	  * The list is built from ScheduleApi.loadUpcomingMeetings and not from the events field;
	  * message 2 calls this only after tbl_events has been rewritten. Both click listeners do
	  * nothing.
	  */
	 private void setupList(){
	        eventsAdapter = new EventAdapter(activity, 
	        		ScheduleApi.loadUpcomingMeetings(),	R.layout.event_selector,
	        		new EventAdapter.OnEventClickListener() {
						
						@Override
						public void onEventClick(ProductInfo item) {
						}
					}
					, new EventAdapter.OnEventLongClickListener() {
						
						@Override
						public void onEventLongClick(ProductInfo item) {
						}
					}
	        	);			
	        
	        eventsList.setLayoutManager(new LinearLayoutManager(getContext()));
	        eventsList.setAdapter(eventsAdapter);	
	        ((BizBaseActivity) this.getActivity()).dismissProgress();		 	
	 }
	
	 
	 @Override
	public void onDestroy()	{
		super.onDestroy();
	}
    
	@Override
	public void onPause()
	{
		// The floating button is hidden on pause and shown again on resume, so it is visible only
		// while this screen is in front.
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
		if(webView!=null){
			webView.onPause();
		}
		if(webViewSecondary!=null){
			webViewSecondary.onPause();
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
		// The list is rebuilt only when the activity's unusedCounter is 1, and the counter is then
		// reset to 0 so a later resume does not rebuild it again.
		if(((BizBaseActivity) getActivity()).unusedCounter==1){
			setupList();
			((BizBaseActivity) getActivity()).unusedCounter=0;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		showListButtons();
	}
	
	/**
	 * Turns a value into an SQL literal: null or JSONObject.NULL gives NULL, and a Number stays
	 * unquoted, so 42 gives 42. Anything else is quoted with embedded quotes doubled, so O'Neil
	 * gives 'O''Neil'.
	 */
	private static String sqlValue(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		return DatabaseUtils.sqlEscapeString(value.toString());
	}
	
	private static class EventsHandler extends Handler {
        private final WeakReference<EventsFragment> fragmentRef;

        public EventsHandler(EventsFragment fragment) {
            this.fragmentRef = new WeakReference<EventsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
        	EventsFragment fragment = this.fragmentRef.get();
            // Messages are dropped unless the fragment is still alive and attached, since every
            // branch uses its activity.
            if (fragment != null && fragment.getActivity() != null) {

            	if(msg.what == 0){
            		((BizBaseActivity) fragment.getActivity()).dismissProgress();
            	    AppUtils.showToastDefault(fragment.activity,(ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id),fragment.errorMessage,"error");
            	    ((BizBaseActivity) fragment.getActivity()).handleBack(true);
            	}
				
            	// Offline, the list is built from whatever ScheduleApi loads, without touching
            	// tbl_events.
            	if(msg.what == 1){
            	   fragment.setupList();
    	        }  
            	  
            	if(msg.what == 2){
            		try {
            			List<String> ids = new ArrayList<String>();
            			// Only the first entry is checked: without event_data, progress is
            			// dismissed and no list is built. An empty events list makes get(0) throw,
            			// which the catch below handles by going back.
            			if(fragment.events.get(0).get("event_data")==null){
        					((BizBaseActivity) fragment.getActivity()).dismissProgress();
        				}
        				else{
        					
        					for(int x = 0; x<fragment.events.size(); x++){	 			
                 		        //Process the Meeting 					      
                                JSONObject obj = (JSONObject)fragment.events.get(x).get("event_data");
                                // The JSON keys are copied into a plain map. A missing text field
                                // such as meet_emp_name makes toString() throw, and the whole
                                // batch falls to the catch.
                                Iterator<?> i = obj.keys();
                                HashMap<String,Object> map=new HashMap<String,Object>();
         					    String key = "";
         					   
         					    while(i.hasNext()){
         					        key = (String)i.next();
         					        map.put(key,obj.get(key));
         					    }
         					    	
         					    //Add this meeting to local database
         					    ids.add(sqlValue(map.get("meet_id")));
         					    fragment.errorMessage=map.get("meet_id").toString();
          					    // "insert or replace" overwrites a row that conflicts on a unique
          					    // key instead of failing, so repeated loads update rows rather
          					    // than stopping with an error.
          					    String queryMeetings=String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values "
              					  	+"(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
              					  	sqlValue(map.get("meet_id")),sqlValue(map.get("meet_secondary_id")),fragment.bizId,sqlValue(map.get("meet_emp_id")),DatabaseUtils.sqlEscapeString(map.get("meet_emp_name").toString()),
              					  	sqlValue(map.get("meet_type_id")),DatabaseUtils.sqlEscapeString(map.get("meet_type_name").toString()),DatabaseUtils.sqlEscapeString(String.valueOf(map.get("meet_start_timestamp"))),
              					  	DatabaseUtils.sqlEscapeString(String.valueOf(map.get("meet_end_timestamp"))),DatabaseUtils.sqlEscapeString(map.get("meet_cust_name").toString()),DatabaseUtils.sqlEscapeString(map.get("meet_emp_pic").toString()),
              					    map.get("meet_device_meeting_id")!=null? map.get("meet_device_meeting_id").toString():"",map.get("meet_payment_source")!=null? map.get("meet_payment_source").toString():"",map.get("meet_payment_source_id")!=null? map.get("meet_payment_source_id").toString():"");
              					          								       
         					    fragment.viewHelper.executeQuery(queryMeetings);	
        			        }
            			  
                    		 // drop local meetings the server no longer returns
                    		 if(ids.size()>0) { String queryMeetings =String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", AppUtils.joinWithSeparator(ids, ","),fragment.bizId);
                    		                    fragment.viewHelper.executeQuery(queryMeetings); }
                     		fragment.setupList();
        				}
            		} 	catch (Exception ex) {
            						((BizBaseActivity) fragment.getActivity()).dismissProgress();	
            						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            						((BizBaseActivity) fragment.getActivity()).handleBack(true);
            		}
            	}            	
            	super.handleMessage(msg);	
            }
        }
    }
	
}
