/*
 * Market screen for one pack. onCreate reads the layout and packid extras, builds the shared
 * frame, then adds the named layout, or an offline view when there is no network. For the applist
 * layout a worker thread fetches the pack and its apps into fields and posts a result code to a
 * main-thread Handler. That Handler hides the loading overlay, then either fills the grid through
 * BizGridAdapter or shows an error toast.
 */
package com.pack;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.PaptapApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PackList extends MarketActivity {	
	
	ArrayList<HashMap<String, Object>> bizItems;
	ArrayList<HashMap<String,String>> appList = new ArrayList<HashMap<String, String>>();
	GridView appsGrid;	
	
	String errorMessage;
	BizGridAdapter adapter = null;
	
	/**
	 * Created with the activity on the main thread, so messages sent from the worker thread are
	 * handled on the UI thread.
	 */
	private final ListHandler handler = new ListHandler(this);
	
	private static class ListHandler extends Handler{
		/**
		 * Weak, so a pending message does not keep a finished activity alive; if the activity has
		 * been collected, the message is dropped.
		 */
		private final WeakReference<PackList> listRef; 

	    public ListHandler(PackList list) { 
	        listRef = new WeakReference<PackList>(list); 
	    }

		@Override
		public void handleMessage(Message msg) {
			
			PackList list = this.listRef.get();
			if(list != null){
				try{
					// Wrapped because hideLoading throws when showLoading never ran, for example
					// after an early return in setContentView.
					list.hideLoading();
				}catch(Exception ex){ThrowableExtension.printStackTrace(ex);}
				
				if (msg.what == 1){   
					// A first entry whose biz_id is "error" marks a failed apps request. An
					// empty list is shown as an empty grid.
					if(!list.appList.isEmpty() && list.appList.get(0).get("biz_id").equals("error")){
						AppUtils.showToast(list, (ViewGroup) list.findViewById(R.id.custom_toast_layout_id), list.getResources().getString(R.string.menu_label_49), "error", 0,true);
					}else{			
						list.showApps();
					} 
				}
				else if (msg.what == 0){
					// Code 0 is sent by the worker's catch block after it has set errorMessage.
					AppUtils.showToastDefault(list, (ViewGroup) list.findViewById(R.id.custom_toast_layout_id), list.errorMessage,"error");
				}
				super.handleMessage(msg);
			}
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		if(!AppUtils.getPreference("isAppetize", PackList.this).equals("1")){
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}		
		
		Bundle extras = getIntent().getExtras();
		String layout = extras.getString("layout");
		// Assigned before setContentView because the base class builds AppConfig from it there.
		packId = extras.getString("packid");			
		
		setContentView(R.layout.pack_template);	
	
		layoutName = layout; 
			
		// The layout is looked up by its resource name; getIdentifier returns 0 when no layout has
		// that name.
		int layoutId = getResources().getIdentifier(layout, "layout", this.getPackageName());
		ViewGroup inclusionLayout = (ViewGroup) findViewById(R.id.inclusionlayout);					
		View v = null;
		
		if(AppUtils.isNetworkConnected(this))
		  v = this.getLayoutInflater().inflate(layoutId, null);
		else
		  v = createOfflineView();		
		
		inclusionLayout.addView(v);

		// Set after addView, because a view inflated with a null parent has no layout params until
		// it is added.
		v.getLayoutParams().height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		v.getLayoutParams().width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		
		// Only applist loads data; offline, loadPackData skips the fetch, so nothing hides the
		// loading overlay.
		if(layout != null)
			if(layout.equals("applist")){
			
				appsGrid = (GridView)findViewById(R.id.appsList);
				loadPackData();		
			}
	}	
	private void loadPackData(){
		if(AppUtils.isNetworkConnected(this))
		{		
			// Network calls run off the main thread in this order: pack, settings loaded from it,
			// body font from the loaded config, then the app list, then message 1. An exception at
			// any step sends 0 instead.
			Thread thread = new Thread(new Runnable() {
	            public void run() {
	           	   try{
	               	   bizItems = PaptapApi.getPack(packId, PackList.this );
	           		   settings.loadBizItems(bizItems,PackList.this);		
	           		   bodyFont = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", AppConfig.ConfigDefaults.getFontName()));     	  		   
	           	  	   appList = PaptapApi.getPackApps(packId, PackList.this );
	           		   handler.sendEmptyMessage(1);
	           		   
	             	 }catch(Exception e){
	             		 errorMessage = getResources().getString(R.string.comunication_error);
	             		 handler.sendEmptyMessage(0);
	                 }	          				
	              }
	            });
	        thread.start();
		}
	}
	/**
	 * Runs on the UI thread after a successful fetch; the title text, its colour and bodyFont come
	 * from the config the worker loaded.
	 */
	private void showApps(){
		TextView title = (TextView) findViewById(R.id.textAboutUsHeader);
		title.setText(AppConfig.ConfigDefaults.getTitle());
		title.setTextColor(Color.parseColor(AppConfig.ConfigDefaults.getTitleColor()));
		title.setTypeface(bodyFont);
		// A new adapter is made on each successful fetch, bound to the appList just fetched.
		adapter = new BizGridAdapter(this, appList);
		appsGrid.setAdapter(adapter);				
	}
	
	@Override
	public void onPause(){
		super.onPause();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override 
	public void onBackPressed() {		
		super.onBackPressed();		
	}	
}
