/*
 * Lists the business's class series and opens a class's details screen on tap. The list is fetched
 * once through ScheduleApi.fetchClasses, returned to onResult under code 624 and parsed into
 * classes, with a copy kept in originalClasses. When classes is already set, the cached list is
 * bound again without a new request. Calendar read and write permissions are requested on creation
 * when either is missing.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.ClassListAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCalendarClass;
import com.admin.elements.ScheduleApi;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.apiClass;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassListFragment extends BizBaseFragment implements devTools.ResultListener {

	private ListView classListView;
	/**
	 * Null until the first fetch; while it is null, populateCategories goes to the network.
	 */
	ArrayList<PTCalendarClass> classes;
	/**
	 * Copy of the parsed list; a tap sets classes back to it before leaving the screen.
	 */
	ArrayList<PTCalendarClass> originalClasses;
	
	ClassListAdapter classAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(R.layout.booking_classes, container, false);
		activity = getActivity();
		
		getArguments();
		readArguments();
		
		this.rootView = rootView;
		this.inflater = inflater;
		this.container = container;
		
		placeholder = DeviceInfo.deviceId;

		applyThemeGradient(false);

		// The activity's floating button is hidden on this screen.
		getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
		
		// Falls back to the app's module name when the arguments gave none.
		if (AppUtils.isEmptyOrNull(modName))
			modName = BizDataManager.AppSettings.getModName();
		
		setHeaderText(modName);
		
		// Without a connection nothing is loaded, and no message is shown at this point.
		if (AppUtils.isNetworkConnected((Context) activity)) {
			populateCategories();
		}


		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) !=
				PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) !=
						PackageManager.PERMISSION_GRANTED) {
			// Both permissions are asked for together under request code 501.
			requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
					501);
		}
		
		return rootView;
	}
	
	private void populateCategories() {

		classListView = (ListView) rootView.findViewById(R.id.listClasses);
		TextView headerText = (TextView)rootView.findViewById(R.id.textClassList);

		headerText.setText(getResources().getString(R.string.menu_label_445));
		headerText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
		
		// Download classes
		if (classes == null) {

			if (AppUtils.isNetworkConnected(getContext())) {

				((BizBaseActivity) getActivity()).showProgress("");

				ScheduleApi.fetchClasses(this);
			}
			else
				AppUtils.showToastDefault(getActivity(),
					(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.no_internet), "error");
		}else {
			// Null rows mean the current classes are bound again.
			populateClassList((JSONArray)null);
		}
	}

	/**
	 * Parses the rows when given, binds the adapter and tap handler, then dismisses progress.
	 */
	private void populateClassList(JSONArray rows){
		if(rows != null) {
			classes = ScheduleApi.parseClasses(rows);
			originalClasses = new ArrayList<>(classes);
		}
		
		classAdapter = new ClassListAdapter(getActivity(),
				classes, R.layout.classes_selector);
		
		classListView.setAdapter(classAdapter);
		
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				PTCalendarClass classSeries = classes.get(position);
				
				Bundle b = new Bundle();
				b.putString("Label", classSeries.getClassName());
				b.putString("Layout", "class");
				b.putString("ms_view_type", "Class_Info");
				b.putString("modID", modId);
				b.putString("biz_id", bizId);
				b.putString("biz_num_mod", bizNumMod);
				// Unescapes the name for the title, so "Tom\'s" becomes "Tom's" and \" becomes ".
				b.putString("biz_mod_mod_name", classSeries.getClassName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
				b.putSerializable("card_data", classSeries);
				
				classes = originalClasses;
	
				((BizBaseActivity)getActivity()).openScreenWithTransition(b, R.anim.slide_in_right, R.anim.slide_out_left);
			}
			
		});
		
		((BizBaseActivity) getActivity()).dismissProgress();
	}

	@Override
	public void onResult(int apiCode, String result) {
		// Only 624 is handled; a parse failure dismisses the progress indicator.
		if (apiCode == 624) {
			try {
				populateClassList( new JSONArray(result));
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				((BizBaseActivity) getActivity()).dismissProgress();
			}
		}
	}
}
