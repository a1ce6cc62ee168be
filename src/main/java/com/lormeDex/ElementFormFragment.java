package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTBizLevelData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.global.ScrollListener;
import com.paptap.pt318311.R;

import ui.objects.ScrollViewExt;

/**
 * Form for adding or editing one content element, passed in as "element_data" (the element as
 * JSON) along with a "title".
 */
public class ElementFormFragment extends BaseFormFragment implements ScrollListener, View.OnClickListener
{
	// The element is kept in the base class's bizLevelData.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		// Throws if the fragment was created without arguments.
		bizLevelData = new Gson().fromJson(args.getString("element_data"), new TypeToken<PTBizLevelData>() {}.getType());

		((MyApp) getActivity()).applyHeaderStyle(false, true);
		((MyApp) getActivity()).showTitle(args.getString("title"));

		applySpaceHeight();

		((MyApp) getActivity()).deleteMenuItem.setVisible(false);

		// Set the ScrollViewListener on the ScrollView (value 'mainScroll' is the id of your ScrollView in your .xml file)
		((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

		((MyApp) getActivity()).dataChanged = false;
		submitForm("editElement", "editElement", true, bizLevelData);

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
