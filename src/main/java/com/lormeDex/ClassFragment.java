/*
 * Runs an admin screen for one calendar class, split into a details tab and a dates tab. The
 * details form is filled and saved through the base form machinery (formAction, saveAction,
 * super.onClick), and its reply comes back in onResult(int, String). Dates are added from an
 * inline form or edited in a popup; both paths end in saveDate, which calls
 * ScheduleApi.addClassDate. The reply comes back in onResult(int, Object), and handleDateResponse
 * updates the shared dates list and its adapter. dateBox and timeBox are rebound to whichever
 * field pair is active, and selectedPosition and isEditing are set before a request and read when
 * its reply arrives.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldeto.CalendarDateAdapter;
import com.admin.elements.BizDataHelper;
import com.admin.elements.CustomerService;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.ScrollListener;
import com.paptap.pt318311.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import app.device.DeviceInfo;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Acts as the single click listener for tabs, buttons and date fields, and as the callback for
 * both pickers, which write straight into the currently bound dateBox and timeBox.
 */
public class ClassFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback, CustomerService.ResponseListener, StoreOrderApi.Callback, DatePickerDialog.OnDateSetListener, ScrollListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Index of the dates tab, the second tab added; refreshTabs compares tabIndex against the
	 * literal 1, so the two must stay equal.
	 */
	public static int DATES_TAB = 1;

	PTCalendarClass classData;
	CalendarDateAdapter adapter = null;
	RecyclerView datesList;
	ArrayList<PTCalendarClassDate> dates;
	TabHost tabHost;
	int tabIndex = 0;
	/**
	 * Set by the adapter callback for any action with a non-negative position; handleDateResponse
	 * and setDateCustomers index dates by selectedPosition, so it must still point at the same row
	 * when a reply arrives.
	 */
	private PTCalendarClassDate selectedDate;
	private int selectedPosition;
	/**
	 * Point at either the inline add-form fields or the popup fields. Their text holds the display
	 * format, while their tag holds the server format that saveDate sends.
	 */
	private TextView dateBox,timeBox;
	private String pendingText = "";
    /**
     * isEditing is set by saveDate and read by handleDateResponse to choose between updating a row
     * and appending one; isAddFormOpen keeps the expand and collapse animations from running
     * twice.
     */
    boolean isEditing,isAddFormOpen=false;
	/**
	 * Passed to addClassDate: "0" when adding a date, the edited date's record id when editing.
	 */
	String recordId;
    Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments=getArguments();
        classData = (PTCalendarClass) arguments.getSerializable("class_data");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup colRoot, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.admin_preview_class_fragment, colRoot, false);
		this.container = colRoot;
		super.onCreateView(inflater, colRoot, savedInstanceState);
		((MyApp)getActivity()).setBarState(false,true);

		updateTitle();
		applySpaceHeight();

		((MyApp)getActivity()).menuItem.setVisible(false);
		((MyApp)getActivity()).lockDrawer();

		// setup() must run before tabs are added, because this TabHost is not hosted by a
		// TabActivity.
		tabHost = (TabHost)rootView.findViewById(R.id.tabHost);
		tabHost.setup();


		TabHost.TabSpec tabDetails = tabHost.newTabSpec("details");
		tabDetails.setContent(R.id.tabDetails);
		tabDetails.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_397)));
        tabHost.addTab(tabDetails);

		TabHost.TabSpec tabDates = tabHost.newTabSpec("dates");
		tabDates.setContent(R.id.tabDates);
		tabDates.setIndicator(createTabIndicator(getResources().getString(R.string.manage_dates)));
        tabHost.addTab(tabDates);

		// Records the chosen index and clears the saving flag, then switches the layout mode and
		// restyles the tabs.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				tabIndex = tabHost.getCurrentTab();
				saving = false;
				refreshTabs();
			}
		});
		// tabIndex is a field, so a recreated view reopens the last tab; it starts at 0, the
		// details tab.
		tabHost.setCurrentTab(tabIndex);
		refreshTabs();

		((ScrollViewExt) rootView.findViewById(R.id.statsScroll)).setScrollViewListener(this);

		((MyApp)getActivity()).showFabOnClose = false;

		// the save button
		setupSaveButton();

		((MyApp)getActivity()).setNavigationEnabled(false);

		//set listeners
		((LinearLayout) rootView.findViewById(R.id.addNewInnerLayout)).setOnClickListener(this);

		return rootView;
	}

	/**
	 * A class whose record id is "0" has not been saved yet, so it takes the title passed in the
	 * arguments instead of its class name.
	 */
	public void updateTitle() {
		((MyApp)getActivity()).setTitle(classData.getRecordID().equals("0") ? arguments.getString("title") : classData.getClassName());
	}

	private void refreshTabs() {

		if(tabIndex==1)
			showDatesMode();
		else
			showDetailsMode();

		updateTabStyles();
	}

	/**
	 * Dims every tab to 40% alpha in black with a transparent indicator, then restores the current
	 * tab to full alpha and paints its text and indicator bar dark blue.
	 */
	private void updateTabStyles(){

		for(int i=0; i < tabHost.getTabWidget().getChildCount(); i++){
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView);
			tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlack));
			tv.setAlpha(0.4f);
			((LinearLayout)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
		}

		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.textView);
		tv.setAlpha(1.0f);
		tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
		((LinearLayout)tabHost.getCurrentTabView().findViewById(R.id.indicator)).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
	}

	/**
	 * Each indicator is half the screen width, which fits the two tabs side by side.
	 */
	private View createTabIndicator(String title) {
		View tab = LayoutInflater.from(getActivity()).inflate(com.paptap.pt318311.R.layout.tab_layout_no_img, container, false);
		((FrameLayout.LayoutParams) tab.getLayoutParams()).width = DeviceInfo.screenWidth / 2;
		TextView t = (TextView) tab.findViewById(R.id.textView);
		t.setTypeface(openSansSemiboldFont);
		t.setText(title);
		return tab;
	}


	/**
	 * Besides styling the save button, this populates both tabs through setupDetails and
	 * setupDatesList.
	 */
	private void setupSaveButton(){

		LinearLayout btn = (LinearLayout)rootView.findViewById(R.id.btn_save_form);
		btn.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.adminBlueDark));
		btn.setOnClickListener(this);
		// On ACTION_UP, a view without focus gets performClick so one tap fires the click;
		// returning false lets normal touch handling continue.
		btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus())
					view.performClick();
				return false;
			}
		});

		setupDetails();
		setupDatesList();
	}

	private void setupDetails() {

		// onResult(int, String) switches on formAction, so "classDetails" here is what routes the
		// save reply to its handler.
		formAction = "classDetails";
		saveAction = "setClassDetails";

		LinearLayout btnForm = (LinearLayout)rootView.findViewById(R.id.tabHomeContent);

		populateFields(classData, btnForm);

		// A new class shows "Next" and keeps the dates tab disabled until the first save returns a
		// record id.
		if(classData.getRecordID().equals("0")){
			((TextView)rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
			tabHost.getTabWidget().getChildTabViewAt(DATES_TAB).setEnabled(false);
		}
	}

	private void setupDatesList() {

		// The same list reference goes to the adapter, so rows added or changed here appear once
		// notifyDataSetChanged is called.
		dates = classData.getDates();

		adapter = new CalendarDateAdapter(getActivity(), dates, R.layout.classes_dates_admin_selector, new CalendarDateAdapter.OnCalendarDateActionListener() {

			@Override
			public void onDateAction(final PTCalendarClassDate date, int pos, String action) {

				// Position -1 reports an error: action is looked up as a string resource name, and
				// the raw action text is shown when getIdentifier returns 0.
				if(pos==-1){
                    int messageResId = getActivity().getResources().getIdentifier(action, "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id), messageResId != 0 ? getResources().getString(messageResId) : action, "error",false);
				}else{
					// Every other action records the row and collapses the inline add form.
					selectedDate = date;
					selectedPosition = pos;

					resetAddForm();

					if(action.equals("deleted"))
						AppUtils.showSnackbar(rootView, getResources().getString(R.string.date_deleted));
					if(action.equals("cantDeleteDate"))
						AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.cant_delete_date), "error", false);
					// Builds the edit popup and rebinds dateBox and timeBox to its fields, so
					// later picker results and saveDate act on the popup rather than the inline
					// form.
					if(action.equals("editDate")){
						((MyApp)getActivity()).showPopup("",true);
						((MyApp)getActivity()).popupCancelable = false;

						LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.popupData);
						LinearLayout popupForm = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_date, ll, true);

						dateBox = (TextView) popupForm.findViewById(R.id.textBoxDate);
						timeBox = (TextView) popupForm.findViewById(R.id.textBoxTime);
						setupDateFieldClicks();

						// The formatted date splits into three slash-separated parts a/b/c, which
						// the tag reorders to c-a-b.
						String dText[] = AppUtils.formatDate(Long.valueOf(date.getDate()), true).split("/");
						dateBox.setTag(String.format("%s-%s-%s", dText[2], dText[0], dText[1]));
						dateBox.setText(AppUtils.formatDate(Long.valueOf(date.getDate())));

						// startTime is "HH:mm"; when countryId is "1" it is shown in 12-hour form,
						// so "14:05" becomes "02:05 PM".
						String tText[] = date.getStartTime().split(":");
						if(DeviceInfo.countryId.equals("1")){
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tText[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(tText[1]));
							timeBox.setText(String.format(Locale.ENGLISH, "%02d:%02d %s", cal.get(Calendar.HOUR)==0 ? 12 : cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM)==Calendar.AM ? "AM" : "PM"));
						}else{
							timeBox.setText(date.getStartTime());
						}
						// The tag keeps the 24-hour value whatever the display format.
						timeBox.setTag(date.getStartTime());

						ImageView btnOk = (ImageView)getActivity().findViewById(R.id.btnOkPopUp);
						btnOk.setVisibility(View.VISIBLE);

						AppUtils.setTint(btnOk, ContextCompat.getColor(getContext(),R.color.adminBlueDark));
						AppUtils.setTint((ImageView)getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(),R.color.adminBlueDark));

						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// recordId is read when OK is tapped, so saveDate sends an edit of
								// this date instead of an add.
								recordId = date.getRecordID();
								saveDate(true);
							}
						});
					}
				}
			}
		});

		datesList = (RecyclerView)rootView.findViewById(R.id.listDates);
		datesList.setLayoutManager(new LinearLayoutManager(getContext()));
		datesList.setAdapter(adapter);

		// Mirrors onScrollChanged: at offset 0 the shade fades and the header resets; otherwise
		// the offset is passed to onStatusChanged.
		datesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

                if(recyclerView.computeVerticalScrollOffset() == 0){
                    fadeOutShade();
                    onReset();
                }else{
                    populateForm();
                    onStatusChanged(recyclerView.computeVerticalScrollOffset());
                }

			}
		});

        // An empty list shows the placeholder instead; adding a date or first saving the class
        // reverses this.
        if(dates.size()==0){
            rootView.findViewById(R.id.listDates).setVisibility(View.GONE);
            rootView.findViewById(R.id.noDates).setVisibility(View.VISIBLE);
        }

		AppUtils.setTint((ImageView)rootView.findViewById(R.id.addImage), ContextCompat.getColor(getContext(),R.color.adminBlueDark));

		ImageView btnClose = ((ImageView)rootView.findViewById(R.id.btnCloseAdd));
		ImageView btnOk = (ImageView)rootView.findViewById(R.id.btnOkAdd);

		AppUtils.setTint(btnClose, ContextCompat.getColor(getContext(),R.color.adminBlueDark));
		AppUtils.setTint(btnOk, ContextCompat.getColor(getContext(),R.color.adminBlueDark));

		// Initially bound to the inline add-form fields; the edit popup and btnOkAdd rebind them.
		dateBox = (TextView) rootView.findViewById(R.id.textBoxDate);
		timeBox = (TextView) rootView.findViewById(R.id.textBoxTime);
		setupDateFieldClicks();

		btnClose.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	/**
	 * Routes taps on the currently bound fields to onClick, so it must run again whenever dateBox
	 * or timeBox is rebound.
	 */
	private void setupDateFieldClicks(){

		dateBox.setOnClickListener(this);
		timeBox.setOnClickListener(this);

		dateBox.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus())
					view.performClick();
				return false;
			}
		});

		timeBox.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus())
					view.performClick();
				return false;
			}
		});
	}

	private void showDatesMode(){

		// Dates mode has no save button, so the reserved bottom space shrinks and the save bar and
		// its shade are hidden.
		setSpaceHeight(1);

		rootView.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
		rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);

	}

	private void showDetailsMode(){

		applySpaceHeight();
		rootView.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * The picker month is zero-based. For month 0 and day 5, countryId "1" shows "01/05/year" and
	 * other countries show "05/01/year", while the tag becomes "year-1-5" without padding.
	 */
	private void setDateText(DatePickerDialog datePickerDialog, int year, int month, int day) {
		int displayMonth = month + 1;
		if(DeviceInfo.countryId.equals("1")){
			dateBox.setText(String.format(Locale.ENGLISH, "%02d", displayMonth) + "/" + String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
		}else{
			dateBox.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" + String.format(Locale.ENGLISH, "%02d", displayMonth) + "/" + year);
		}
		dateBox.setTag(String.format("%s-%s-%s", year, displayMonth, day));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((MyApp)getActivity()).restoreNavigation();
		((MyApp)getActivity()).menuItem.setVisible(true);
	}

	@Override
	public void onClick(View v) {
		// Expands the add panel from 160 to 950 over 400 ms and swaps the "add new" row for the
		// fields, only while the panel is closed.
		if(v.getId()==R.id.addNewInnerLayout && !isAddFormOpen){
			AppUtils.animateHeight(160, 950, 400, (LinearLayout) rootView.findViewById(R.id.addNewLayout));
            rootView.findViewById(R.id.addNewInnerLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.fieldsWrapper).setVisibility(View.VISIBLE);
            isAddFormOpen=true;
		}
		if(v.getId()==R.id.btnCloseAdd){
			resetAddForm();
		}
		// A value already chosen contains ":", so the picker opens at its 24-hour tag; otherwise
		// it opens at the current time of day, or at the Calendar hour and minute if that string
		// is empty.
		if(v.getId()==R.id.textBoxTime){
			timeBox = (TextView) v;
			String stringTime = "";

			if(timeBox.getText().toString().contains(":")){
				stringTime = timeBox.getTag().toString();
			}else{
                stringTime=AppUtils.formatTimeOfDay(System.currentTimeMillis() / 1000L, false, true);
            }

            Calendar cal = Calendar.getInstance();
            int h = cal.get(Calendar.HOUR_OF_DAY), m = cal.get(Calendar.MINUTE);
            if(!AppUtils.isEmptyOrNull(stringTime)){
                String[] time = stringTime.split(":");
                h = Integer.parseInt(time[0]);
                m = Integer.parseInt(time[1]);
            }

			// The picker uses 24-hour mode except when countryId is "1".
			TimePickerDialog tpd = TimePickerDialog.newInstance(this, h, m, !(DeviceInfo.countryId.equals("1")),true);
			tpd.setCloseOnSingleTapMinute(true);
			tpd.show(getActivity().getSupportFragmentManager(), "timepicker");
		}
		// Reads the displayed text back in the same day/month order setDateText wrote it,
		// subtracting 1 from the month because the picker counts from 0; with no date set it
		// starts from today.
		if(v.getId()==R.id.textBoxDate){
			dateBox = (TextView) v;
			String dateText = "";

			if(dateBox.getText().toString().contains("/")){
				dateText = dateBox.getText().toString();
			}else{
                dateText=AppUtils.formatDate(System.currentTimeMillis() / 1000L);
            }

			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH), d = cal.get(Calendar.DATE);

			if(!AppUtils.isEmptyOrNull(dateText)){
				String[] date = dateText.split("/");
				if(DeviceInfo.countryId.equals("1")){
					y = Integer.parseInt(date[2]);
					m = Integer.parseInt(date[0]) - 1;
					d = Integer.parseInt(date[1]);
				}else{
					y = Integer.parseInt(date[2]);
					m = Integer.parseInt(date[1]) - 1;
					d = Integer.parseInt(date[0]);
				}
			}

			DatePickerDialog dpd = DatePickerDialog.newInstance(this, y, m, d, true);
			dpd.setCloseOnSingleTapDay(true);

			dpd.setYearRange(1930, 2028);

			dpd.show(getActivity().getSupportFragmentManager(), "datepicker");
		}
		// Rebinds to the inline fields because the edit popup may have left them pointing
		// elsewhere; record id "0" makes the request an add.
		if(v.getId()==R.id.btnOkAdd){
			recordId="0";
			dateBox = (TextView) rootView.findViewById(R.id.textBoxDate);
			timeBox = (TextView) rootView.findViewById(R.id.textBoxTime);
			saveDate(false);
		}
		// The field tagged "class_cap" must be non-empty and not "0" before the base save runs;
		// otherwise it turns red, the button becomes clickable again and a toast asks for the
		// required fields.
		if(v.getId()==R.id.btn_save_form){
			TextView view=(TextView)rootView.findViewWithTag("class_cap");
			String value=view.getText().toString();
			if(!value.equals("0") && !value.isEmpty()){
				((LinearLayout)view.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

				super.onClick(v);
			}else{
				v.setClickable(true);
				((LinearLayout)view.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
				AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),
						getResources().getString(R.string.fill_required_fields), "error", false);
			}
		}else super.onClick(v);
	}

	/**
	 * Only acts while the panel is open: it collapses 950 to 160 and clears and un-highlights
	 * whatever fields dateBox and timeBox currently point at.
	 */
	private void resetAddForm(){
        if(isAddFormOpen){
            AppUtils.animateHeight(950, 160, 400, (LinearLayout) rootView.findViewById(R.id.addNewLayout));
            rootView.findViewById(R.id.addNewInnerLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fieldsWrapper).setVisibility(View.GONE);

            isAddFormOpen = false;
            dateBox.setText("");
            timeBox.setText("");
            ((LinearLayout)dateBox.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            ((LinearLayout)timeBox.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
        }

	}

	/**
	 * Rebinds the field clicks, then requires both displayed texts to be non-empty and marks each
	 * missing one red. The request carries the tags, the server-format values, not the displayed
	 * text.
	 */
	private void saveDate(boolean edit){

		isEditing = edit;

		setupDateFieldClicks();

		boolean isValid = true;
		((LinearLayout)dateBox.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
		((LinearLayout)timeBox.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);

		if(dateBox.getText().toString().isEmpty()){
			isValid = false;
			((LinearLayout)dateBox.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
		}
		if(timeBox.getText().toString().isEmpty()){
			isValid = false;
			((LinearLayout)timeBox.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
		}

		if(isValid){
			((MyApp) getActivity()).showProgress("");
			ScheduleApi api = new ScheduleApi(getActivity(), this);
			api.addClassDate(dateBox.getTag().toString(), timeBox.getTag().toString(), classData.getRecordID(), classData.getDurationUnits(),recordId);
		}else
			AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error",false);
	}


	/**
	 * Keeps only group-connected customers; their count becomes the taken slots of the row at
	 * selectedPosition.
	 */
	public void setDateCustomers(ArrayList<PTCustomer> customers){

		ArrayList<PTCustomer> customersList = new ArrayList<>();

		int counter = 0;
		for (PTCustomer pTCustomer : customers) {
			if (pTCustomer.isGroupConnected()){
				customersList.add(pTCustomer);
				counter++;
			}
		}

		dates.get(selectedPosition).setCustomers(customersList);
		dates.get(selectedPosition).setTakenSlots(counter);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

		if(y == 0){
			fadeOutShade();
			onReset();
		}else{
			populateForm();
			onStatusChanged(y);
		}

		scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
		scrollView.getHeight();
		scrollView.getScrollY();

	}

	@Override
	public void onResponse(int statusCode, Object response) {
		if(getActivity() != null){
			((MyApp)getActivity()).hideProgress();

            if(statusCode == 0){
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error",false);
                rootView.findViewById(R.id.btn_save_form).setClickable(true);
            }
		}
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int y, int m, int d) {
		setDateText(datePickerDialog, y, m, d);
	}

	@Override
	public void onTimeSet(RadialPickerLayout radialPickerLayout, int h, int m) {
		int minute = m;
		int minuteOffset = m%5;
		if(minuteOffset!=0){
			int roundedDown = m-minuteOffset;
			minute = ((m==roundedDown+1)?5:0)+roundedDown;
			// Rounding 56 up would reach 60, so it is held at 55 to stay within the same hour.
			if(minute==60) minute=55;
		}

		if(DeviceInfo.countryId.equals("1")){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, minute);
			// Calendar.HOUR is 0 to 11, so hour 0 is shown as 12 for noon and midnight.
			timeBox.setText(String.format(Locale.ENGLISH, "%02d:%02d %s", cal.get(Calendar.HOUR)==0 ? 12 : cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM)==Calendar.AM ? "AM" : "PM"));
		}else{
			timeBox.setText(String.format(Locale.ENGLISH, "%02d:%02d", h, minute));
		}

		// The tag always holds zero-padded 24-hour time, which saveDate sends and
		// handleDateResponse stores.
		timeBox.setTag(String.format(Locale.ENGLISH, "%02d:%02d", h, minute));
	}

	@Override
	public void onResult(int action, Object response) {
		((MyApp)getActivity()).hideProgress();

		if(action == 17){
			try {
				handleDateResponse(new JSONObject(response.toString()));
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
	}

	/**
	 * Code "1" is success. An edit updates the selected row in place, while an add builds a new
	 * row from the returned id and timestamps. Any other code shows the "message" field, resolved
	 * as a string resource name when one exists.
	 */
	private void handleDateResponse(JSONObject response) {
		try {
			if(response.getString("code").equals("1")){

				// add or Update ArrayList
				if(isEditing){


					dates.get(selectedPosition).setStartTimestamp(response.getString("start_timestamp"));
					dates.get(selectedPosition).setEndTimestamp(response.getString("end_timestamp"));
					dates.get(selectedPosition).setStartDate(response.getString("start_date"));
					// The start time comes from timeBox's tag, so timeBox must still be bound to
					// the fields that were submitted.
					dates.get(selectedPosition).setStartTime(timeBox.getTag().toString());

					adapter.notifyDataSetChanged();
					dateBox.setText("");
					timeBox.setText("");

					((MyApp)getActivity()).refreshData();
				}else{

					String dateId = response.getString("data");

					PTCalendarClassDate newDate = new PTCalendarClassDate();
					newDate.setClassId(classData.getRecordID());
					newDate.setCustomers(new ArrayList<PTCustomer>());
					newDate.setRecordID(dateId);
					newDate.setTakenSlots(0);
					// A new date starts with no customers, so every place in the class is left.
					newDate.setPlacesLeft(classData.getClassTotalPositions());
					newDate.setStartTimestamp(response.getString("start_timestamp"));
					newDate.setEndTimestamp(response.getString("end_timestamp"));
					newDate.setStartDate(response.getString("start_date"));
					newDate.setStartTime(timeBox.getTag().toString());

					dates.add(newDate);

					adapter.notifyDataSetChanged();
					resetAddForm();
					// Scrolls to the appended row and hides the empty placeholder, which may still
					// be showing.
					datesList.smoothScrollToPosition(dates.size() - 1);
					AppUtils.showSnackbar(rootView, getResources().getString(R.string.date_added));
					rootView.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.noDates).setVisibility(View.GONE);
				}

			} else {
                int messageResId = getActivity().getResources().getIdentifier(response.getString("message"), "string", getActivity().getPackageName());
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id), messageResId != 0 ? getResources().getString(messageResId) : response.getString("message"), "error",false);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResult(int action, String response) {

		super.onResult(action, response);

		try {
			JSONObject json = new JSONObject(response);

			switch (formAction) {
				case "classDetails":
					if(json.getString("code").equals("1")){
						((TextView)rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));
						// On the first save of a new class, the returned id, capacity and duration
						// units are copied into classData. Fields of type "value" receive the new
						// id, and the title follows the class_name field.
						if(classData.getRecordID().equals("0")){
							classData.setRecordID(json.getString("data"));
							classData.setClassTotalPositions(json.getInt("class_cap"));
							classData.setDurationUnits(json.getString("duration_units"));
							for (PTField field : BizDataHelper.fields) {
								if(field.getType().equals("value"))
									field.setValue(json.getString("data"));
								if(field.getServerName().equals("class_name"))
									((MyApp)getActivity()).setTitle(field.getValue());
							}

							rootView.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.noDates).setVisibility(View.GONE);
							// Enables the dates tab and switches to it, which fires the tab change
							// listener and puts the layout into dates mode.
							tabHost.getTabWidget().getChildTabViewAt(DATES_TAB).setEnabled(true);
							tabIndex=DATES_TAB;
							tabHost.setCurrentTab(tabIndex);
						}
						AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
					} else{
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error",false);
                    }
					break;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
