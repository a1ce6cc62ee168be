/*
 * Pages through a JSON array of image strings, inflating a page for each position and loading its
 * image. With no image mode, the string goes straight to Picasso and each page takes 90% of the
 * pager width. With a mode, the string is joined to a base URL from preferences and loaded through
 * the image manager at 320 by 176, and pages use the default width. saveState returns null, so no
 * pager state is kept across restores.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryPagerAdapter extends PagerAdapter
{
	Activity activity;
	LayoutInflater inflater;
	/**
	 * This field is overwritten on every instantiateItem, so it refers only to the image of the
	 * page created most recently.
	 */
	ImageView categoryImage;
	public JSONArray images=new JSONArray();
	ImageManager imageLoader;
	int layoutId;
	String imageMode;

	public CategoryPagerAdapter(Activity activity,JSONArray items, int layoutId,String imageMode)
	{
		this.activity=activity;
		this.images=items;
		this.imageLoader=new ImageManager(this.activity);
		this.layoutId=layoutId;
		this.imageMode=imageMode;
	}

	@Override
	public int getCount() { return this.images.length(); }
	@Override
	public Parcelable saveState() { return null; }
	@Override
	public void restoreState(Parcelable state,ClassLoader loader){}
	@Override
	public boolean isViewFromObject(View view, Object object) { return view == object; }

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View itemView;
		this.inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The page is inflated without attaching; it is added to the container below and removed
		// in destroyItem.
		itemView=this.inflater.inflate(this.layoutId,container,false);
		try
		{
			this.categoryImage=(ImageView)itemView.findViewById(R.id.categoryImage);
			// If no value exists at this position, the JSONException skips image loading, but the
			// page is still added.
			String categoriImg=this.images.getString(position);
			if(AppUtils.isEmptyOrNull(this.imageMode)==true)
			{
				Picasso.with(activity).load(categoriImg).into(this.categoryImage);
			}
			else
			{
				String nontlsImageFile=String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl",activity),categoriImg);
				String imageFile=AppUtils.chooseUrl(nontlsImageFile,categoriImg);
				try
				{
					this.imageLoader.displayImageForced(imageFile, CategoryPagerAdapter.this.activity, this.categoryImage, this.imageMode,320, 176, false);
				}
				catch(Exception ex)
				{
					ThrowableExtension.printStackTrace(ex);
				}
			}
		} catch (JSONException e) { ThrowableExtension.printStackTrace(e); }
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The cast requires the layout's root to be a RelativeLayout, since the object is the view
		// returned by instantiateItem.
		RelativeLayout item=(RelativeLayout) object;
		container.removeView(item);
	}

	@Override
	public float getPageWidth(int position)
	{
		if(AppUtils.isEmptyOrNull(imageMode)==true)
		{
			// A width below 1 leaves part of the next page visible.
			return 0.9f;
		}
		else
		{
			return super.getPageWidth(position);
		}
	}

	public void refresh()
	{
		notifyDataSetChanged();
	}
}
