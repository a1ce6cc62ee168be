/*
 * Edits the video element of a module level. onCreateView reads the module, parent and level from
 * the arguments and asks AdminElementManager for the levels. The reply arrives in onResult(int,
 * Object), which takes the first level found or builds a new one, then passes it to submitForm.
 * onResult(int, String) handles replies that carry a code field: it reports success or a wrong
 * video URL.
 */
package com.lormeDex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.admin.elements.AdminElementManager;
import com.admin.elements.BizLoader;
import com.biz.dataManagement.PTBizLevelData;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import devTools.AppUtils;
import ui.objects.ScrollViewExt;

public class YouTubeFragment extends BaseFormFragment implements View.OnClickListener, AdminElementManager.ResultListener, ScrollListener {
    AdminElementManager elementManager;
    ArrayList<PTBizLevelData> elements;

    /**
     * These defaults are overwritten from the arguments. Bundle.getInt gives 0 for a missing key,
     * so level can become 0.
     */
    int modId = 0, parentId = 0, level = 1;
    private int loadedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();

        modId = bundle.getInt("mod_id");
        parentId = bundle.getInt("parent");
        level = bundle.getInt("level");

        ((MyApp) getActivity()).configureToolbar(false, true);
        ((MyApp) getActivity()).setTitle(bundle.getString("mod_name"));

        applySpaceHeight();

        ((MyApp) getActivity()).optionsMenuItem.setVisible(false);

        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp) getActivity()).formChanged = false;
        // Created with this fragment as its result listener, so the loadBizLevels reply comes back
        // through onResult(int, Object).
        elementManager = new AdminElementManager(getActivity(), ((MyApp) getActivity()).bizSettings, this);

        ((MyApp) getActivity()).showLoading("");
        // The loading indicator shown just before is hidden at the start of onResult(int, Object).
        elementManager.loadBizLevels(modId, parentId);

        ((MyApp) getActivity()).saveVisible = true;

        return rootView;
    }

    private void submitVideoElement() {
        submitForm("editVideoElement", "editElement", true, bizLevelData);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetToolbar();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        if ((y == 0)) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

    @Override
    public void onResult(int code, String result) {
        super.onResult(code, result);

        try {
            JSONObject resultJson = new JSONObject(result);

            // Only code "1" counts as success. A row id of 0 marks a newly created element: save
            // is hidden, dataChanged is set and the activity result is set to 81 before
            // onSaveSuccess runs. For any other code, a toast appears only for the
            // wrong_video_format message. Any exception, including one from a missing key, is
            // swallowed.
            if (resultJson.getString("code").equals("1")) {
                if (bizLevelData.getRowId() == 0) {
                    ((MyApp) getActivity()).saveVisible = false;

                    ((MyApp) getActivity()).dataChanged = true;
                    getActivity().setResult(81, null);
                }
                ((MyApp) getActivity()).onSaveSuccess();
            } else if (resultJson.getString("message").equals("wrong_video_format")) {
                AppUtils.showToastAutoDismiss(getActivity(),
                        (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_video_url), "error", false);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onResult(int code, Object result) {
        ((MyApp) getActivity()).hideLoading();

        // Only code 301 is handled; other codes just hide the loading indicator.
        if (code == 301) {
            try {
                JSONObject resultJson = new JSONObject(result.toString());

                if (resultJson.getString("code").equals("1")) {
                    elements = BizLoader.parseBizLevels(resultJson.getJSONArray("data"));
                    // With code "1" the first parsed level becomes bizLevelData. Otherwise a new
                    // one is filled from the arguments with content 1 and element id 7. Either way
                    // submitVideoElement is called, unless a JSON error skips it.
                    bizLevelData = elements.get(0);
                } else {
                    bizLevelData = new PTBizLevelData();
                    bizLevelData.setModId(modId);
                    bizLevelData.setLevelNo(level);
                    bizLevelData.setParent(parentId);
                    bizLevelData.setContent(1);
                    bizLevelData.setElementId(7);
                }

                submitVideoElement();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
