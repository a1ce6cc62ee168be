/*
 * Spinner adapter over a list of maps whose rows take their text from "_value" and their tag from
 * "_id". With useDefaultStyle false, text, drop-down divider and drop-down background use
 * ThemeColors; otherwise only the divider is set, to a fixed gray.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager.AppSettings.ThemeColors;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorSpinnerAdapter extends SimpleAdapter {
	
	public boolean enabled = false; 
	
	private Activity activity;
	public boolean useDefaultStyle;

	public ColorSpinnerAdapter(Activity activity, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean useDefaultStyle) {
		super(activity, data, resource, from, to);
		this.useDefaultStyle = useDefaultStyle;
		this.activity = activity;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View spinnerView;
        
        if(convertView==null){
        	// The closed spinner always inflates custom_spinner_item_text, whatever resource was
        	// passed to the constructor; a recycled view is reused as is.
        	spinnerView = activity.getLayoutInflater().inflate(R.layout.custom_spinner_item_text, parent, false);
        } else{
        	spinnerView = convertView;
        }      
                
        // Unchecked cast: every data map must be a HashMap of strings, or this throws
        // ClassCastException.
        HashMap<String, String> itemOBj = (HashMap<String, String>) getItem(position);   
        
        TextView tv = (TextView) spinnerView.findViewById(R.id.text1);
        tv.setText(itemOBj.get("_value"));
        if(!useDefaultStyle) 
        	tv.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
        
        // The tag carries "_id" so callers can read the id from the selected view.
        spinnerView.setTag(itemOBj.get("_id"));
        
        return spinnerView;
    }
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down rows use the base adapter's view, styled here
        View spinnerView = super.getView(position, convertView, parent);
        // Assumes the drop-down container is a ListView, since the divider is set on it.
        ListView spinnerList = (ListView) parent;
        if(!useDefaultStyle){
        	ColorDrawable color = new ColorDrawable(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
        	spinnerList.setDivider(color);
        } else{
        	ColorDrawable color = new ColorDrawable(ContextCompat.getColor(activity, R.color.purchaceGrayLight));
        	spinnerList.setDivider(color);
        }
        // Divider height and the padding below are in pixels, not dp.
        spinnerList.setDividerHeight(1);
        
        TextView tv = (TextView) spinnerView.findViewById(R.id.text1);
        tv.setPadding(10, 5, 10, 5);
        if(!useDefaultStyle){
        	tv.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
        	parent.setBackgroundColor(Color.parseColor(ThemeColors.getBackgroundColor()));
        }
        return spinnerView;
    }

}
