/*
 * Builds the cells of a module menu grid, one per PTBizModData. It uses the classic
 * convertView/ViewHolder pattern: a new cell is inflated only when no recycled view is offered.
 * Each cell shows a themed SVG or a remote image as its icon, the module name and, for module "7",
 * a chat badge count. Colors and URLs come from the static BizDataManager.AppSettings and stored
 * preferences.
 */
package com.meldeto;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizModData;
import com.jaltaTix.BizBaseActivity;
import com.paptap.pt318311.R;

import java.util.ArrayList;

import devTools.AppUtils;
import devTools.ImageManager;

public class MenuGridAdapter extends BaseAdapter {

	/**
	 * Per instance, so each adapter holds the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Replaced by the constructor with the caller's list, which is kept by reference.
	 */
	ArrayList<PTBizModData> items = new ArrayList<PTBizModData>();

	private Activity activity;
	public boolean loading = false;
	public ImageManager imageLoader;

	/**
	 * Holds the view from the latest getView call only, overwritten on every call.
	 */
	View gridView;

	public MenuGridAdapter(Activity a, ArrayList<PTBizModData> modules) {
		items = modules;
		this.activity = a;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageManager(this.activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself rather than the module; callers read items for the data.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		gridView = convertView;
		GridViewHolder holder;

		// A null convertView means a new cell: it is inflated, its child views are looked up once
		// and the holder is stored as the view's tag for reuse.
		if (convertView == null) {
			/* get inflated layout */
			gridView = inflater.inflate(R.layout.layout_menu_grid,
					null);

			/* create view holder */
			holder = new GridViewHolder();
			holder.container = (LinearLayout) gridView.findViewById(R.id.layoutGridbtn);
			holder.icon = (ImageView) gridView.findViewById(R.id.imgGridInflater);
			holder.label = (TextView) gridView.findViewById(R.id.griditemtext);
			holder.shadowLayout = (RelativeLayout) gridView.findViewById(R.id.image_shadow);
			holder.notificationBadge = (TextView) gridView.findViewById(R.id.notificationText);
			gridView.setTag(holder);
		} else{
			holder = (GridViewHolder) gridView.getTag();
		}

		/* initialize module details */
		PTBizModData data = items.get(pos);

		/* set notification badge content */
		holder.notificationBadge.setVisibility(View.GONE);
		// Only module "7" shows a badge, with the "chat" entry of badgeCounts. The activity must
		// be a BizBaseActivity, or the cast throws ClassCastException.
		if(data.getBizModId().equals("7") && BizDataManager.AppSettings.badgeCounts != null) {
			String badgeCount = BizDataManager.AppSettings.badgeCounts.get("chat");
			((BizBaseActivity) activity).setStatusView(holder.notificationBadge);
			// The badge is hidden above for every cell and only made visible here for a non-zero
			// count.
			if(!badgeCount.equals("0")){
				holder.notificationBadge.setVisibility(View.VISIBLE);
				holder.notificationBadge.setText(badgeCount);
			}
		}

		/* check type of icon */
		if (data.getBizModPic().contains("mod")) {

			/* theme name selects the colored module icon */
			String themeName = BizDataManager.AppSettings.themeColors.getThemeName();
			// For module id "7" this builds "<themeUrl>/templates/<theme>/mod7.svg", tinted with
			// the accent color at 33x33.
			String fullUrl = String.format("%s/templates/%s/mod%s.svg", AppUtils.getPreference("themeUrl", activity), themeName, data.getBizModId());

			imageLoader.loadSvgDrawable(fullUrl, data.getBizModId(), holder.icon, String.format("theme/%s", themeName),
					BizDataManager.AppSettings.themeColors.getAccentColor(), 33, 33, true);
		} else {

			/* load remote image */
			imageLoader.loadImage(AppUtils.chooseUrl(String.format("%s/modimg/%s",
					AppUtils.getPreference("paptapUrl", activity), data.getBizModPic()), data.getBizModPic()),
                    holder.icon, String.format("modimg/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 100, 100);

			// A failed cache write is only logged, so the cell still renders with the image
			// already requested.
			try{
				imageLoader.cacheImage(AppUtils.chooseUrl(String.format("%s/modimg/%s",
						AppUtils.getPreference("paptapUrl", activity), data.getBizModPic()), data.getBizModPic()),
						String.format("modimg/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()));
			}catch(Exception ex){
				ThrowableExtension.printStackTrace(ex);
			}
		}

		/* set view tag */
		holder.icon.setTag(data.getBizModId());

		// Removes backslash escapes from the name, so Caf\'e becomes Caf'e.
		String label = data.getBizModName().trim()
				.replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\"");

		holder.label.setText(label);

		// The text color string must parse with Color.parseColor, or it throws
		// IllegalArgumentException.
		int labelColor = Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor());
		holder.label.setTextColor(labelColor);

		return gridView;
	}

	public static class GridViewHolder {

		public TextView label;
		public ImageView icon;
		public LinearLayout container;
		public RelativeLayout shadowLayout;
		public TextView notificationBadge;
	}
}
