package com.meldeto;

import android.app.Activity;

import org.json.JSONArray;

/**
 * The preview pages of one theme's files: CategoryPagerAdapter's image pages.
 */
public class ThemeItemPagerAdapter extends CategoryPagerAdapter
{
	public ThemeItemPagerAdapter(Activity activity, JSONArray files, int layoutId, String imageMode)
	{
		super(activity, files, layoutId, imageMode);
	}
}
