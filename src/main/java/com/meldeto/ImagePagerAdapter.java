package com.meldeto;

import android.app.Activity;

import org.json.JSONArray;

/**
 * The slider of a content element's pictures: CategoryPagerAdapter's image pages.
 */
public class ImagePagerAdapter extends CategoryPagerAdapter
{
	public ImagePagerAdapter(Activity activity, JSONArray images, int layoutId, String imageMode)
	{
		super(activity, images, layoutId, imageMode);
	}
}
