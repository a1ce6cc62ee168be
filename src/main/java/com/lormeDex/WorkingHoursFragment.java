/*
 * Shows the working-hours admin form. It inflates the shared preview form layout, sets the toolbar
 * title, listens to the main scroll view, and calls the base class's submitForm with the
 * workingHours and setWorkHours names.
 */
package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.ScrollListener;
import com.paptap.pt318311.R;

import ui.objects.ScrollViewExt;

public class WorkingHoursFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {
    static int defaultSpan = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureToolbar(false, true);
        ((MyApp) getActivity()).setTitle(getResources().getString(R.string.working_hours_line));
        ((MyApp) getActivity()).showToolbar();

        applySpaceHeight();
        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        submitForm("workingHours", "setWorkHours", true);

        return rootView;
    }

    @Override
    public void onDetach() {
        // Restores the toolbar and menu that onCreateView changed.
        super.onDetach();
        ((MyApp) getActivity()).resetToolbar();
        ((MyApp) getActivity()).resetMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // Every scroll change is logged. At y 0 the shade fades out; any other offset calls
        // populateForm.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        if ((y == 0)) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

}
