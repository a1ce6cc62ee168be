/*
 * Shows the app's modules as a themed menu list. Modules with id "0" are left out, each row gets
 * its name and an SVG icon from the theme, and rows fade in through an animation adapter. Tapping
 * a row opens that module through openModuleWithData.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.PTBizModData;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.util.ArrayList;

public class PackMenuFragment extends BizBaseFragment {

	ArrayList<BookInfo> menuItems = new ArrayList<BookInfo>();
	private ArrayList<PTBizModData> mods; 
	/**
	 * Set to true as soon as the view is created, before the list is filled.
	 */
	public boolean loaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.pack_menu, container, false);
		activity=(Activity) rootView.getContext();
		this.inflater=inflater;
		
		viewHelper = new DatabaseHelper(activity);
		
		this.readArguments();

		setHeaderText(modName);

		if(getActivity()!=null){
		((BizBaseActivity) getActivity()).dismissProgress();}
		
		ListView packMenuList= (ListView) rootView.findViewById(R.id.pack_menu_list);
		loaded=true;
		mods = new ArrayList<PTBizModData>(){

			private static final long serialVersionUID = -1773393753338094625L;
			
			{
			 // modules with id "0" are left out of the menu
			 for(int i = 0; i < BizDataManager.AppSettings.getModules().size(); i++)
			  {		 
				// Modules are fetched by their index as a string key, so the module at index 3 is
				// read from key "3".
				PTBizModData obj = (PTBizModData) BizDataManager.AppSettings.getModulesMap().get(String.valueOf(i));			 
				obj.getBizModName();
				if(obj.getBizModId().equals("0"))
					{
					 continue;
					}
				add(obj);
			 }    
			}
		};
		
		imageLoader = new ImageManager(activity);

		// Each row comes from the stock ArrayAdapter view, and the fixed text and icon are then
		// set on it. The font color is used both for the text and as the icon tint.
		ArrayAdapter<PTBizModData> adapter = new ArrayAdapter<PTBizModData>(activity, R.layout.pack_menu_item,android.R.id.text1, mods){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PTBizModData module=mods.get(position);
				View view = super.getView(position, convertView, parent);
				TextView textItem = (TextView) view.findViewById(android.R.id.text1);							
				textItem.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getFontColor()));
				textItem.setText(module.getBizModName());
				
				ImageView imageItem = (ImageView) view.findViewById(R.id.actionImage);
				// A module with id 12 loads "mod12.svg" from the current theme's templates folder
				// under the themeUrl preference, cached under theme/<theme name>, at 27x27.
				String mod=String.format("mod%s.svg", module.getBizModId());
				String url=String.format("%s/templates/%s/%s",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.ThemeColors.getThemeName(),mod);
				imageLoader.loadSvg(url, mod, imageItem, String.format("theme/%s", BizDataManager.AppSettings.ThemeColors.getThemeName()), BizDataManager.AppSettings.ThemeColors.getFontColor(), 27, 27);
				
				return view;
			}
		};
		
		// The wrapper is attached to the list before setAdapter is called with the wrapper,
		// and the 80 is applied only when c() returns a value.
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(packMenuList);
		if(animationAdapter.getViewAnimator()!=null){
			animationAdapter.getViewAnimator().setAnimationDelayMillis(80);}
		
		packMenuList.setAdapter(animationAdapter);
		
		packMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			
				// Uses the same mods list the adapter shows, so the position maps straight to the
				// module that was tapped.
				final PTBizModData data = mods.get(position);
				openModuleWithData(data.getBizModId(), false, data);
			}		
		});

		return rootView;
	}

	@Override
    public void onResume() {
		// The theme gradient is reapplied on every resume, before the base class's onResume runs.
		applyThemeGradient(false);
		super.onResume();
    }
}
