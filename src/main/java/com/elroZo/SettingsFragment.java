/*
 * Edits the user's location and distance settings kept in the tbl_settings table: country, state,
 * distance unit and a search distance from 1 to 100. onCreateView reads the current row, fills the
 * country and state spinners from the Country and state tables, colors buttons, spinners and the
 * seek bar with the market's accent color, and selects the stored values. The km and miles buttons
 * and the seek bar only change values held in the fragment; nothing is written until the save
 * button runs saveSettings. Saving checks the picks, updates the table and the country and state
 * preferences, refreshes device info and closes the activity.
 */
package com.elroZo;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.ComboAdapter;
import com.biz.dataManagement.PTComboElement;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SettingsFragment extends LoadingStatusFragment implements View.OnClickListener {

	DatabaseHelper dbHelper;
	LinearLayout stateBorder;
	LinearLayout countryBorder;
	LinearLayout stateWrapper;
	Spinner stateSpinner;
	Spinner countrySpinner;
	SeekBar distanceBar;
	private Button kmButton;
	private Button milesButton;
	private TextView distanceText;
	/**
	 * Stays "0" unless the stored country is "1" and a non-empty state is stored; "0" selects the
	 * blank first state entry.
	 */
	private String stateId = "0";
	/**
	 * "0" means kilometers; any other stored value selects miles, which then records "1".
	 */
	private String distanceType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.market_settings_frame, container, false);

		dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		Cursor cursor = dbHelper.selectQuery("SELECT * FROM tbl_settings");
		String countryId = cursor.getString(cursor.getColumnIndex("USR_COUNTRY_ID"));
		distanceType = cursor.getString(cursor.getColumnIndex("USR_DISTANCE_TYPE"));
		int distance = cursor.getInt(cursor.getColumnIndex("USR_DISTANCE"));
		// A stored state is only kept for country "1", the one country whose form shows the state
		// picker.
		if (countryId.equals("1")) {
			if (cursor.getString(cursor.getColumnIndex("USR_STATE_ID")) != null && !cursor.getString(cursor.getColumnIndex("USR_STATE_ID")).equals("")) {
				stateId = cursor.getString(cursor.getColumnIndex("USR_STATE_ID"));
			}
		}
		cursor.close();

		LinearLayout btnSaveSettings = (LinearLayout)rootView.findViewById(R.id.btnUpdateProfile);
		btnSaveSettings.setOnClickListener(this);
		btnSaveSettings.setBackgroundColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));

		TextView countryReq = (TextView)rootView.findViewById(R.id.countryReq);
		countryReq.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));

		countrySpinner = (Spinner)rootView.findViewById(R.id.countrySpinner);
		countryBorder = (LinearLayout)rootView.findViewById(R.id.countryBorder);

		TextView stateReq = (TextView)rootView.findViewById(R.id.stateReq);
		stateReq.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));

		stateSpinner = (Spinner)rootView.findViewById(R.id.stateSpinner);
		stateBorder = (LinearLayout)rootView.findViewById(R.id.stateBorder);

		stateWrapper = (LinearLayout)rootView.findViewById(R.id.stateWrapper);

		// The first focus change calls styleSpinner, which replaces this listener with its own, so
		// styling is added on first focus.
		countrySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				styleSpinner(countrySpinner,countryBorder);
			}
		});

		//Load country spinner
		Cursor cursor2 = dbHelper.selectQuery("SELECT country_id ,country_name FROM Country order by country_name");
		ArrayList<PTComboElement> spinnerElements = new ArrayList<>();
		if (cursor2 != null && cursor2.moveToFirst()) {
			do {
				PTComboElement country = new PTComboElement();
				country.setId(cursor2.getString(0));
				country.setValue(cursor2.getString(1));
				spinnerElements.add(country);
			} while (cursor2.moveToNext());
		}
		// Index of the stored country in the sorted list; stays 0 when no row matches, so the
		// first country is picked.
		int selected = 0;
		for (int i=0;i<spinnerElements.size();i++) {
			if(spinnerElements.get(i).getId().equals(countryId)) {
				selected = i;
				break;
			}
		}
		final ComboAdapter countryAdapter = new ComboAdapter(getActivity(), spinnerElements,selected);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setSelection(selected);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				countryAdapter.selectedPosition = position;
				PTComboElement selectedItem = (PTComboElement) parent.getItemAtPosition(position);
				// Only country id "1" shows the state picker; saveSettings also requires a state
				// for that country.
				if (selectedItem.getId().equals("1")) {
					stateWrapper.setVisibility(View.VISIBLE);
				} else {
					stateWrapper.setVisibility(View.GONE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		//Styles Spinners
		stateSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				styleSpinner(stateSpinner,stateBorder);
			}
		});

		//Load state spinner
		if (cursor2 != null) {
			cursor2.close();
		}
		cursor2 = dbHelper.selectQuery("SELECT state_id ,state_name FROM state order by state_name");
		spinnerElements = new ArrayList<>();
		// A blank entry with id "0" goes first so a state can be left unset; saveSettings rejects
		// it when the country is "1".
		PTComboElement emptyState = new PTComboElement();
		emptyState.setId("0");
		emptyState.setValue(" ");
		spinnerElements.add(emptyState);
		if (cursor2 != null && cursor2.moveToFirst()) {
			do {
				PTComboElement state = new PTComboElement();
				state.setId(cursor2.getString(0));
				state.setValue(cursor2.getString(1));
				spinnerElements.add(state);
			} while (cursor2.moveToNext());
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		
		// Example: a stored state id missing from the table leaves selectedState at 0, the blank
		// entry.
		int selectedState = 0;
		for (int i=0;i<spinnerElements.size();i++) {
			if(spinnerElements.get(i).getId().equals(stateId)) {
				selectedState = i;
				break;
			}
		}
		final ComboAdapter stateAdapter = new ComboAdapter(getActivity(), spinnerElements, selected);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setSelection(selectedState);

		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				stateAdapter.selectedPosition = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		kmButton = (Button)rootView.findViewById(R.id.btnKM);
		kmButton.setTypeface(regularFont);
		milesButton = (Button)rootView.findViewById(R.id.btnMiles);
		milesButton.setTypeface(regularFont);
		kmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectKilometers();
			}
		});
		milesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMiles();
			}
		});
		// Stored value "0" picks kilometers and anything else picks miles; each call also sets
		// distanceType to "0" or "1".
		if(distanceType.equals("0")){
			selectKilometers();
		}else{
			selectMiles();
		}
		LinearLayout distanceSwitcher = (LinearLayout)rootView.findViewById(R.id.layoutDistanceSwitcherLayout);
		// The switcher's background is cast to a GradientDrawable and its border drawn 2 dp wide
		// in the accent color.
		GradientDrawable distanceSwitcherShape = (GradientDrawable) distanceSwitcher.getBackground();
		distanceSwitcherShape.setStroke(AppUtils.dpToPx(2), Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));

		distanceText = (TextView)rootView.findViewById(R.id.distanceText);
		distanceText.setText(Integer.toString(distance));
		distanceBar = (SeekBar)rootView.findViewById(R.id.distanceBar);
		//Set colors to distance bar
		distanceBar.getProgressDrawable().setColorFilter(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.seek_thumb);
		drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()),
				PorterDuff.Mode.MULTIPLY));
		distanceBar.setThumb(drawable);
		distanceBar.setMax(100);
		distanceBar.setProgress(distance);
		distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int shownDistance = progress;
				// Keeps the distance at least 1: dragging to 0 resets the bar to 1 and shows 1,
				// and setProgress(1) calls this listener again with 1.
				if(progress<1){
					distanceBar.setProgress(1);
					shownDistance=1;
				}
				distanceText.setText(Integer.toString(shownDistance));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return rootView;
	}

	/*
		Selects kilometers option
	*/
	private void selectKilometers(){
		// Gives the km button the accent background and white text, miles the reverse, and records
		// "0" as the unit to save.
		kmButton.setBackgroundColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));
		kmButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		milesButton.setBackgroundResource(R.color.white);
		milesButton.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));
		distanceType = "0";
	}

	/*
		Selects miles option
	*/
	private void selectMiles(){
		// Mirror of selectKilometers: miles gets the accent, km gets white, and "1" is recorded.
		kmButton.setBackgroundResource(R.color.white);
		kmButton.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));
		milesButton.setBackgroundColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));
		milesButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		distanceType="1";
	}

	/*
		Styles spinners
	*/
	private void styleSpinner(final Spinner spinner, final LinearLayout border){
		// On a finger lift over a spinner that lacks focus, performClick opens its dropdown;
		// returning false lets normal touch handling continue.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (!view.hasFocus()) {
						view.performClick();
					}
				}
				return false;
			}
		});
		spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus the border gets the blue rounded background and its itemBorder layer is
				// stroked 1 dp in the accent color.
				if (hasFocus) {
					border.setBackgroundResource(R.drawable.rounded_blue_background);
					LayerDrawable shape = (LayerDrawable) border.getBackground();
					GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.itemBorder);
					gradientDrawable.setStroke(AppUtils.dpToPx(1), Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()));
				} else {
					// On losing focus a border tagged "1" keeps its current background; any other
					// border is tagged "0" and goes back to gray.
					Boolean flat = false;
					if (border.getTag() != null) {
						if (border.getTag().equals("1")) {
							flat = true;
						} else {
							flat = false;
						}
					}
					if (!flat) {
						border.setTag("0");
						border.setBackgroundResource(R.drawable.rounded_gray_background);
					}
				}
			}
		});

		//Change height of dropdown
		try {
			// Reads Spinner's private mPopup field by reflection to set the dropdown height to 800
			// pixels; if the field is missing or isn't a ListPopupWindow the errors are ignored
			// and the default height stays.
			Field popup = Spinner.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
			popupWindow.setHeight(800);
		} catch (NoClassDefFoundError e) {
		} catch (ClassCastException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		};

		//Style spinner accent
		spinner.getBackground().setColorFilter(Color.parseColor(((MarketActivity)getActivity()).marketObject.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
		//Style dropdown
		Drawable background = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
		// The dropdown background is tinted white; it is loaded through the application context,
		// not the activity.
		background.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
		spinner.setPopupBackgroundDrawable(background);
	}

	/*
		Saves application's settings on database
	*/
	private void saveSettings(){
		// Both ids come from the items at the spinners' current positions and are trimmed before
		// checking.
		String countryId = ((PTComboElement) countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition())).getId().trim();
		String stateIdSelected = ((PTComboElement) stateSpinner.getItemAtPosition(stateSpinner.getSelectedItemPosition())).getId().trim();
		// Country "0" is refused, and so is country "1" with the blank state; each shows an error
		// toast and nothing is saved.
		if (countryId.equals("0")) {
			AppUtils.showToastDefault(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_101),"error");
		} else if (countryId.equals("1") && stateIdSelected.equals("0")) {
			AppUtils.showToastDefault(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_18),"error");
		} else {
			// Updates every row of tbl_settings with the chosen ids, the unit and the bar's
			// progress, e.g. country 5, state 0, unit 1, distance 25 give
			// USR_COUNTRY_ID='5',USR_STATE_ID='0',USR_DISTANCE_TYPE='1',USR_DISTANCE='25'.
			String query = "update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'";
			query = String.format(query, countryId, stateIdSelected, distanceType, distanceBar.getProgress());
			dbHelper.executeQuery(query);
			//Save preference country and state
			//Update DeviceData
			DeviceInfo.init(getActivity());
			//Shared prefs
			AppUtils.saveStringPreference("country", countryId, getContext());
			AppUtils.saveStringPreference("state", stateIdSelected, getContext());
			Toast.makeText(getActivity(), getResources().getString(R.string.forms_saved), Toast.LENGTH_LONG).show();
			// Reached only after a successful save, once DeviceInfo was initialized again and the
			// country and state preferences written; failed checks leave the screen open.
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Only the save button is routed here; other views have their own listeners.
		switch (v.getId()) {
			case R.id.btnUpdateProfile:
				saveSettings();
				break;
		}
	}

}
