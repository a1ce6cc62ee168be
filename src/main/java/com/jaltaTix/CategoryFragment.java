/*
 * Shows a module's level entries as a two-column grid. The entries are fetched on a worker thread
 * and handed back to the UI thread through a weakly bound handler. onCreate reads the arguments
 * and the header title. onCreateView then starts the fetch, or redraws at once when entries from
 * an earlier view are still held; with no network it dismisses the progress dialog and goes back.
 * The worker posts message 1 on success and 0 on an exception. The handler turns these into the
 * grid or into an error toast and a back step. onResume adds a sticky label view to the crumbs
 * container and onPause calls clearCrumbs, so the two stay paired.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.DealRecyclerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import devTools.ApiHelper;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CategoryFragment extends BizBaseFragment {
    String headerTitle = "";
    private static LayoutInflater sharedInflater;
    /**
     * Created with the fragment, so messages from the worker thread always reach this instance's
     * handler.
     */
    private final CategoryHandler handler = new CategoryHandler(this);
    DealRecyclerAdapter adapter;
    /**
     * Survives view recreation. A fragment that returns from the back stack with entries still
     * held skips the network fetch.
     */
    ArrayList<PTBizLevelData> levels = new ArrayList<>();

    // what 0: loading failed, what 1: categories loaded
    private static class CategoryHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed fragment alive; if it was
         * collected, the message is dropped.
         */
        private final WeakReference<CategoryFragment> fragmentRef;

        public CategoryHandler(CategoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 0) {
                    // The toast uses the activity field cached in onCreate. The back step is
                    // guarded by getActivity(), which returns null once the fragment is detached.
                    AppUtils.showToastDefault(fragment.activity, (ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.errorMessage, "error");
                    if (fragment.getActivity() != null) {
                        ((BizBaseActivity) fragment.getActivity()).dismissProgress();
                        ((BizBaseActivity) fragment.getActivity()).handleBack(true);
                    }
                }
                if (msg.what == 1) {
                    fragment.showCategories();
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the worker thread and the handler read it later, when getActivity()
        // may already be null.
        activity = getActivity();
        viewHelper = new DatabaseHelper(activity);
        imageLoader = new ImageManager(activity);
        readArguments();
        // getArguments() must be non-null here; the title is shown by onCreateView.
        headerTitle = getArguments().getString("biz_mod_mod_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_shop_products, container, false);
        this.inflater = inflater;
        setHeaderText(headerTitle);
        if (AppUtils.isNetworkConnected(activity)) {
            setupSearch();
            // A held list whose first entry is an error marker counts as loaded, so showCategories
            // shows the empty message instead of fetching again.
            if (levels == null || levels.size() == 0) {
                populateCategories();
            } else {
                showCategories();
            }
        } else {
            ((BizBaseActivity) getActivity()).dismissProgress();
            ((BizBaseActivity) getActivity()).handleBack(true);
        }
        return rootView;
    }

    /**
     * Runs the API call off the main thread. The worker writes levels, and showCategories reads it
     * on the main thread after message 1 arrives.
     */
    private void populateCategories() {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    // In search mode the module name doubles as the search text; otherwise an
                    // empty search is sent.
                    String tmpSearch = isInSearch ? modName : "";
                    levels = ApiHelper.getLevels(bizId, modId, levelNo, parentId, "1", "1", tmpSearch, activity);
                    // A non-empty, non-error API result is replaced by the list BizDataManager
                    // holds for the same module, level and parent. Only a null, empty or error
                    // result is kept as returned.
                    if (levels != null && levels.size() > 0 && !levels.get(0).getType().equals("error")) {
                        levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId);
                    }
                    // Sent for null and empty results too. showCategories then leaves the grid
                    // visible with no new adapter and just dismisses the progress dialog.
                    handler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    // The activity's resources are used because the fragment may have been
                    // detached by the time the call fails.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void styleLabel() {
        LinearLayout shader = categoriesView.findViewById(R.id.subMenu);
        // The background colour is passed with the alpha "CC", so the strip is drawn partly
        // transparent over the content.
        shader.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getBackgroundColor(), "CC"));
        TextView categoriesLabel = categoriesView.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
    }

    /**
     * Starts from the normal state, grid shown and empty label hidden. An error marker in the
     * first entry flips both.
     */
    private void showCategories() {
        TextView list_empty = rootView.findViewById(R.id.nothing_here);
        RecyclerView list = rootView.findViewById(R.id.gridview);
        list_empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        if (levels != null && levels.size() > 0) {
            if (levels.get(0).getType().equals("error")) {
                list_empty.setText(getResources().getString(R.string.menu_label_267));
                list_empty.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                list_empty.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                adapter = new DealRecyclerAdapter(getActivity(), levels, R.layout.layout_mobile_shop_products, new DealRecyclerAdapter.DealClickListener() {
                    @Override
                    public void onDealClick(PTBizLevelData ptBizLevel) {
                        // The tapped entry becomes the next navigation context: its header, row
                        // id, level number and next view type go into the base fragment's fields
                        // before handleMenuSelection("9") runs.
                        modName = ptBizLevel.getHeader();
                        parentId = String.format("%s", ptBizLevel.getRowId());
                        levelNo = String.valueOf(ptBizLevel.getLevelNo());
                        viewType = ptBizLevel.getNextViewType();
                        BizDataManager.AppSettings.setSelectedLevel(ptBizLevel);
                        handleMenuSelection("9");
                    }
                }, new DealRecyclerAdapter.DealLongClickListener() {
                    @Override
                    public void onDealLongClick(PTBizLevelData ptBizLevel) {
                    }
                });

                // Two columns; entries fill row by row, so entry 3 starts the second row.
                list.setLayoutManager(new GridLayoutManager(getContext(), 2));
                list.setAdapter(adapter);
            }
        }
        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onPause() {
        clearCrumbs();
        if (drawerShown) hideRightDrawer();
        hideSearchButton();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh sticky view is inflated on every resume because onPause cleared the crumbs. This
        // uses the inflater saved in onCreateView.
        categoriesView = inflater.inflate(R.layout.layout_stiky_category, null);
        crumbs.addView(categoriesView);
        styleLabel();
        setupRightDrawer();
    }
}
