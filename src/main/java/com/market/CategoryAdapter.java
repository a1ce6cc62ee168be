/*
 * Shows each category map as an upper-cased label button. A tap stores the category id as a
 * preference and starts Main with the subcategory layout for that category. getView recycles rows
 * through a holder. Each frame carries its position as a tag, so the click reads the record from
 * the current list. marketData is passed on unchanged in the extras.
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
public class CategoryAdapter extends BaseAdapter {

	private Activity activity;
	// Static, so the newest adapter's inflater is shared by all instances; the constructor sets it
	// before rows are drawn.
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
	View currentView;
	public Typeface typeface;
	public MarketObject marketData;
	public boolean expanded = false;

	public CategoryAdapter(final Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		categories = data;
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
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
		CategoryViewHolder holder = null;

		if (currentView == null) {
			currentView = inflater
					.inflate(com.paptap.pt318311.R.layout.button_layout, null);
			holder = new CategoryViewHolder();
			holder.frame = (FrameLayout) currentView
					.findViewById(R.id.frameButton);
			holder.label = (TextView) currentView.findViewById(R.id.txtButton);
			
			currentView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) currentView.getTag();
		}

		// The name is trimmed and upper-cased, so " Food " becomes FOOD.
		holder.label.setText(categories.get((position)).get("cat_name").trim().toUpperCase());
		holder.label.setTypeface(typeface);
		holder.frame.setTag(position);
		holder.frame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position tag set during binding picks the record, so a recycled frame opens
				// what it now shows.
				int tappedPosition = (Integer) v.getTag();
				String Cat_ID = categories.get(tappedPosition).get("cat_id").trim();
				// The id is saved as CAT_ID and also passed as Cat_id, with the untouched trimmed
				// name as TEXT.
				AppUtils.savePreference("CAT_ID", Cat_ID, activity);
				Bundle extras = new Bundle();
				Intent intent = new Intent(activity, Main.class);
				extras.putString("Cat_id", Cat_ID);
				extras.putString("TEXT", categories.get(tappedPosition).get("cat_name").trim());
				// The next level, SubCategoryAdapter, launches Main in the same way but with
				// layout bizlist.
				extras.putString("layout", "subcategory");
				extras.putSerializable("market_data", marketData);
				intent.putExtras(extras);
				((Activity) v.getContext()).startActivityForResult(intent, 1);

			}
		});
		
		return currentView;
	}

	public static class CategoryViewHolder {
		public FrameLayout frame;
		public TextView label;
	}
}
