/*
 * Edits one module's details, such as its name, mobile name and icon, and saves them. The module
 * arrives as JSON under "element_data" and is decoded with Gson. It is then handed to submitForm,
 * which fills the shared BizDataHelper.fields list that the other methods read by position. On a
 * successful save reply, the field values are copied into the matching module in the activity's
 * bizData and the activity is refreshed. Scrolling the form fades the shade out at the top and
 * calls populateForm elsewhere.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.admin.elements.BizDataHelper;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTField;
import com.global.ScrollListener;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class FormPreviewFragment extends BaseFormFragment implements
        View.OnClickListener,
        ScrollListener {
    static int sectionIndex = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();

        // A TypeToken gives Gson the full target type. If "element_data" is missing or is not JSON
        // for a PTBizModData, the calls below fail.
        bizModData = (PTBizModData) new com.google.gson.Gson().fromJson(bundle.getString("element_data"),
                new com.google.gson.reflect.TypeToken<PTBizModData>() {}.getType());

        ((MyApp) getActivity()).setToolbarMode(false, true);
        ((MyApp) getActivity()).setToolbarTitle(bizModData.getBizModName());
        ((MyApp) getActivity()).showAdminMenu();
        applySpaceHeight();

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        // This runs before the icon code below, which reads BizDataHelper.fields by index.
        submitForm("moduleDetails", "setModuleDetails", true, bizModData );

        final ImageView modIcon = rootView.findViewWithTag("mod_icon");
        // The default icon is loaded only when the current picture value contains "mod". The path
        // is built from the storageUrl preference and the module id. For example, module id 12
        // gives <storageUrl>/images/mobile_modules/mod12.png.
        if (bizModData.getBizModPic().contains("mod")) {
            Picasso.with(getContext())
                    .load(String.format("%s/images/mobile_modules/mod%s.png",AppUtils.getPreference("storageUrl", getContext()), bizModData.getBizModId()))
                    .into(modIcon);
        }

        ImageView restoreImage = rootView.findViewById(R.id.restoreImage);
        restoreImage.setVisibility(View.VISIBLE);

        restoreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(getContext()).load(String.format("%s/images/mobile_modules/mod%s.png",AppUtils.getPreference("storageUrl", getContext()), bizModData.getBizModId())).into(modIcon);
                // The restore button reloads the default icon image and also writes the same path
                // into field 2, so a later save sends the default picture.
                BizDataHelper.fields.get(2).setValue(String.format("%s/images/mobile_modules/mod%s.png",AppUtils.getPreference("storageUrl", getContext()), bizModData.getBizModId()));
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).disableListMode();
        ((MyApp) getActivity()).hideAdminMenu();
    }

    @Override
    public void onClick(View view) {

        // Field 4 is set from field 2 on every click. For example, after a restore field 2 ends in
        // mod12.png, which contains "mod", so field 4 becomes "1". A custom picture path without
        // "mod" sets it to "0". The fields list must have at least five entries.
        if (BizDataHelper.fields.get(2).getValue().contains("mod")) {
            BizDataHelper.fields.get(4).setValue("1");
        } else {
            BizDataHelper.fields.get(4).setValue("0");
        }

        super.onClick(view);
    }

    @Override
    public void onResult(int resCode, String content) {
        // The base class handles the result first. The check below also skips the update if the
        // fragment has already been detached.
        super.onResult(resCode, content);
        JSONObject changedObj;

        if ((resCode == saveRequestCode) && (getActivity() != null)) {
            try {
                changedObj = new JSONObject(content);
                if (changedObj.getString("code").equals("1")) {
                    // The module is looked up in the activity's bizData by id, so the local copy
                    // in the list is updated, not the decoded bizModData.
                    PTBizModData dataElement = ((MyApp) getActivity()).bizData.findModule(bizModData.getBizModId());
                    for (PTField field : BizDataHelper.fields) {
                        // "mod_mobile_name" has no break, so it runs on into the "mod_icon" case
                        // and also takes the picture from the reply's "mod_pic". Fields with any
                        // other server name are not copied.
                        switch (field.getServerName()) {
                            case "mod_name":
                                dataElement.setBizModName(field.getValue());
                                dataElement.setBizModPic(changedObj.getString("mod_pic"));
                                break;
                            case "mod_mobile_name":
                                dataElement.setBizModMobileName(field.getValue());
                            case "mod_icon":
                                dataElement.setBizModPic(changedObj.getString("mod_pic"));
                                break;
                        }
                    }
                    ((MyApp) getActivity()).refreshAfterSave();
                    AppUtils.showSnackbarColored(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                } else {
                    // A reply whose code is not "1" shows a generic error instead of the server's
                    // message.
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.something_went_wrong), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply is reported to the user as a communication error.
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
            }
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // y is the new vertical scroll position. At 0 the form is at its top and the shade fades
        // out.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }
}
