/*
 * Binds a list of string maps, one per business, to grid cells that each show an icon, a short
 * name and a click target. getView reuses cells through a ViewHolder kept in each cell's tag,
 * loads the icon through ImageManager and styles the label from AppConfig defaults. A click reads
 * the row back by its stored position, resets some shared app settings and packs the row's ids
 * into a Bundle. It then starts a layout activity chosen by name with request code 101, setting
 * launched once that call returns.
 */
package com.pack;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BizGridAdapter extends BaseAdapter {
    private Activity activity;    
    /**
     * Rows are read by key: biz_icon, biz_short_name, biz_id, biz_first_id, biz_num_mod,
     * ms_view_type and biz_layout must all be present, because each value is trimmed and a missing
     * key gives a NullPointerException.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Becomes true after a click has started a layout activity; nothing in this class sets it
     * back.
     */
    public boolean launched = false;
    /**
     * Each adapter keeps its own inflater.
     */
    private LayoutInflater inflater = null;
    public ImageManager imageLoader; 
    View currentView;
    public BizGridAdapter(Activity activity, ArrayList<HashMap<String, String>> items) 
    {
       this.activity = activity;
       this.items = items;
       inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       imageLoader=new ImageManager(activity.getApplicationContext());
    }
    @Override
    public int getCount() {
       return items.size();
    }
    @Override
    public Object getItem(int position) {
       return position;
    }
    @Override
    public long getItemId(int position) {
       return position;
    }
    
    @Override
    public View getView(int pos, View v, ViewGroup parent) 
    {
    	final ViewHolder holder;
	  	 
		  // The icon URL is a base URL read from a stored preference, then /icon/, then the
		  // trimmed biz_icon; chooseUrl then receives both this URL and the bare icon value.
		  String iconUrl =  String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", activity),items.get(pos).get("biz_icon").trim());
    	  currentView = v;		  	 
		  iconUrl = AppUtils.chooseUrl(iconUrl,items.get(pos).get("biz_icon").trim());	    	  
		  
		  String label;	    	  
    	  
    	  // A null v means there is no recycled cell, so one is inflated and its three child views
    	  // are cached in a ViewHolder set as its tag; a recycled cell then skips the findViewById
    	  // lookups.
    	  if(v == null){
    		  currentView = inflater.inflate(R.layout.pack_icon_layout, null);		  		
    		  holder = new ViewHolder();   		    		  
    		  holder.container = (LinearLayout)currentView.findViewById(R.id.layoutGridbtn);
    		  holder.icon =(ImageView)currentView.findViewById(R.id.imgGridInflater);
    		  holder.label = (TextView)currentView.findViewById(R.id.griditemtext);    		   		  
    		  currentView.setTag(holder);
    	  }else{
    		  holder = (ViewHolder) currentView.getTag();
    	  }
     	     

		  // The position is stored on the container, so the click listener reads the tapped row
		  // from the clicked view itself.
		  holder.container.setTag(pos);
     	  holder.icon.setTag(iconUrl);
     	 // Image loading errors are printed and skipped, so the cell goes on without a newly
     	 // loaded icon.
     	 try{
     		 imageLoader.loadImage(iconUrl,holder.icon, String.format("bizImages/%s",items.get(pos).get("biz_id")),80,80);
     	 }catch(Exception ex){ThrowableExtension.printStackTrace(ex);}	    	  
     	      
    	  // The typeface is created again from the configured asset font on every bind.
    	  final Typeface font = Typeface.createFromAsset(activity.getAssets(), String.format("fonts/%s", AppConfig.ConfigDefaults.getFontName()));
    	  
    	  // Backslash-escaped quotes are unescaped; for example, a stored Joe\'s is shown as
    	  // Joe's, and \" becomes ".
    	  label = items.get(pos).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");    	      			
    	  holder.label.setText(label);
    	  // parseColor throws IllegalArgumentException if the configured text colour string is not
    	  // a colour it recognises.
    	  holder.label.setTextColor(Color.parseColor(AppConfig.ConfigDefaults.getTextColor()));
    	  holder.label.setTypeface(font);   	  
    	  
    	  holder.container.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {		
		        	final int pos = (Integer)view.getTag();			        		   
					String biz_id = items.get(pos).get("biz_id").trim();
					
					String subitem_id = items.get(pos).get("biz_first_id").trim();		
					String biz_num_mod = items.get(pos).get("biz_num_mod").trim();
					String ms_view_type = items.get(pos).get("ms_view_type").trim();
					String bizLayout = items.get(pos).get("biz_layout").trim();			
					
					// Before the launch, the start screen is set, BizInfo is cleared and the
					// fromShortcut preference is stored as "0".
					BizDataManager.AppSettings.setStartScreen("category.Category");														
					BizDataManager.AppSettings.BizInfo.setValue("");	
					AppUtils.saveStringPreference("fromShortcut","0", activity);
					
					// biz_first_id travels under the key modID; the level, parent, module name and
					// fromMenu values are fixed for every launch from this grid.
					Bundle bundle = new Bundle();		                		 								
					bundle.putString("biz_id", biz_id);
		        	bundle.putString("biz_num_mod", biz_num_mod);        	
		        	bundle.putString("modID", subitem_id);
		        	bundle.putString("biz_mod_mod_name", "");
		        	bundle.putString("ms_level_no","1");
		        	bundle.putString("md_parent", "0");
		        	bundle.putString("ms_view_type", ms_view_type);
		        	bundle.putString("fromMenu", "0");
		        	
		        	try{
		        		// The target class is com.jaltaTix.Layout followed by biz_layout; for
		        		// example, "3" gives com.jaltaTix.Layout3. An unknown class is caught, and
		        		// nothing starts.
		        		Intent myIntent = new Intent(activity,Class.forName(String.format("com.jaltaTix.Layout%s",bizLayout)));
		        		myIntent.putExtras(bundle);		        			
		        		((Activity)view.getContext()).startActivityForResult(myIntent, 101);
		        		// Reached only when startActivityForResult returns; a
		        		// ClassNotFoundException skips it.
		        		launched = true;
		        	}catch(ClassNotFoundException ex){ThrowableExtension.printStackTrace(ex);}	        		
		        }
		    });    	      
        return currentView;    
    }
    
    /**
     * One instance per inflated cell, stored as that cell's tag.
     */
    public static class ViewHolder {    
		  public LinearLayout container;
		  public ImageView icon;
	      public TextView label;	      
    }
}
