/*
 * Shows the business-address form screen inside the hosting MyApp activity and refreshes business
 * data once the server accepts an address. onCreateView inflates the shared form layout, restyles
 * the activity header and hides its menu, asks for location permission when it is missing, and
 * starts the form through submitForm. onDetach puts the header and menu back. Scroll position
 * drives the shade: at the very top it fades out, anywhere else populateForm runs. onResult acts
 * on the JSON reply only for the "address" action.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admin.elements.BizDataHelper;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class AddressFormFragment extends BaseFormFragment implements ScrollListener, View.OnClickListener
{
	static int requestCode = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		// The saved state goes into a static field of BizDataHelper, so it is shared with every
		// user of that class and replaced each time this view is created.
		BizDataHelper.savedState = savedInstanceState;

		((MyApp) getActivity()).applyHeaderStyle(false, true);
		((MyApp) getActivity()).showTitle(getResources().getString(R.string.business_address_line));
		((MyApp) getActivity()).hideMenuItems();

		applySpaceHeight();

		// Set the ScrollViewListener on the ScrollView (value 'mainScroll' is the id of your ScrollView in your .xml file)
		((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

		int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
		int hasLocationPermissionCoarse = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both location permissions are requested together when either one is missing; when both
		// are already granted no request is made.
		if (hasLocationPermission != PackageManager.PERMISSION_GRANTED || hasLocationPermissionCoarse !=
				PackageManager.PERMISSION_GRANTED)
		{
			requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION},
					MyApp.locationPermissionRequestCode);
		}

		// The permission request is asynchronous, so the form is submitted without waiting for the
		// user's answer.
		submitForm("address", "setAddress", true);

		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		((MyApp) getActivity()).resetHeader();
		((MyApp) getActivity()).showMenuItems();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy)
	{
		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

		// y is the vertical scroll offset in pixels and only exactly 0 counts as the top, so a
		// scroll of 1 pixel already takes the populateForm branch.
		if (y == 0)
		{
			fadeOutShade();
		}
		else
		{
			populateForm();
		}
	}

	@Override
	public void onResult(int requestId, String result)
	{
		JSONObject response = null;

		// The base class sees the raw result before it is parsed here; text that is not JSON, or
		// that lacks a "response" key, lands in the catch and nothing is refreshed.
		super.onResult(requestId, result);

		try
		{
			response = new JSONObject(result);

			switch (formAction)
			{
				// Only the "address" action is handled, and only a "response" of "1" refreshes;
				// any other formAction leaves the switch with no effect.
				case "address":
					if (response.getString("response").equals("1"))
					{
						// If new address has been added
						BizDataHelper.refresh();
					}
					break;
			}
		}
		catch (JSONException e)
		{
			ThrowableExtension.printStackTrace(e);
		}
	}
}
