/*
 * Feeds a list view with one card per calendar appointment from the given list, drawing each row
 * from the layout resource passed in. getView inflates a row only when no recycled view is
 * offered, keeps its child views in an AppointmentViewHolder stored as the view's tag, and then
 * fills in class name, duration, employee, price and photo on every call. All text and card colors
 * come from the shared theme settings in BizDataManager, so they follow the current theme.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCalendarClass;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class AppointmentAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private ArrayList<PTCalendarClass> items = new ArrayList<>();
	// Layout for each row; it must contain every view id looked up in getView, because the lookups
	// are used without null checks and a missing one fails on the first setText.
	private int itemLayoutRes;
	public boolean highlighted = false;
	public ImageManager imageLoader;
	
	// The list reference is kept as given, not copied, so the adapter reads whatever the caller's
	// list holds at the time of each call.
	public AppointmentAdapter(Activity a, ArrayList<PTCalendarClass> list, int layoutRes) {
		activity = a;
		items = list;
		itemLayoutRes = layoutRes;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageManager(activity);
	}

	public int getCount() {

		return items.size();

	}

	// Returns the position itself rather than the appointment, so getItem yields an Integer, not a
	// PTCalendarClass.
	public Object getItem(int position) {

		return position;

	}

	public long getItemId(int position) {

		return position;

	}
	// Holds the row most recently returned by getView and is overwritten on every call.
	View currentView;
	public View getView(int position, View convertView, ViewGroup parent) {

		currentView = convertView;
		AppointmentViewHolder holder;
		// A null convertView means no row can be recycled, so a new one is inflated and its
		// children are found once; recycled rows reuse the holder kept in their tag.
		if (currentView == null) {

			currentView = inflater.inflate(itemLayoutRes, null);
			
			holder = new AppointmentViewHolder();

			holder.className = (TextView) currentView.findViewById(R.id.className);
			holder.durationLabel = (TextView) currentView.findViewById(R.id.durationLabel);
			holder.durationText = (TextView) currentView.findViewById(R.id.durationText);
			holder.withLabel = (TextView) currentView.findViewById(R.id.withLabel);
			holder.withText = (TextView) currentView.findViewById(R.id.withText);
			holder.priceLabel = (TextView) currentView.findViewById(R.id.priceLabel);
			holder.priceValue = (TextView) currentView.findViewById(R.id.priceValue);
			holder.photo = (ImageView) currentView.findViewById(R.id.employeePic);
			holder.border = (LinearLayout) currentView.findViewById(R.id.employeBorder);
			holder.cardView = (CardView) currentView.findViewById(R.id.card_view);
			holder.position = position;

			currentView.setTag(holder);

		} else {

			holder = (AppointmentViewHolder) currentView.getTag();

		}

		// set the calendar class name
		holder.className.setText(String.format("%s:",items.get(position).getClassName()));
		// Color.parseColor throws on a malformed theme color string, and none of these calls sit
		// inside the try block below, so such a value makes getView fail.
		holder.className.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
		
		// set the duration label and field
		String durLabel = activity.getResources().getString(R.string.menu_label_444);
		holder.durationLabel.setText(String.format("%s:",durLabel));
		// Labels take their color from AppUtils.getAlphaColor of the theme text color, while the
		// values beside them use the plain parsed color.
		holder.durationLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

		// parse the duration and build its text from its three parts, skipping zero parts
		String[] duration = items.get(position).getClassDuration().split(":");
		// The duration must hold at least three colon-separated parts, or indexing throws. Only
		// the exact text "0" is skipped, so "00" still shows. For example "1:0:30" gives "1
		// <days> 30 <minutes>".
		String durationText = String.format(
				"%s%s%s", 
				duration[0].equals("0") ? "" : String.format("%s %s ", duration[0], activity.getResources().getString(R.string.menu_label_381)),
				duration[1].equals("0") ? "" : String.format("%s %s ", duration[1], activity.getResources().getString(R.string.menu_label_446)),
				duration[2].equals("0") ? "" : String.format("%s %s", duration[2], activity.getResources().getString(R.string.menu_label_447)));
		
		holder.durationText.setText(durationText);
		holder.durationText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
		
		// set the withlabel and field
		String withLabelText = activity.getResources().getString(R.string.menu_label_209);
		holder.withLabel.setText(String.format("%s:",withLabelText));
		holder.withLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        String withText = items.get(position).getEmployeeName();
		holder.withText.setText(withText);
		holder.withText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

		holder.cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardColor()));

		// get the appointment object
		PTCalendarClass appointmentData = items.get(position);
		
		// if the appointment has a price associated with it
		if (appointmentData.getPrice() > 0) {
			
			// set the visibility
			currentView.findViewById(R.id.priceWrapper).setVisibility(View.VISIBLE);

			// set up the price label and field
			String priceLabel = activity.getResources().getString(R.string.menu_label_241);
			holder.priceLabel.setText(String.format("%s:",priceLabel));
			// For example a price of 12.5 is shown as "12.50" followed by a space and the app
			// currency.
			holder.priceValue.setText(String.format("%.2f %s", appointmentData.getPrice(), BizDataManager.AppSettings.getCurrency()));

			// set the colors
			holder.priceLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			holder.priceValue.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

		} else {
			
			// hide the price wrapper
			currentView.findViewById(R.id.priceWrapper).setVisibility(View.GONE);

		}
		
		// If getEmployeePic returned null, isEmpty would throw and land here; errors are only
		// logged, and only when they carry a message, so the photo keeps what a recycled row last
		// showed.
		try {

            if (!appointmentData.getEmployeePic().isEmpty()) {
                // The photo is requested at 18 dp square, converted to pixels, and Picasso scales
                // the download to that size.
                int imageWidth = AppUtils.dpToPx(18);
                Picasso.with(activity).load(appointmentData.getEmployeePic())
                        .resize(imageWidth, imageWidth)
                        .into(holder.photo);

            } else {
                // An empty picture address falls back to the bundled avatar drawable.
                holder.photo.setImageResource(R.drawable.avatar);
            }

		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("error", e.getMessage());
		}

		return currentView;

	}

	// Caches a row's child views so findViewById runs only when the row is first inflated.
	public static class AppointmentViewHolder {

		public TextView className, durationText, withText, priceValue, durationLabel, withLabel, priceLabel;
		public LinearLayout border;
		public ImageView photo;
		public CardView cardView;
		public int position;

	}

}
