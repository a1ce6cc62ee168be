/*
 * Lists calendar classes in a RecyclerView, each row showing name, a formatted duration, employee
 * name and picture, description, a banner for hidden classes and a grid of dates filled by
 * CalendarAdapter. A popup per row offers delete and a visibility switch; both call ScheduleApi
 * with this adapter as callback after saving the class, position and, for visibility, that row's
 * banner and menu item in adapter fields which onResult reads back. Delete is refused locally when
 * any date has booked slots. The host activity must be a MyApp.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.ScheduleApi;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.jess.ui.TwoWayGridView;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ClassViewHolder> implements ScheduleApi.ResultCallback {

	public boolean flagged = false;
	private Activity activity;
	private ArrayList<PTCalendarClass> classes = new ArrayList<PTCalendarClass>();
	LayoutInflater inflater;
	// Set just before a request (and selectedClass also for a blocked delete) so onResult and the
	// listener know which class the reply concerns.
	private int selectedPosition;
	private int layoutResId;
	private PTCalendarClass selectedClass;
	// The banner of the row whose visibility was last switched, restyled in onResult.
	private LinearLayout invisibleLayout;
	// The popup's visibility item, retitled in onResult after a successful switch.
	private MenuItem visibilityItem;
	private final OnClassActionListener listener;
	// One ImageManager shared by all rows for employee pictures.
	private ImageManager imageLoader;

	/**
	 * Listener interface for class actions
	 */
	public interface OnClassActionListener {
		/**
		 * flag is the row position for a tap, -1 after a delete, -2 with a message on failure, and
		 * -3 when delete is blocked by bookings.
		 */
		void onClassAction(PTCalendarClass classItem, int flag, String params);
	}

	@Override
	public void onBindViewHolder(ClassViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	@Override
	public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	// The given list is kept, not copied, so deletes and visibility changes in onResult affect the
	// caller's list.
	public ClassAdapter(Activity activity, ArrayList<PTCalendarClass> classes, int layoutResId, OnClassActionListener listener) {
		this.activity = activity;
		this.classes = classes;
		this.layoutResId = layoutResId;
		this.listener = listener;
		imageLoader = new ImageManager(activity);
	}

	public ClassViewHolder inflateHolder(ViewGroup parent, int viewType) {
		inflater = LayoutInflater.from(activity);
		View row = inflater.inflate(layoutResId, parent, false);
		ClassViewHolder holder = new ClassViewHolder(row);
		return holder;
	}

	public void bindHolder(ClassViewHolder holder, final int position) {
		final PTCalendarClass classItem = classes.get(position);
		holder.bind(classItem, listener, position);
	}

	@Override
	public int getItemCount() {
		return classes.size();
	}

	class ClassViewHolder extends RecyclerView.ViewHolder {
		//Define views
		TextView nameText, durationText, withText, descriptionText, noDatesText;
		ImageView employeePic, optionsButton, invisibleIcon, pencilIcon;
		LinearLayout employeeBorder, invisibleLayout;
		LinearLayout datesWrapper;
		TwoWayGridView datesGrid;

		ClassViewHolder(View row) {
			super(row);
			nameText = (TextView) row.findViewById(R.id.className);
			durationText = (TextView) row.findViewById(R.id.durationText);
			withText = (TextView) row.findViewById(R.id.withText);
			descriptionText = (TextView) row.findViewById(R.id.classDescription);
			noDatesText = (TextView) row.findViewById(R.id.noDates);
			employeePic = (ImageView) row.findViewById(R.id.employeePic);
			optionsButton = (ImageView) row.findViewById(R.id.textViewOptions);
			invisibleIcon = (ImageView) row.findViewById(R.id.invisibleIcon);
			employeeBorder = (LinearLayout) row.findViewById(R.id.employeBorder);
			invisibleLayout = (LinearLayout) row.findViewById(R.id.invisibleLayout);
			datesWrapper = (LinearLayout) row.findViewById(R.id.datesWrapper);
			datesGrid = (TwoWayGridView) row.findViewById(R.id.gridviewDates);
			pencilIcon = (ImageView) row.findViewById(R.id.ic_pencil);
		}

		void bind(final PTCalendarClass classItem, final OnClassActionListener listener, final int position) {
			// The tap reports the position as the flag, which cannot clash with the negative
			// result flags.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClassAction(classItem, position, "");
				}
			});

			//Set class name, duration, employee and description
			nameText.setText(classItem.getClassName());
			// Expects duration as "days:hours:minutes" with three parts, otherwise indexing throws. Zero parts
			// are left out, so "1:0:30" shows only the days and minutes.
			String[] duration = classItem.getClassDuration().split(":");
			// Parts are compared as strings, so only exactly "0" is dropped. A dropped last part
			// leaves a trailing space, as in "2:1:0" giving two labelled parts each followed by a
			// space.
			String durationString = String.format("%s%s%s", (duration[0].equals("0") ? "" : String.format("%s %s ", duration[0], activity.getResources().getString(R.string.menu_label_381))), (duration[1].equals("0") ? "" : String.format("%s %s ", duration[1], activity.getResources().getString(R.string.menu_label_446))), (duration[2].equals("0") ? "" : String.format("%s %s", duration[2], activity.getResources().getString(R.string.menu_label_447))));
            durationText.setText(durationString);

            String withName = classItem.getEmployeeName();
			withText.setText(withName);

			descriptionText.setText(classItem.getClassDescription());
			//Show employee picture
			try {
				// Any exception here, such as a null picture path, is caught and logged only if it
				// has a message; the row then keeps its previous image.
				if(!classItem.getEmployeePic().isEmpty()){
					imageLoader.displayImageForced(classItem.getEmployeePic(), activity, employeePic, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);
				}else{
					employeePic.setImageResource(R.drawable.avatar);
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("error", e.getMessage());
				}
			}

			// The banner is visible only for classes that are not visible to users.
			AppUtils.setTint(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));
			if (classItem.isVisible()) {
				invisibleLayout.setVisibility(View.GONE);
			} else {
				invisibleLayout.setVisibility(View.VISIBLE);
			}

			optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
					popup.inflate(R.menu.class_actions);
					// Item 0 of class_actions is taken to be the visibility entry; its title names
					// the action a tap would perform.
					if(classItem.isVisible()){
						popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
					} else{
						popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));
					}
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.menuDelete:
									// Sums taken slots over all dates; example: dates with 0, 2
									// and 1 taken give 3, so the dialog is skipped and -3 is
									// reported without any request.
									int bookings = 0;
									for (PTCalendarClassDate classDate : classItem.getDates()) {
										bookings += classDate.getTakenSlots();
									}
									if(bookings > 0){
										selectedClass = classItem;
										listener.onClassAction(selectedClass, -3, "");
									} else{
										new AlertDialog.Builder(activity)
												.setTitle(activity.getResources().getString(R.string.delete_class))
												.setMessage(activity.getResources().getString(R.string.confirm_delete_class))
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialog, int whichButton) {
														selectedClass = classItem;
														selectedPosition = position;
														((MyApp) activity).showLoader("");
														ScheduleApi api = new ScheduleApi(activity, ClassAdapter.this);
														api.deleteClass(classItem.getRecordID());
													}
												})
												.setNegativeButton(android.R.string.no, null).show();
									}
									break;
								case R.id.menuVisible:
									selectedClass = classItem;
									selectedPosition = position;
									// The qualified this copies the holder's banner into the
									// adapter field of the same name for onResult.
									ClassAdapter.this.invisibleLayout = ClassViewHolder.this.invisibleLayout;
									visibilityItem = popup.getMenu().getItem(0);
									((MyApp) activity).showLoader("");
									ScheduleApi api = new ScheduleApi(activity, ClassAdapter.this);
									// Sends "0" to hide a visible class and "1" to show a hidden
									// one; isVisible is flipped only after a success reply.
									api.hideClass(classItem.getRecordID(), classItem.isVisible() ? "0" : "1");
									break;

							}
							return false;
						}
					});
					popup.show();
				}
			});

			//Set class dates
			CalendarAdapter datesAdapter = new CalendarAdapter(activity, classItem.getDates(), R.layout.admin_class_date, classItem.getClassTotalPositions());
			// A new CalendarAdapter is built on every bind, given the class dates and total
			// positions.
			datesGrid.setAdapter(datesAdapter);
			if(classItem.getDates().size() > 0){
				noDatesText.setVisibility(View.GONE);
			} else{
				noDatesText.setVisibility(View.VISIBLE);
			}

			AppUtils.setTint(pencilIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));

		}

	}

	@Override
	public void onResult(int requestID, Object object) {
		// Request 15 answers a delete and 16 a visibility change; each hides the loader first so
		// it closes on every outcome.
		if (requestID == 15) {
			((MyApp) activity).hideLoader();
			try {
				JSONObject jObject = new JSONObject(object.toString());
				// Success here is "result" equal to "1"; a reply without that key throws
				// JSONException, reported as -2.
				if (jObject.getString("result").equals("1")) {

					classes.remove(selectedPosition);
					notifyDataSetChanged();
					listener.onClassAction(selectedClass, -1, "");

				} else {
					listener.onClassAction(selectedClass, -2, jObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onClassAction(selectedClass, -2, "something_went_wrong");
			}
		}
		if (requestID == 16) {
			((MyApp) activity).hideLoader();
			try {
				JSONObject jObject = new JSONObject(object.toString());
				if (jObject.getString("result").equals("1")) {

					// Flips the class at the saved position, then updates the saved banner and
					// menu title; notifyDataSetChanged rebinds all rows, which also redraws the
					// banner from the new flag.
					classes.get(selectedPosition).setVisible(!classes.get(selectedPosition).isVisible());
					if(classes.get(selectedPosition).isVisible()){
						invisibleLayout.setVisibility(View.GONE);
						visibilityItem.setTitle(activity.getResources().getString(R.string.set_invisible));
					} else{
						invisibleLayout.setVisibility(View.VISIBLE);
						visibilityItem.setTitle(activity.getResources().getString(R.string.set_visible));
					}
					notifyDataSetChanged();

				} else {
					listener.onClassAction(selectedClass, -2, jObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onClassAction(selectedClass, -2, "something_went_wrong");
			}
		}
	}
}
