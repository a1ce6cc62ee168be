/*
 * Renders featured businesses from a JSONArray using a layout whose name is resolved once at
 * construction. Each row shows a category image, a business icon, a name and a category. getView
 * reads the JSON object at its position, fills the text, then builds an asset-or-URL path for the
 * category image and a chosen icon URL and hands both to the image manager. JSON errors and other
 * exceptions are logged, and the row is returned as far as it was filled.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FeaturedAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	JSONArray items = new JSONArray();
	View currentView;
	public ImageManager imageLoader;
	public Typeface typeface;
	/**
	 * Found by getIdentifier from the layout name; getIdentifier returns 0 when no layout has that
	 * name.
	 */
	private int layoutId = 0;
	Random random;

	public boolean expanded = false;
	/**
	 * Base folder for category images, joined below with the category id and the file name.
	 */
	public String imageBasePath = "graphics/category/";

	public FeaturedAdapter(final Activity activity, JSONArray data, String layoutName) {
		this.activity = activity;
		items = data;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/avantgargotitctregular.ttf");

		layoutId = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());

		imageLoader = new ImageManager(activity);
		
		random = new Random();
	}

	@Override
	public int getCount() {
		return items.length();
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
	public View getView(int position, final View view, ViewGroup parent) {
		currentView = view;
		// All the binding sits in one try, so a missing key (JSONException) stops at that field;
		// fields set before it keep their new values.
		try {
			FeaturedViewHolder holder = null;

			if (currentView == null) {
				currentView = inflater.inflate(layoutId, null);
				holder = new FeaturedViewHolder();

				holder.image = (ImageView) currentView.findViewById(R.id.featuredFavImage);
				holder.icon = (ImageView) currentView.findViewById(R.id.featuredFavIcon);
				holder.name = (TextView) currentView.findViewById(R.id.featuredFavAppName);
				holder.category = (TextView) currentView.findViewById(R.id.featuredFavAppCategory);

				currentView.setTag(holder);
			} else {
				holder = (FeaturedViewHolder) currentView.getTag();
			}

			holder.name.setTypeface(typeface);
			// Backslash-escaped quotes are unescaped, so \' becomes ' and \" becomes ".
			holder.name.setText(items.getJSONObject(position).getString("biz_short_name").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

			holder.category.setTypeface(typeface);
			holder.category.setText(items.getJSONObject(position).getString("cat_name"));

			// The file name joins the category id and the record's randNumber: cat_id 7 and
			// randNumber 3 give cat_id_7_3.png, loaded from graphics/category/7/cat_id_7_3.png at
			// 180 by 180.
			String imageName = String.format("cat_id_%s_%s.png", items.getJSONObject(position).getString("cat_id"), items.getJSONObject(position).getString("randNumber"));
			holder.image.setTag(imageName);
			imageLoader.loadAssetOrUrl(String.format("%s%s/%s", imageBasePath, items.getJSONObject(position).getString("cat_id"), imageName), activity, holder.image, 180, 180);

			// The full URL is the stored base-URL preference plus /icon/ plus the icon name;
			// AppUtils.chooseUrl picks between it and the bare name, and the chosen value also
			// becomes the view's tag.
			String iconSourceUrl = String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", activity), items.getJSONObject(position).getString("biz_icon").trim());
			String iconName = items.getJSONObject(position).getString("biz_icon").trim();
			String chooseUrl = AppUtils.chooseUrl(iconSourceUrl, iconName);

			holder.icon.setTag(chooseUrl);
			imageLoader.loadUrlSized(chooseUrl, activity, holder.icon, 60, 60);

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}

		return currentView;
	}

	public static class FeaturedViewHolder {
		public ImageView image;
		public ImageView icon;
		public TextView name;
		public TextView category;
	}
}
