/*
 * Lets the admin pick one of four app layouts: the screen highlights the layout stored in the
 * activity's app data, and tapping a tile highlights it at once and sends a setLayout request. The
 * reply arrives in onResult. On success, onResult writes the server's layout_id into app data and
 * sets hasChanges; on a refused or unreadable answer it re-highlights the stored layout. Between
 * the tap and the reply, the highlight shows the chosen tile while app data still holds the old
 * layout.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.ScrollListener;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class LayoutPreviewFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener, apiClass.ResultListener {

    static int retryLimit = 3;

    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_layout_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setAdminHeader(false, true);
        ((MyApp) getActivity()).setAdminTitle(getResources().getString(R.string.switch_layout_line));
        ((MyApp) getActivity()).showAdminToolbar();
        applySpaceHeight();

        // Only these four tiles reach chooseLayout. Each tile's tag holds the layout ID, which
        // must equal the suffix of its img, imgBack and imgSelected view names.
        rootView.findViewById(R.id.layout1).setOnClickListener(this);
        rootView.findViewById(R.id.layout2).setOnClickListener(this);
        rootView.findViewById(R.id.layout3).setOnClickListener(this);
        rootView.findViewById(R.id.layout4).setOnClickListener(this);

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        // Start with the stored layout highlighted so the screen matches app data before any tap.
        showLayoutSelection(((MyApp) getActivity()).appData.getAppLayout());
        return rootView;
    }

    /**
     * Resets all four tiles to the unselected look (plain image shown, back and selected marks
     * hidden) and then flips one tile, so exactly one highlight remains however often it is
     * called.
     */
    private void showLayoutSelection(String layoutID) {
        rootView.findViewById(R.id.img1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.img1Back).setVisibility(View.GONE);
        rootView.findViewById(R.id.img1Selected).setVisibility(View.GONE);

        rootView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.img2Back).setVisibility(View.GONE);
        rootView.findViewById(R.id.img2Selected).setVisibility(View.GONE);

        rootView.findViewById(R.id.img3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.img3Back).setVisibility(View.GONE);
        rootView.findViewById(R.id.img3Selected).setVisibility(View.GONE);

        rootView.findViewById(R.id.img4).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.img4Back).setVisibility(View.GONE);
        rootView.findViewById(R.id.img4Selected).setVisibility(View.GONE);

        // View IDs are found by name from the layout ID, e.g. "2" gives img2, img2Back and
        // img2Selected; layoutID must be one of the four tile suffixes for these names to exist.
        int imgId = getResources().getIdentifier(
                String.format("img%s", layoutID),
                "id",
                getContext().getPackageName()
        );
        int imgIdBack = getResources().getIdentifier(
                String.format("img%sBack", layoutID),
                "id",
                getContext().getPackageName()
        );
        int imgIdSel = getResources().getIdentifier(
                String.format("img%sSelected", layoutID),
                "id",
                getContext().getPackageName()
        );
        rootView.findViewById(imgId).setVisibility(View.GONE);
        rootView.findViewById(imgIdBack).setVisibility(View.VISIBLE);
        ImageView sel = (ImageView) rootView.findViewById(imgIdSel);
        sel.setVisibility(View.VISIBLE);
        // The selected mark is tinted at runtime with the admin dark blue colour.
        AppUtils.setTint(sel, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

    }

    /**
     * Highlights first so the tap shows at once. The server call only goes out when a network is
     * reported, and its reply comes back to onResult under saveRequestCode.
     */
    private void chooseLayout(String layoutID) {
        showLayoutSelection(layoutID);
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showLoader("");
            // The request URL joins the base URL kept in preferences with the app_admin endpoint,
            // the setLayout action, the business ID and the chosen layout ID as query parameters.
            new apiClass(
                    saveRequestCode,
                    this,
                    getContext()
            ).execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s&layout_id=%s",
                    AppUtils.getPreference("paptapUrl", getContext()),
                    "setLayout",
                    ((MyApp) getActivity()).appData.getBizId(),
                    layoutID
            ), null});
        } else {
            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideAdminMenu();
        ((MyApp) getActivity()).hideAdminToolbar();
    }

    @Override
    public void onClick(View view) {
        // The superclass handles its own clicks first; the check below only adds the layout tiles.
        super.onClick(view);

        if (
                (view.getId() == R.id.layout1) ||
                        (view.getId() == R.id.layout2) ||
                        (view.getId() == R.id.layout3) ||
                        (view.getId() == R.id.layout4)
                ) {
            chooseLayout(view.getTag().toString());
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        // At the top of the scroll the shade fades out; any other position calls populateForm.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }


    /**
     * Every reply hides the loader first, whatever its request code.
     */
    @Override public void onResult(int requestCode, String result) {
        ((MyApp) getActivity()).hideLoader();

        if (requestCode == commErrorCode) {

            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error");
        }

        if (requestCode == saveRequestCode) {
            boolean saved = false;
            try {
                JSONObject json = new JSONObject(result);
                // Success means result equals "1", and the layout stored is the layout_id the
                // server returns, not the tapped tag. A missing key throws JSONException, which
                // leaves saved false.
                if (json.getString("result").equals("1")) {
                    ((MyApp) getActivity()).appData.setAppLayout(json.getString("layout_id"));
                    ((MyApp) getActivity()).hasChanges = true;
                    AppUtils.showSnackbar(
                            rootView,
                            getResources().getString(R.string.forms_saved));
                    saved = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A refused or unreadable answer puts the saved layout's selection back.
            if (!saved) {
                showLayoutSelection(((MyApp) getActivity()).appData.getAppLayout());
                AppUtils.showToastDefault(
                        getActivity(),
                        (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.comunication_error),
                        "error");
            }
        }

    }

}
