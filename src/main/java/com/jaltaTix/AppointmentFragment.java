/*
 * Shows bookable appointment slots for a preselected employee, service or both, and books the
 * chosen one. Slots come from ScheduleApi into onResult under code 622, which fills appointments
 * and builds the list. A date the picker writes into the date label triggers a refetch through the
 * label's text watcher. A free slot is booked from the meeting popup via onMeetingSave, a paid one
 * through the booking cart and the purchase screen via onActivityResult; both sync to the server
 * and finish in handleBookingResult under code 621. selectedAppointment, addToCalendar and comment
 * carry the booking across these callbacks.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.EventRecyclerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.ProductInfo;
import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.admin.elements.CustomerService;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedImageView;

public class AppointmentFragment extends BizBaseFragment implements
		LoyaltyPopupView.MeetingActionListener,
		ScheduleApi.ResultCallback, DatePickerDialog.OnDateSetListener,
		devTools.ResultListener {

    /**
     * Preselected employee id from the "emp_id" argument; an empty string means none. It decides
     * the header layout and which adapter options are hidden.
     */
    private String employeeId;
    /**
     * Preselected service id from the "meet_id" argument, with the same empty-string rule as
     * employeeId.
     */
    private String meetingId;
	/**
	 * Made visible in onCreateAnimation, once the entry animation ends or cannot be loaded.
	 */
	private RecyclerView buttonList;

	public AppointmentFragment() {
	}

	public final String datePickerTag = "datepicker";

	boolean enabled = true;

	/**
	 * The date label that was last clicked. setDateText writes the picked date into it, so the
	 * click listener must set it before the picker reports a date.
	 */
	private TextView dateTextView = null;
	/**
	 * Date sent with each slot request. It is empty on the first load and later holds the label
	 * text parsed by AppUtils.parseDate.
	 */
	private String selectedDate = "";

	/**
	 * Shows the list only once the transition is done. When nextAnim cannot be loaded, for example
	 * when it is 0 so loadAnimation throws, the list is shown at once and the default animation is
	 * used.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
									   int nextAnim) {
		try {
			Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					buttonList.setVisibility(View.VISIBLE);
				}
			});
			return a;
		} catch (Exception e) {
			buttonList.setVisibility(View.VISIBLE);
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.frame_meeting_full, container,
				false);
		this.inflater = inflater;
		activity = (Activity) rootView.getContext();

		viewHelper = new DatabaseHelper(getContext());

		applyThemeGradient(false);

		showBackButton();
		collapseToolbar();

		// The arguments must hold non-null "emp_id" and "meet_id", and "emp_pic" whenever an
		// employee is given, since equals is called on these values directly.
		final Bundle myArg = getArguments();

        employeeId = myArg.getString("emp_id");
        meetingId = myArg.getString("meet_id");
        myArg.getString("selected_dates");

		RoundedImageView personImageView = (RoundedImageView) rootView.findViewById(R.id.appointmentPersonImage);
		TextView categoryNameTxtView = (TextView) rootView.findViewById(R.id.service_employee_name);
		TextView serviceNameTxtView = (TextView) rootView.findViewById(R.id.serviceOnlyName);
		TextView available_col = (TextView) rootView.findViewById(R.id.availableTextView);
		TextView moveDate = (TextView) rootView.findViewById(R.id.gotToDateTextView);

		available_col.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
		moveDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
			moveDate.setText(getResources().getString(R.string.menu_label_216));

		moveDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
		((GradientDrawable)moveDate.getBackground().mutate()).setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));

		categoryNameTxtView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

		// There are three header layouts. With both ids set, the employee picture and name sit
		// above the service name. With only the service, its name shows alone with no picture.
		// With only the employee, the picture and name show, with the name pushed 85dp down.
		if (!employeeId.equals("") && !meetingId.equals("")) {

			serviceNameTxtView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

			if (!myArg.getString("emp_pic").equals("")) {
				// The picture is resized to a 60dp square, converted to pixels for this screen.
				int dp = AppUtils.dpToPx(60);
				Picasso.with(activity).load(myArg
						.getString("emp_pic"))
						.resize(dp, dp).into(personImageView);
			} else {
				personImageView.setImageResource(R.drawable.avatar);
			}

			categoryNameTxtView.setText(myArg.getString("emp_name"));
			serviceNameTxtView.setText(myArg.getString("meet_name"));
		} else if(!meetingId.equals("")) {
			serviceNameTxtView.setVisibility(View.GONE);

			categoryNameTxtView.setText(myArg.getString("meet_name"));
			personImageView.setVisibility(View.GONE);
		} else if(!employeeId.equals("")) {
			serviceNameTxtView.setVisibility(View.GONE);
			categoryNameTxtView.setText(myArg.getString("emp_name"));

			if (!myArg.getString("emp_pic").equals("")) {
				int dp = AppUtils.dpToPx(60);
				Picasso.with(activity).load(myArg
						.getString("emp_pic"))
						.resize(dp, dp).into(personImageView);
			} else {
				personImageView.setImageResource(R.drawable.avatar);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryNameTxtView.getLayoutParams();
			params.setMargins(0, AppUtils.dpToPx(85), 0, 0);
		}

        // First fetch, with an empty date; the answer comes back in onResult with code 622.
        ScheduleApi.fetchMeetingsList(employeeId, meetingId, selectedDate, this);

		moveDate.setOnClickListener(view -> {
			dateTextView = (TextView)view;

            String selectedDate;

            // The label holds its placeholder text until a date is picked, so only text containing
            // a slash is parsed. Otherwise today's date from AppUtils.formatDate is used.
            if (dateTextView.getText().toString().contains("/")) {
                selectedDate = dateTextView.getText().toString();
            } else {
                selectedDate = AppUtils.formatDate(System.currentTimeMillis() / 1000);
            }

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            if (!AppUtils.isEmptyOrNull(selectedDate)) {
                // Example: for "05/09/Y", country "1" gives month index 4 and day 9, while any
                // other country gives day 5 and month index 8, as Calendar months start at 0.
                String[] dateArray = selectedDate.split("/");

				// Country "1" writes dates as month/day/year
				if (DeviceInfo.countryId.equals("1")) {
					year = Integer.parseInt(dateArray[2]);
					month = Integer.parseInt(dateArray[0]) - 1;
					day = Integer.parseInt(dateArray[1]);
				} else {
					year = Integer.parseInt(dateArray[2]);
					month = Integer.parseInt(dateArray[1]) - 1;
					day = Integer.parseInt(dateArray[0]);
				}
            }

			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, true);

			datePickerDialog.setCloseOnSingleTapDay(true);
			// Years outside 1930 to 2028 cannot be picked.
			datePickerDialog.setYearRange(1930, 2028);

			// The picker reports the chosen date back through onDateSet on this fragment.
			datePickerDialog.show(getActivity().getSupportFragmentManager(), datePickerTag);
		});

		// The watcher is added after the label's initial text is set, so only dates written by
		// setDateText trigger a fetch.
		moveDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (AppUtils.isNetworkConnected(
						(Context) activity)) {
					selectedDate = AppUtils
							.parseDate(s.toString()).toString();
					populateCategories();
				}
			}
		});

		buttonList = (RecyclerView) rootView.findViewById(R.id.listBtnList);

		new ColorDrawable(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

		buttonList.setNestedScrollingEnabled(false);

		return rootView;
	}

	/**
	 * Rejects a date before today with an error toast and leaves the label as it is. Otherwise it
	 * writes the date in the country's order, which triggers the refetch through the label's
	 * watcher.
	 */
	public void setDateText(DatePickerDialog datePickerDialo, int year, int monthOfYear, int dayOfMonth) {
		int selectedYear = year;
		int selectedMonth = monthOfYear+1;
		int selectedDay = dayOfMonth;

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		// The checks compare the zero-based monthOfYear with Calendar.MONTH. With today the 10th
		// of month index 5, picking the 9th of index 5 fails, the 10th passes, and any day of
		// index 4 fails.
		if ((currentDay > selectedDay && monthOfYear == currentMonth && selectedYear == currentYear)
				|| (monthOfYear < currentMonth && selectedYear == currentYear) || selectedYear < currentYear) {
			AppUtils.showToastDefault(activity,
					(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
					activity.getResources().getString(R.string.start_date_error), "error");
		} else {
			if (DeviceInfo.countryId.equals("1")) {
				// Locale.ENGLISH keeps the digits ASCII, so the click listener can split and
				// parseInt them later; %02d pads 5 to "05".
				dateTextView.setText(String.format(Locale.ENGLISH, "%02d", selectedMonth) + "/" + String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + year);
			} else {
				dateTextView.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" + String.format(Locale.ENGLISH, "%02d", selectedMonth) + "/" + year);
			}
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		setDateText(datePickerDialog, year, month, day);
	}

	EventRecyclerAdapter appointmentAdapter;
	private ProductInfo selectedAppointment;

	/**
	 * Builds the slot list from appointments. On an empty list it shows a no-results toast and
	 * leaves the RecyclerView as it was.
	 */
	private void showAppointmentList() {

		if(appointments.size() == 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_49), Toast.LENGTH_LONG).show();
			((BizBaseActivity) getActivity()).dismissProgress();
			return;
		}

        // Each slot tap needs a connection and a customer phone for the business; without the
        // phone, the sign-up screen is shown instead.
        appointmentAdapter = new EventRecyclerAdapter(activity, appointments, R.layout.appointment_selector, selected -> {

			if (!AppUtils.isNetworkConnected((Context) activity)) {
				AppUtils.showToastDefault(activity,
						(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
						activity.getResources().getString(R.string.no_internet), "error");
				return;
			}

			if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.bizInfo.getBizId())) {
				((BizBaseActivity) getActivity()).showSignupRequired();
			} else if(selected.getPrice() > 0) {
				// For a paid slot without a merchant, an alert is shown and nothing is booked.
				if(!BizDataManager.AppSettings.hasMerchant()){
					AppUtils.showAlertDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330),
							getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
					return;
				}

                selectedAppointment = selected;

                // The booking cart is emptied first, so it holds only this slot when the purchase
                // screen opens.
                StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
                StoreOrderApi.insertCartBooking(selected);

				((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
				((BizBaseActivity) getActivity()).cartDirty = false;

				Intent i = new Intent(getContext(), ActionPopUp.class);
				Bundle b = new Bundle();
				b.putString("Label", getResources().getString(R.string.menu_label_240));
				b.putString("Layout", "purchase");
				b.putBoolean("isMeeting", true);

				i.putExtras(b);

				// This is request code 620; onActivityResult acts on the purchase screen's result
				// code, not on this request code.
				startActivityForResult(i, 620);

				getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			} else {
				((BizBaseActivity) getActivity()).showPopup("");

                // For a free slot, the details popup reports back through onMeetingSave.
                LoyaltyPopupView.showMeetingDetails(activity, selected, this);
			}

		}, item -> {

		});

		((BizBaseActivity) getActivity()).dismissProgress();

		// Options tied to a preselected employee or service are hidden.
		appointmentAdapter.setHideOptions(!employeeId.equals(""), !meetingId.equals(""));

		buttonList.setAdapter(appointmentAdapter);
		buttonList.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Restores the list buttons and re-expands the toolbar that onCreateView collapsed.
		showListButtons();
		expandToolbar();
	}

	/**
	 * 622 carries the slot list under "rows"; 621 carries the booking answer. A parse failure on
	 * 622 leaves the list as it was and dismisses progress.
	 */
	@Override
	public void onResult(int apiCode, String result) {

		if (apiCode == 622) {
			try {
                appointments = ScheduleApi.parseMeetings(new JSONObject(result).getJSONArray("rows"));

				showAppointmentList();
			} catch (JSONException e) {
				((BizBaseActivity) getActivity()).dismissProgress();
			}
		}

		if(apiCode == 621) {
			JSONObject obj = null;

			try {
				obj = new JSONObject(result);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				((BizBaseActivity) getActivity()).dismissProgress();
			}

            // The booking answer is passed on as the parsed object.
            handleBookingResult(obj);
		}
	}

	@Override
	public void onResult(int methodCode, Object code) {
		// Code 610 only hides the soft keyboard.
		if(methodCode == 610) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 623 clears the booking cart and refreshes its badge.
		if (resultCode == 623) {
			StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
			((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
		}

		// Result 620 means the purchase finished; data must then hold "order_id" and "comment".
		if (resultCode == 620) {
			((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
			((BizBaseActivity) getActivity()).showProgress("");

			String orderId = data.getStringExtra("order_id");

			this.selectedAppointment.setWeight(orderId);
			// The order id goes into weight. An empty id marks the serial "none", and any other id
			// marks it "order".
			this.selectedAppointment.setSerial(orderId.equals("") ? "none" : "order");

			comment = data.getStringExtra("comment");
            ScheduleApi.syncMeetingToServer(selectedAppointment, comment, this);

			// This is read after the sync call but before its result arrives, so
			// handleBookingResult sees it.
			addToCalendar = data.getBooleanExtra("addToCalender", false);
		}

	}

	/**
	 * Clears the list before fetching, so the new result replaces the old one rather than adding
	 * to it. Progress is dismissed later by showAppointmentList or by the parse-failure path in
	 * onResult.
	 */
	public void populateCategories() {

		((BizBaseActivity) getActivity()).showProgress("");


		appointments.clear();

        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ScheduleApi.fetchMeetingsList(employeeId, meetingId, selectedDate, this);
        } else {
            AppUtils.showToastDefault(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
	}

	boolean addToCalendar;
	private String comment;

    private ArrayList<ProductInfo> appointments = new ArrayList<>();

    /**
     * Reads code, meeting_id and localized_no from the "result" object. Any exception, including a
     * missing key, only dismisses progress, and the screen stays open.
     */
    public void handleBookingResult(JSONObject result) {

        HashMap<String, Object> results  = new HashMap<>();
        try {
            results.put("code", result.getJSONObject("result").getString("code"));
            results.put("meeting_id", result.getJSONObject("result").getString("meeting_id"));
            results.put("localized_no",result.getJSONObject("result").getString("localized_no"));

            if(!results.get("code").toString().equals("0")) {
                // A failing code picks its message by name: localized_no "12" looks up
                // menu_label_12. When no such string exists, getIdentifier returns 0 and the
                // generic error is shown.
                int resId = activity.getResources().getIdentifier("menu_label_" + results.get("localized_no").toString(), "string", activity.getPackageName());

                AppUtils.showToastAutoDismiss(activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(resId != 0 ? resId : R.string.something_went_wrong), "error", false);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                // Code "0" means success, and the meeting is stored locally with the server's
                // meeting id.
                ScheduleApi.saveMeetingLocally(results, selectedAppointment);

                if (addToCalendar) {
                    // Either calendar permission is enough to try adding the event.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) ==
                            PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        ScheduleApi.addMeetingToCalendar(activity.getContentResolver(), selectedAppointment, comment);
                    }

                    // The booked slot is removed from the shown list here, inside the calendar
                    // branch.
                    appointments.remove(selectedAppointment);
                    appointmentAdapter.notifyDataSetChanged();
                }
            }

            ((BizBaseActivity) getActivity()).dismissProgress();
			// After both success and failure the screen is left, since onDismiss(true) calls
			// handleBack.
			onDismiss(true);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            ((BizBaseActivity) getActivity()).dismissProgress();
        } catch (Exception e2) {
            e2.getMessage();
            ((BizBaseActivity) getActivity()).dismissProgress();
        }
    }

	/**
	 * For a free booking, the slot gets an empty weight and serial "none", marking it as having no
	 * order, before it is synced.
	 */
	@Override
	public void onMeetingSave(ProductInfo appointment, boolean addToCalendar, String comment) {

		if (!AppUtils.isNetworkConnected((Context) activity)) {
			AppUtils.showToastDefault(activity,
					(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
					activity.getResources().getString(R.string.no_internet), "error");
			return;
		}

		if(((BizBaseActivity) getActivity()).isPopupOpen)
			((BizBaseActivity) getActivity()).closePopup();

		((BizBaseActivity) getActivity()).showProgress("");

        this.selectedAppointment = appointment;
        this.selectedAppointment.setWeight("");
		this.selectedAppointment.setSerial("none");

        ScheduleApi.syncMeetingToServer(appointment, comment, this);
		// These are stored after the sync call, as in onActivityResult, and are read in
		// handleBookingResult.
		this.addToCalendar = addToCalendar;
		this.comment = comment;
	}


	/**
	 * Hides the keyboard; when fromSystem is true, it also navigates back.
	 */
	@Override
	public void onDismiss(boolean fromSystem) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		if(imm != null) {
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if(fromSystem) {
			((BizBaseActivity) getActivity()).handleBack(true);
		}
	}
}
