/*
 * Opens the shared form screen for editing one customer group passed in the fragment arguments.
 * The header is titled from the arguments, the delete menu item is hidden and the form is
 * submitted with the group. Scrolling at the top fades out the shade and elsewhere calls
 * populateForm; onDetach restores the header.
 */
package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CustomerGroup;
import com.global.ScrollListener;
import com.paptap.pt318311.R;

import ui.objects.ScrollViewExt;

public class EditGroupFragment extends BaseFormFragment implements ScrollListener, View.OnClickListener
{
	CustomerGroup group;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		// The arguments must carry "group_data" and "title"; with no arguments at all the next
		// line throws NullPointerException.
		Bundle args = getArguments();
		group = (CustomerGroup) args.getSerializable("group_data");

		((MyApp) getActivity()).applyHeaderStyle(false, true);
		((MyApp) getActivity()).showTitle(args.getString("title"));

		applySpaceHeight();

		((MyApp) getActivity()).deleteMenuItem.setVisible(false);

		// Set the ScrollViewListener on the ScrollView (value 'mainScroll' is the id of your ScrollView in your .xml file)
		((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

		((MyApp) getActivity()).dataChanged = false;
		// dataChanged is set to false just before submitting, so each opening of this screen
		// starts with it cleared.
		submitForm("editGroup", "editGroup", true, group);

		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		((MyApp) getActivity()).resetHeader();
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

		// Only an offset of exactly 0 counts as the top; any other position calls populateForm.
		if (y == 0)
		{
			fadeOutShade();
		}
		else
		{
			populateForm();
		}
	}
}
