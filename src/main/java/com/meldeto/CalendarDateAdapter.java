package com.meldeto;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.lormeDex.MyApp;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dates of one class in the app builder: each row shows the day, the start time, how many
 * places are booked and the first booked customers, with a menu to edit the date, list its
 * customers or delete it.
 */
public class CalendarDateAdapter extends RecyclerView.Adapter<CalendarDateAdapter.DateViewHolder> implements ScheduleApi.ResultCallback {

	private Activity activity;
	private ArrayList<PTCalendarClassDate> dates;
	private int layoutResId;
	private final OnCalendarDateActionListener listener;
	private ImageManager imageLoader;
	// The target of the delete request in progress, for onResult.
	private PTCalendarClassDate selectedDate;
	private int selectedPosition;

	/**
	 * Actions sent here: "editDate", "dateCustomers", "cantDeleteDate" (the date has bookings) and "deleted" with
	 * the row position; position -1 with the name of the string resource of a refused request.
	 */
	public interface OnCalendarDateActionListener {
		void onDateAction(PTCalendarClassDate date, int position, String action);
	}

	public CalendarDateAdapter(Activity activity, ArrayList<PTCalendarClassDate> dates, int layoutResId, OnCalendarDateActionListener listener) {
		this.activity = activity;
		this.dates = dates;
		this.layoutResId = layoutResId;
		this.listener = listener;
		imageLoader = new ImageManager(activity);
	}

	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DateViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
	}

	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		holder.bind(dates.get(position), position);
	}

	@Override
	public int getItemCount() {
		return dates.size();
	}

	class DateViewHolder extends RecyclerView.ViewHolder {
		TextView dayView, monthView, timeView, bookedView;
		ImageView[] customerViews;
		ImageView optionsButton;

		DateViewHolder(View row) {
			super(row);
			dayView = (TextView) row.findViewById(R.id.day);
			monthView = (TextView) row.findViewById(R.id.month);
			timeView = (TextView) row.findViewById(R.id.txtTime);
			bookedView = (TextView) row.findViewById(R.id.conectedCustomers);
			customerViews = new ImageView[]{(ImageView) row.findViewById(R.id.cust1), (ImageView) row.findViewById(R.id.cust2), (ImageView) row.findViewById(R.id.cust3)};
			optionsButton = (ImageView) row.findViewById(R.id.textViewOptions);
		}

		void bind(final PTCalendarClassDate date, final int position) {
			// As in CalendarAdapter: the formatted date is split into the day and the rest.
			String[] dateLines = AppUtils.formatDateUtc(Long.valueOf(date.getDate())).split("/", 2);
			dayView.setText(dateLines[0]);
			monthView.setText(dateLines.length > 1 ? dateLines[1] : "");
			timeView.setText(date.getStartTime());
			bookedView.setText(String.valueOf(date.getTakenSlots()));

			// As in CalendarAdapter: a slot with no customer, or one without a picture, shows the
			// default avatar.
			for (int i = 0; i < customerViews.length; i++) {
				if (i < date.getCustomers().size() && !date.getCustomers().get(i).getCustPic().isEmpty()) {
					imageLoader.loadUrlSized(date.getCustomers().get(i).getCustPic(), activity, customerViews[i], 100, 100);
				} else {
					imageLoader.showResource(customerViews[i], R.drawable.avatar, 100, 100);
				}
			}

			optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
					popup.inflate(R.menu.date_actions);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.menuEdit:
									listener.onDateAction(date, position, "editDate");
									break;
								case R.id.menuConnect:
									// the date's customers, each with its switch (DateCustomersFragment); the class
									// screen keeps the date, to show the customers saved there (setDateCustomers)
									listener.onDateAction(date, position, "dateCustomers");
									Bundle bundle = new Bundle();
									bundle.putString("title", activity.getResources().getString(R.string.customers));
									bundle.putSerializable("date_data", date);
									((MyApp) activity).openFragment("CustomersDateFragment", true, bundle);
									break;
								case R.id.menuDelete:
									// A date with bookings is not deleted.
									if (date.getTakenSlots() > 0) {
										listener.onDateAction(date, position, "cantDeleteDate");
									} else {
										new AlertDialog.Builder(activity)
												.setTitle(activity.getResources().getString(R.string.delete_date))
												.setMessage(activity.getResources().getString(R.string.confirm_delete_date))
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														selectedDate = date;
														selectedPosition = position;
														new ScheduleApi(activity, CalendarDateAdapter.this).deleteDate(date.getRecordID());
													}
												})
												.setNegativeButton(android.R.string.no, null).show();
									}
									break;
							}
							return false;
						}
					});
					popup.show();
				}
			});
		}
	}

	@Override
	public void onResult(int requestID, Object object) {
		// Request 18 is the date delete; success is result "1".
		if (requestID == 18) {
			try {
				JSONObject jObject = new JSONObject(object.toString());
				if (jObject.getString("result").equals("1")) {
					dates.remove(selectedPosition);
					notifyDataSetChanged();
					listener.onDateAction(selectedDate, selectedPosition, "deleted");
				} else {
					listener.onDateAction(selectedDate, -1, jObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
