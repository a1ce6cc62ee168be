/*
 * Shows a grid of app structure choices and lets the user pick one to fill in. onCreateView sets
 * the MyApp header, adds click listeners to twelve structure views and the fill button, and asks
 * BizDataHelper for the structures; a reply with code 307 is parsed into the structures list, and
 * hideAllSections then applies titles, the current selection and disabled states. View ids are
 * looked up by name from each structure id, so the layout needs title, img Back, img Selected,
 * structure, layout disable and flag views for each id that is returned. Tapping one of the six
 * editable structures selects it, and the fill button opens StructureFragment with that choice.
 */
package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppMenuObject;
import com.admin.elements.BizDataHelper;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ui.objects.ScrollViewExt;

/*
This fragment shows a view with all the possible structure forms to build.
 */
public class AdminStructureFragment extends BaseFormFragment implements View.OnClickListener, BizDataHelper.DataChangeListener, com.global.ScrollListener {
    /**
     * Structures handled with menu adapter
     */
    private ArrayList<PTAppMenuObject> structures;
    /**
     * helper that loads the structures
     */
    BizDataHelper menuAdapter;
    /**
     * selected structure from the UI
     */
    PTAppMenuObject selectedStructure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_structure_fragment, container, false);
        // The base onCreateView is called only after rootView has been inflated.
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setHeaderButtons(false, true);
        ((MyApp) getActivity()).setHeaderTitle(getResources().getString(R.string.main_page));
        ((MyApp) getActivity()).showStructureHeader();

        applySpaceHeight();
        rootView.findViewById(R.id.structure0).setOnClickListener(this);
        rootView.findViewById(R.id.structure91).setOnClickListener(this);
        rootView.findViewById(R.id.structure98).setOnClickListener(this);
        rootView.findViewById(R.id.structure99).setOnClickListener(this);
        rootView.findViewById(R.id.structure101).setOnClickListener(this);
        rootView.findViewById(R.id.structure102).setOnClickListener(this);
        rootView.findViewById(R.id.structure111).setOnClickListener(this);
        rootView.findViewById(R.id.structure112).setOnClickListener(this);
        rootView.findViewById(R.id.structure113).setOnClickListener(this);
        rootView.findViewById(R.id.structure114).setOnClickListener(this);
        rootView.findViewById(R.id.structure115).setOnClickListener(this);
        rootView.findViewById(R.id.structure116).setOnClickListener(this);

        rootView.findViewById(R.id.btn_fill_struct).setOnClickListener(this);
        rootView.findViewById(R.id.btn_fill_struct).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        // A view that is focusable in touch mode takes focus on its first tap instead of clicking;
        // this sends the click on ACTION_UP when the button has no focus, and returning false
        // leaves normal touch handling in place.
        rootView.findViewById(R.id.btn_fill_struct).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });
        ((ui.objects.ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        // This fragment is passed as the data listener; onResult parses the code 307 reply with
        // this same helper, so menuAdapter must exist before any reply arrives.
        menuAdapter = new BizDataHelper(getActivity(), ((MyApp) getActivity()).appData, this);
        menuAdapter.requestStructures();
        return rootView;
    }

    /**
     * hideAllSections - fills in the structure titles and marks
     * the selected and disabled menu structures
     *
     * @return void
     */
    private void hideAllSections() {
        // Each title view is found by name from the item id, for example id 98 looks up title98. A
        // selected item calls selectStructure, which resets all others, so if several items are
        // marked selected the last one in the list wins.
        for (PTAppMenuObject item : structures) {
            int titleResId = getResources().getIdentifier(String.format("title%s", item.getId()), "id", getContext().getPackageName());
            ((TextView) rootView.findViewById(titleResId)).setText(item.getName());
            if (item.isSelected()) {
                selectStructure(item.getId());
            }
            if (!item.isEnabled()) {
                showDisabledStructure(item.getId());
            }
        }
    }

    /**
     * selectStructure - function that select structure
     * Structure will be higlited
     *
     * @param structureId :int
     * @return void
     */
    private void selectStructure(int structureId) {
        // First pass over every item: hides its background and selected marker, stores its id as
        // the button's tag (onClick reads it back with Integer.valueOf), and records the item
        // matching structureId in selectedStructure.
        for (PTAppMenuObject item : structures) {
            int bckResId = getResources().getIdentifier(String.format("img%sBack", item.getId()), "id", getContext().getPackageName());
            int selResId = getResources().getIdentifier(String.format("img%sSelected", item.getId()), "id", getContext().getPackageName());
            int buttonResId = getResources().getIdentifier(String.format("structure%s", item.getId()), "id", getContext().getPackageName());
            rootView.findViewById(bckResId).setVisibility(View.GONE);
            rootView.findViewById(selResId).setVisibility(View.GONE);
            rootView.findViewById(buttonResId).setTag(item.getId());
            if (structureId == item.getId()) selectedStructure = item;
        }
        // Then only the chosen id's views are shown; for example 101 shows img101Back and a tinted
        // img101Selected.
        int bckResId = getResources().getIdentifier(String.format("img%sBack", structureId), "id", getContext().getPackageName());
        int selResId = getResources().getIdentifier(String.format("img%sSelected", structureId), "id", getContext().getPackageName());
        rootView.findViewById(bckResId).setVisibility(View.VISIBLE);
        ImageView selectedIcon = (ImageView) rootView.findViewById(selResId);
        selectedIcon.setVisibility(View.VISIBLE);
        AppUtils.setTint(selectedIcon, android.support.v4.content.ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    /**
     * showDisabledStructure - function that change view
     * when we have disabled menu structure
     *
     * @param structureId : int
     * @return void
     */
    private void showDisabledStructure(int structureId) {
        // Shows the layoutNdisable overlay and the flagNdisable view and tints flagN, for example
        // layout111disable, flag111disable and flag111 for id 111.
        int disableResId = getResources().getIdentifier(String.format("layout%sdisable", structureId), "id", getContext().getPackageName());
        int darkResId = getResources().getIdentifier(String.format("flag%sdisable", structureId), "id", getContext().getPackageName());
        int iconResId = getResources().getIdentifier(String.format("flag%s", structureId), "id", getContext().getPackageName());
        rootView.findViewById(disableResId).setVisibility(View.VISIBLE);
        rootView.findViewById(darkResId).setVisibility(View.VISIBLE);
        AppUtils.setTint((ImageView) rootView.findViewById(iconResId), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        // The overlay only becomes clickable when appData.canUpgrade() is true; onClick then sends
        // that tap to PlansFragment.
        if (((MyApp) getActivity()).appData.canUpgrade()) {
            rootView.findViewById(disableResId).setOnClickListener(this);
        }
    }

    /**
     * onDetach() - notifies the fragment that it is detached from its activity.
     * Restores the activity header.
     *
     * @return void
     */
    @Override
    public void onDetach() {
        // Undoes the header changes made in onCreateView by hiding the structure header and
        // restoring the header buttons.
        super.onDetach();
        ((MyApp) getActivity()).hideStructureHeader();
        ((MyApp) getActivity()).restoreHeaderButtons();

    }

    /**
     * onClick - handle Button click events
     * Each click is handled according to it`s id
     *
     * @param v :Type View: Indicate what button is clicked
     * @return void
     */
    public void onClick(View v) {
        super.onClick(v);
        // The tag read here is the structure id written by selectStructure, for example 91 for
        // structure91.
        if (v.getId() == R.id.structure0 || v.getId() == R.id.structure91 || v.getId() == R.id.structure98 || v.getId() == R.id.structure99 || v.getId() == R.id.structure101 || v.getId() == R.id.structure102) {
            selectStructure(Integer.valueOf(v.getTag().toString()));
        }
        // Structures 111 to 116 cannot be selected from this screen; a tap only shows the
        // edit_not_available toast.
        if (v.getId() == R.id.structure111 || v.getId() == R.id.structure112 || v.getId() == R.id.structure113 || v.getId() == R.id.structure114 || v.getId() == R.id.structure115 || v.getId() == R.id.structure116) {
            AppUtils.showToastAutoDismiss(
                    getActivity(),
                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.edit_not_available),
                    "error",
                    false);
        }
        if (v.getId() == R.id.btn_fill_struct) {
            if (getActivity() != null) { // This is an error prevention code.
                // Only ids 0, 91, 98, 99, 101 and 102 can be opened; with nothing selected, or any
                // other id, the edit_not_available toast is shown instead. The chosen object
                // travels serialized in the bundle under struct_data.
                if (selectedStructure != null && (selectedStructure.getId() == 0 || selectedStructure.getId() == 91 || selectedStructure.getId() == 98 || selectedStructure.getId() == 99 || selectedStructure.getId() == 101 || selectedStructure.getId() == 102)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("struct_data", selectedStructure);
                    ((MyApp) getActivity()).openFragment("StructureFragment", true, mBundle);
                } else {
                    AppUtils.showToastAutoDismiss(
                            getActivity(),
                            (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.edit_not_available),
                            "error",
                            false);
                }
            }
        }
        // Taps on these overlays arrive only through the listener set in showDisabledStructure,
        // which is added only when an upgrade is possible.
        if (v.getId() == R.id.layout98disable
                || v.getId() == R.id.layout99disable
                || v.getId() == R.id.layout101disable
                || v.getId() == R.id.layout102disable
                || v.getId() == R.id.layout111disable
                || v.getId() == R.id.layout112disable
                || v.getId() == R.id.layout113disable
                || v.getId() == R.id.layout114disable
                || v.getId() == R.id.layout115disable
                || v.getId() == R.id.layout116disable) {
            ((MyApp) getActivity()).openFragment("PlansFragment", true);
        }
    }

    /**
     * onScrollChanged - Listener that detect when the user scroll in form and do action according to it
     *
     * @param scrollView :ScrollViewExt
     * @param x          :current x of scroll
     * @param y          :current y of scroll
     * @param oldX       :previous x of scroll
     * @param oldY       :previous y of scroll
     * @return void
     */
    @Override
    public void onScrollChanged(ui.objects.ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // Logs every scroll event with both the new and the old offsets.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));
        // A y of 0 means the scroll is at the top and calls populateForm; any other offset calls
        // fadeOutShade, and either call runs on every scroll event.
        if (y == 0) {
            populateForm();
        } else {
            fadeOutShade();
        }
    }

    @Override
    public void onResult(int requestCode, Object requestResponse) {
        ((MyApp) getActivity()).hideLoader();
        // The loader is hidden for every request code before it is checked; a communication error
        // adds only a toast.
        if (requestCode == commErrorCode) {
            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error");
        }
        // Code 307 carries the structures array as text; a JSON error leaves structures unchanged
        // and skips hideAllSections, so titles and selection are not filled in.
        if (requestCode == 307) {
            JSONArray res = null;
            try {
                res = new JSONArray(requestResponse.toString());
                structures = menuAdapter.parseStructures(res);
                hideAllSections();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
