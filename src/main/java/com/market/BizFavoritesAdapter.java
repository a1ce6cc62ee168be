/*
 * Binds a list of favorite businesses, each a map of string fields, to rows with an icon, a name,
 * a category and three accent-bordered buttons. getView reuses a recycled row through its holder,
 * fills the text, starts the icon load, then wires the buttons. Open builds a bundle from the
 * record and starts a layout activity picked by the record's layout number. Add passes the name,
 * id and icon to a shortcut helper. marketData must be assigned before the first row is drawn,
 * because every row reads its accent color.
 */
package com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.MarketObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.ShortcutHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BizFavoritesAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The inflater is static, so each new adapter replaces the one shared by all instances; the
	 * constructor sets it before any getView call.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * The constructor swaps this default for the caller's list reference, so positions index that
	 * same list.
	 */
	ArrayList<HashMap<String, String>> favorites = new ArrayList<HashMap<String, String>>();
	View currentView;
	public ImageManager imageLoader;
	public Typeface typeface;
	public MarketObject marketData;
	/**
	 * Set to true only after the open button has started a layout activity.
	 */
	boolean expanded = false;

	public BizFavoritesAdapter(final Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		favorites = data;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");

		imageLoader = new ImageManager(activity);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	/**
	 * Returns the position itself, not the record, so code that needs data must index favorites.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		currentView = view;
		BizFavoritesViewHolder holder = null;

		// A null view means nothing was recycled, so a row is inflated and its subviews are cached
		// in a holder kept as the row's tag; otherwise the cached holder is read back.
		if (currentView == null) {
			currentView = inflater
					.inflate(R.layout.biz_favorites_layout, null);
			holder = new BizFavoritesViewHolder();
			holder.icon = (ImageView) currentView
					.findViewById(R.id.imgGridInflater);
			holder.name = (TextView) currentView
					.findViewById(R.id.griditemtext);
			holder.subtitle = (TextView) currentView
					.findViewById(R.id.griditemsubtext);
			holder.removeButton = (TextView) currentView
					.findViewById(R.id.btnRemove);
			holder.addButton = (TextView) currentView
					.findViewById(R.id.btnAddIcon);
			holder.openButton = (TextView) currentView
					.findViewById(R.id.btnOpen);
			currentView.setTag(holder);
		} else {
			holder = (BizFavoritesViewHolder) currentView.getTag();
		}

		// The icon view is tagged with its icon name, and the load gets a path of icon/ plus the
		// business id, for example icon/42 for id 42, at 60 by 60.
		holder.icon.setTag(favorites.get(position).get("biz_icon").trim());
		imageLoader.loadImage(favorites.get(position).get("biz_icon").trim(),
				holder.icon, String.format("icon/%s", favorites.get(position).get("biz_id").trim()), 60, 60);

		// Stored names may hold backslash-escaped quotes; the two replaceAll calls turn \' into '
		// and \" into ", so Joe\'s shows as Joe's.
		String short_name = favorites.get(position)
				.get("biz_short_name").trim().replaceAll("\\\\'", "'")
				.replaceAll("\\\\\"", "\"");
		holder.name.setText(short_name);
		holder.name.setTypeface(typeface);
		holder.subtitle.setText(favorites
				.get(position).get("biz_category_name").trim().replaceAll("\\\\'", "'")
				.replaceAll("\\\\\"", "\""));
		holder.subtitle.setTypeface(typeface);

		// The position is read back from the tag at click time, so a recycled row opens whichever
		// record it now shows.
		holder.openButton.setTag(position);
		holder.openButton.setText(activity.getResources().getString(R.string.menu_label_137));
		holder.openButton.setTypeface(typeface);
		holder.openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int tappedPosition = (Integer) v.getTag();
				String global_biz_id = favorites.get(tappedPosition).get("biz_id").trim();
				String First_ID = favorites.get(tappedPosition).get("biz_first_id").trim();
				String md_parent = "0";
				String global_biz_number_modules = favorites.get(tappedPosition)
						.get("biz_num_mod").trim();
				String global_biz_module_name = favorites.get(tappedPosition)
						.get("biz_mod_mod_name").trim()
						.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
				String ms_view_type = favorites.get(tappedPosition).get("ms_view_type")
						.trim();
				String global_biz_layout_mod_1 = favorites.get(tappedPosition)
						.get("biz_layout");

				// Before launching, the shared business info is cleared and the shortcut flag is
				// stored as "0"; when offline the origin is also set to favorites.Favorites.
				BizDataManager.AppSettings.bizInfo.setValue("");
				AppUtils.savePreference("fromShortcut", "0", activity);
				if (!AppUtils.isNetworkConnected(activity)) {
					BizDataManager.AppSettings.setOrigin("favorites.Favorites");
				}

				// A record with no biz_layout falls back to layout 1 with a Menu view type, and
				// flags the default layout in the shared settings.
				if (global_biz_layout_mod_1 == null) {
					global_biz_layout_mod_1 = "1";
					ms_view_type = "Menu";
					BizDataManager.AppSettings.setUsingDefaultLayout(true);
				}

				Bundle extras = new Bundle();
				extras.putString("biz_id", global_biz_id);
				extras.putString("biz_num_mod", global_biz_number_modules);
				extras.putString("modID", First_ID);
				extras.putString("biz_mod_mod_name", global_biz_module_name);
				// The business always opens at menu level 1 under parent "0", with fromMenu "0".
				extras.putString("ms_level_no", "1");
				extras.putString("md_parent", md_parent);
				extras.putString("ms_view_type", ms_view_type);
				extras.putString("fromMenu", "0");

				Intent i;
				try {
					// The target class is resolved by name, so layout "3" loads
					// com.jaltaTix.Layout3. An unknown name only logs the exception: nothing opens
					// and expanded stays unchanged.
					i = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", global_biz_layout_mod_1.trim())));
					i.putExtras(extras);
					((Activity)v.getContext()).startActivityForResult(i, 101);
					expanded = true;
				} catch (ClassNotFoundException e) {
					ThrowableExtension.printStackTrace(e);
				}

				
			}
		});
		
		holder.addButton.setTag(position);
		holder.addButton.setText(activity.getResources().getString(R.string.menu_label_188));
		holder.addButton.setTypeface(typeface);
		holder.addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int tappedPosition = (Integer) v.getTag();
				String biz_id = favorites.get(tappedPosition).get("biz_id").trim();
				String biz_name = favorites.get(tappedPosition).get("biz_short_name").trim();
				String biz_icon = favorites.get(tappedPosition).get("biz_icon").trim();
			
				// A new helper is built on each click, with the activity as its context.
				ShortcutHelper shortcutHelper = new ShortcutHelper(activity);
				shortcutHelper.createShortcut(biz_name, biz_id, biz_icon);

			}
		});
		
		// Unlike the other buttons, this one is tagged with the business id rather than the
		// position.
		holder.removeButton.setTag(favorites.get(position).get("biz_id").trim());
		holder.removeButton.setText(activity.getResources().getString(R.string.menu_label_202));
		holder.removeButton.setTypeface(typeface);
		
		// Color.parseColor throws IllegalArgumentException on text it cannot parse; a valid accent
		// such as #FF0000 gives all three buttons a 3-pixel stroke.
		int color = Color.parseColor(marketData.getAccentColor());
		 // The cast requires each button's layout background to be a GradientDrawable; any other
		 // drawable throws ClassCastException here.
		 GradientDrawable border = (GradientDrawable) holder.removeButton.getBackground();
		 border.setStroke(3, color);
		 
		 border = (GradientDrawable) holder.addButton.getBackground();
		 border.setStroke(3, color);
		 
		 border = (GradientDrawable) holder.openButton.getBackground();
		 border.setStroke(3, color);

		return currentView;
	}

	public static class BizFavoritesViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView subtitle;
		public TextView removeButton;
		public TextView addButton;
		public TextView openButton;
	}
}
