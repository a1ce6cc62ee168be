/*
 * Lists the services of one employee and saves that list through ScheduleApi. onCreateView reads
 * the employee from the arguments, styles the header, hides the delete item, wires the save button
 * and builds the list in hideAllSections. A tap on save disables the button, sets saving and calls
 * validateAndSave. The reply comes back in onResult, which shows the outcome, re-enables the
 * button and, after a save, marks the activity's data as changed. onDetach restores the header and
 * shows the delete item again.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.ServiceAdapter;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeServicesFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback
{
	/**
	 * Employee read from the "employee_data" argument; its id is sent with the save.
	 */
	PTEmployee employee2;
	/**
	 * The employee's own list object: the adapter is built over it and validateAndSave sends it,
	 * so both work on the same list.
	 */
	ArrayList<PTService> services;
	ServiceAdapter servicesAdapter = null;
	RecyclerView servicesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		employee2 = (PTEmployee) args.getSerializable("employee_data");
		services = employee2.getServices();

		((MyApp) getActivity()).applyHeaderStyle(false, true);
		((MyApp) getActivity()).showTitle(args.getString("title"));

		applySpaceHeight();

		((MyApp) getActivity()).deleteMenuItem.setVisible(false);

		servicesList = (RecyclerView) rootView.findViewById(R.id.listBtnList);

		LinearLayout saveButton = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
		saveButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
		saveButton.setOnClickListener(this);

		// Returning false lets the view's normal touch handling run as well.
		saveButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Trigger a click on release when the view has no focus
					if (!v.hasFocus() && v.isClickable())
					{
						v.performClick();
					}
				}
				return false;
			}
		});

		// Calling the function to load initial data
		hideAllSections();

		return rootView;
	}

	/**
	 * Builds the service list: an adapter over services with empty click and long-click handlers,
	 * a vertical LinearLayoutManager and a scroll listener for the shade, then hides the progress
	 * indicator.
	 */
	private void hideAllSections()
	{
		servicesAdapter = new ServiceAdapter(getActivity(), services,
				R.layout.admin_employee_service_element, new ServiceAdapter.OnServiceClickListener()
		{
			@Override
			public void onServiceClick(PTService service)
			{
			}
		}, new ServiceAdapter.OnServiceLongClickListener()
		{
			@Override
			public void onServiceLongClick(PTService service)
			{
			}
		});

		servicesList.setLayoutManager(new LinearLayoutManager(getContext()));
		servicesList.setAdapter(servicesAdapter);
		servicesList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// computeVerticalScrollOffset is the total distance scrolled from the top, so 0
				// means the list is at its very start, while dy only gives this step's change.
				if (recyclerView.computeVerticalScrollOffset() == 0)
				{
					fadeOutShade();
				}
				else
				{
					populateForm();
				}
			}
		});

		((MyApp) getActivity()).hideProgress();
	}

	/**
	 * Shows a progress indicator and sends the app id, the employee id and the current service
	 * list; the reply arrives through onResult.
	 */
	private void validateAndSave()
	{
		((MyApp) getActivity()).showProgress("");
		ScheduleApi scheduleApi = new ScheduleApi(getActivity(), this);
		scheduleApi.saveEmployeeServices(((MyApp) getActivity()).appData.getAppId(),
				employee2.getEmployeeId(), services);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		((MyApp) getActivity()).resetHeader();
		((MyApp) getActivity()).deleteMenuItem.setVisible(true);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_save_form)
		{
			// With the button made unclickable first, further taps do nothing until onResult makes
			// it clickable again for request id 0 or 8.
			v.setClickable(false);
			saving = true;
			validateAndSave();
		}
		super.onClick(v);
	}

	/**
	 * For a requestId other than 0 or 8 only the progress indicator is hidden.
	 */
	@Override
	public void onResult(int requestId, Object result)
	{
		// Hide progress bar
		((MyApp) getActivity()).hideProgress();

		// communication error
		if (requestId == 0)
		{
			// In this branch result must be a String, the error text shown; any other type makes
			// the cast throw ClassCastException.
			AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
					(String) result, "error", false);
			rootView.findViewById(R.id.btn_save_form).setClickable(true);
		}
		// save employee services
		if (requestId == 8)
		{
			((MyApp) getActivity()).dataChanged = true;
			rootView.findViewById(R.id.btn_save_form).setClickable(true);
			try
			{
				// The result is turned into text with toString and parsed; a reply without "code",
				// or with a code other than "1" and no "message", ends in the catch and nothing is
				// shown.
				JSONObject response = new JSONObject(result.toString());
				if (response.getString("code").equals("1"))
				{
					AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
				}
				else
				{
					// The server message is a string resource name. If no resource matches,
					// getIdentifier returns 0 and the message itself is shown.
					int id = getActivity().getResources().getIdentifier(response.getString("message"), "string",
							getActivity().getPackageName());
					AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
							id != 0 ? getResources().getString(id) : response.getString("message"), "error", false);
				}
			}
			catch (JSONException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
