/*
 * Shows the contact details form in the admin preview screen. It sets up the header and preview
 * mode, then hands the form to the shared submitForm with the "contactInfo" and
 * "setContactDetails" names. The scroll view reports back to this fragment: at the top the shade
 * fades out, and further down populateForm is called. onDetach puts the header and preview mode
 * back.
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

public class ContactInfoFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {


    static int maxItems = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureHeader(false, true);
        ((MyApp) getActivity()).setHeaderTitle(getResources().getString(R.string.contact_info));
        ((MyApp) getActivity()).enterPreviewMode();
        applySpaceHeight();

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        // The form is set up through the base class once the header and scroll listener are in
        // place.
        submitForm("contactInfo", "setContactDetails", true);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).exitPreviewMode();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // A y of 0 means the form is scrolled to the top.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }

    }


}
