/*
 * Lists subcategory maps as upper-cased label buttons. A tap on an entry with no businesses shows
 * an error toast. Any other tap stores the entry's id and starts Main with the business-list
 * layout. Rows are recycled through a holder, and the frame's position tag picks the record when
 * clicked. marketData is passed through in the extras.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ParserError", "ParserError" })
public class SubCategoryAdapter extends BaseAdapter {

	private Activity activity;
	// Static, so each new adapter replaces the inflater shared by all instances before its rows
	// are drawn.
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> subCategories = new ArrayList<HashMap<String, String>>();
	View currentView;
	public Typeface typeface;
	public MarketObject marketData;
	public boolean expanded = false;

	public SubCategoryAdapter(final Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		subCategories = data;
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return subCategories.size();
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
		SubCategoryViewHolder holder = null;

		if (currentView == null) {
			currentView = inflater
					.inflate(com.paptap.pt318311.R.layout.button_layout, null);
			holder = new SubCategoryViewHolder();
			holder.frame = (FrameLayout) currentView
					.findViewById(R.id.frameButton);
			holder.label = (TextView) currentView.findViewById(R.id.txtButton);
			
			currentView.setTag(holder);
		} else {
			holder = (SubCategoryViewHolder) currentView.getTag();
		}

		// The label is trimmed and upper-cased, so "shoes " becomes SHOES.
		holder.label.setText(subCategories.get((position)).get("sub_cat_name").trim().toUpperCase());
		holder.label.setTypeface(typeface);
		holder.frame.setTag(position);
		holder.frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int tappedPosition = (Integer) v.getTag();
				// The count is compared as text, so only a trimmed value of exactly "0" shows the
				// toast; "00" or an empty value goes on to open the list.
				String bizcount = subCategories.get(tappedPosition).get("biz_count").trim();
				if (bizcount.equals("0")) {
					// The toast is built from the custom_toast_layout_id view found in the hosting
					// activity, using the menu_label_31 message in its error style.
					AppUtils.showToastDefault((Activity)v.getContext(),(ViewGroup)(((Activity)v.getContext()).findViewById(R.id.custom_toast_layout_id)),
							v.getResources().getString(R.string.menu_label_31),"error");
				} else {

					String subCat_ID = subCategories.get(tappedPosition).get("sub_cat_id")
							.trim();

					// The id is stored as SUB_CAT_ID and passed under the same key, with the
					// trimmed name as TEXT and layout bizlist.
					AppUtils.savePreference("SUB_CAT_ID", subCat_ID, activity);
					Bundle extras = new Bundle();
					Intent intent = new Intent(activity, Main.class);

					extras.putString("SUB_CAT_ID", subCat_ID);
					extras.putString("TEXT", subCategories.get(tappedPosition).get("sub_cat_name").trim());
					extras.putString("layout", "bizlist");
					extras.putSerializable("market_data", marketData);
					intent.putExtras(extras);
					((Activity) v.getContext()).startActivityForResult(intent,
							1);
				}
			}
		});
		
		return currentView;
	}

	public static class SubCategoryViewHolder {
		public FrameLayout frame;
		public TextView label;
	}
}
