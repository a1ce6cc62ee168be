/*
 * Edit-brand form screen. It hides the bottom menu, titles the toolbar and calls the base class
 * submitForm with brand, setBrand and true. Scroll position drives the shade as in the other form
 * fragments: fadeOutShade at the top and populateForm elsewhere.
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

public class BrandFormFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {
    static int REQUEST_CODE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).hideBottomMenu();
        ((MyApp) getActivity()).setToolbarButtons(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.edit_brand));

        applySpaceHeight();
        ScrollViewExt sv = (ScrollViewExt) rootView.findViewById(R.id.mainScroll);
        sv.setScrollViewListener(this);

        submitForm("brand", "setBrand", true);

        return rootView;
    }

    @Override
    public void onDetach() {
        // Shows the bottom menu hidden in onCreateView again, and the FAB as well.
        super.onDetach();
        ((MyApp) getActivity()).showFabMenu();
        ((MyApp) getActivity()).showBottomMenu();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }
}
