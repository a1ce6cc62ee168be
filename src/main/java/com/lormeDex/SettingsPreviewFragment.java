/*
 * Shows the general settings form in a scroll view and hands the base form code the getSettings
 * and setSettings action names. Scrolling drives the header shade through onScrollChanged.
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

public class SettingsPreviewFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {

    static int retryLimit = 3;

    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setAdminHeader(false, true);
        ((MyApp) getActivity()).setAdminTitle(getResources().getString(R.string.settings_general));
        applySpaceHeight();

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        // Called once per view creation with the get and set action names for this form.
        submitForm("getSettings", "setSettings");

        return rootView;
    }

    @Override
    public void onDetach() {
        // Hides the admin menu when the fragment leaves its activity.
        super.onDetach();
        ((MyApp) getActivity()).hideAdminMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        // At y 0, the top of the scroll, the shade fades out; any other position calls
        // populateForm.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

}
