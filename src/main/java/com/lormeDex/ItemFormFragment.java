package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.ScrollListener;
import com.paptap.pt318311.R;

import ui.objects.ScrollViewExt;

/**
 * Form for adding or editing one list item in the shape of EditGroupFragment: the subclass reads
 * the item from the arguments, which also carry a "title", and names the action that both asks for
 * the form and saves it.
 */
public abstract class ItemFormFragment extends BaseFormFragment implements ScrollListener, View.OnClickListener
{
	/**
	 * Reads the item the form edits from the arguments, keeps it where the subclass holds it and
	 * returns it.
	 */
	abstract Object readItem(Bundle args);

	/**
	 * The form and save action, e.g. "editCategory".
	 */
	abstract String editAction();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);

		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		// Throws if the fragment was created without arguments.
		Object item = readItem(args);

		((MyApp) getActivity()).applyHeaderStyle(false, true);
		((MyApp) getActivity()).showTitle(args.getString("title"));

		applySpaceHeight();

		((MyApp) getActivity()).deleteMenuItem.setVisible(false);

		// Set the ScrollViewListener on the ScrollView (value 'mainScroll' is the id of your ScrollView in your .xml file)
		((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

		((MyApp) getActivity()).dataChanged = false;
		submitForm(editAction(), editAction(), true, item);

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
