/*
 * Shows the store listing form in a scroll view, asks for camera permission and hands the base
 * form code the storeListing and setStoreListing action names. Scrolling drives the header shade
 * through onScrollChanged.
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

public class SubmissionPreviewFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {

    static int retryLimit = 3;


    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_submission_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setAdminHeader(false, true);
        ((MyApp) getActivity()).setAdminTitle(getResources().getString(R.string.submission_form));
        applySpaceHeight();

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        // The camera permission request is made before the form is set up.
        requestCameraPermission();
        submitForm("storeListing", "setStoreListing");

        return rootView;
    }

    /**
     * Hides the admin menu before calling super.onDetach.
     */
    @Override
    public void onDetach() {
        ((MyApp) getActivity()).hideAdminMenu();
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        view.getId();
    }


    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        // At y 0 the shade fades out; any other scroll position calls populateForm.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

}
