/*
 * Shows a vertical list of levels for the current module and opens the chosen level's next screen.
 * onCreateView reads the arguments and calls populateCategories. That method fetches levels
 * through PaptapApi on a worker thread, unless checkConnectivity returns 2, and then posts a
 * message to the static ListHandler. On the main thread, the handler either calls bindList or
 * shows an error and goes back. bindList builds the adapter from BizDataManager's cached levels
 * for modId, levelNo and parentId, not from the levels field that the worker assigns.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldeto.BizListAdapter;
import com.admin.elements.LoyaltyPopupView;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paptap.pt318311.R;

import devTools.VideoLoader;
import devTools.PaptapApi;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListFragment extends BizBaseFragment {

    /* Data */
    private final ListHandler handler = new ListHandler(this);
    /**
     * Assigned on the worker thread. bindList reads the cache instead of this field.
     */
    ArrayList<PTBizLevelData> levels = new ArrayList<>();
    BizListAdapter adapter = null;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_list, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        recyclerView = rootView.findViewById(R.id.listBtnList);
        ColorDrawable cd = new ColorDrawable(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // A zero connectivity result sends the user back without loading anything.
        if (checkConnectivity() != 0) {
            readArguments();
            populateCategories();
        } else {
            ((BizBaseActivity) getActivity()).handleBack(true);
        }

        return rootView;
    }
    private void populateCategories() {
        setHeaderText(modName);
        new Thread(new Runnable() {
            public void run() {
                try {
                    int connectivity = checkConnectivity();
                    // A result of 2 skips the network call and binds straight from the cache
                    // (message 1). Any other non-zero result fetches first and then sends message
                    // 2.
                    if (connectivity == 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // The CAT_ID and SUB_CAT_ID preferences are passed along with the level
                        // coordinates.
                        levels = PaptapApi.getLevels(bizId, modId, levelNo, parentId, AppUtils.getPreference("CAT_ID", activity), AppUtils.getPreference("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(2);
                    }

                } catch (Exception ex) {
                    // Runs on the worker thread. The activity's resources are used because the
                    // fragment may have been detached by then.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    private void bindList(){

        ArrayList<PTBizLevelData> cachedLevels;
        cachedLevels = BizDataManager.AppSettings.getCachedLevels(modId, levelNo, parentId);

        // An empty cache shows a text label (menu_label_267) in the main container instead of the
        // list.
        if (cachedLevels.size() != 0) {
            // True if any item has a non-empty icon. For example, icons "", "a.png", "" give true,
            // and the adapter then shows images.
            boolean imageFound = false;
            for (int i = 0; i < cachedLevels.size(); i++) {
                if (!cachedLevels.get(i).getIcon().isEmpty()) {
                    imageFound = true;
                }
            }

            int layoutId = R.layout.layout_list;
            // Modules "4" and "24" use the gallery row layout. All others use the plain list
            // layout.
            if(modId.equals("4") || modId.equals("24"))
                layoutId = R.layout.layout_gallery_list;

            adapter = new BizListAdapter(activity, cachedLevels, layoutId, new BizListAdapter.OnBizClickListener() {
                @Override
                public void onItemClick(PTBizLevelData level) {
                    ArrayList<PTBizLevelData> childs;

                    childs = BizDataManager.AppSettings.getCachedLevels(modId, levelNo, parentId);

                    // Only levels whose child count does not format to "0" react to a tap.
                    // Formatting with %s gives the same check whether the count is numeric or
                    // text.
                    if (!String.format("%s", level.getChildCount()).trim().equals("0")) {
                        try {
                            // YouTube-type levels with "youtube" in the link (any case) go to
                            // VideoLoader. Its fields are filled from the business id, the level's
                            // mod id, the next level number and the row id. Any other link opens
                            // through an ACTION_VIEW intent.
                            if (level.getNextViewType().equals("YouTube")){
                                if (level.getLink().toLowerCase().contains("youtube")){
                                    VideoLoader videoLoader = new VideoLoader();
                                    videoLoader.bizType = BizDataManager.AppSettings.BizInfo.getBizId();
                                    videoLoader.bizId = String.format("%s", level.getModId());
                                    videoLoader.levelCode = String.valueOf(level.getLevelNo()+1);
                                    videoLoader.langCode = String.format("%s", level.getRowId());
                                    videoLoader.loadData(activity);
                                }else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(level.getLink()));
                                    startActivity(intent);
                                }
                            }else {
                                // Other view types replace the current screen. The new screen gets
                                // the next level number, this row id as its parent, and the whole
                                // level serialized to JSON as parentData.
                                Bundle args = new Bundle();
                                args.putString("biz_id", bizId);
                                args.putString("biz_num_mod", bizNumMod);
                                args.putString("modID", String.format("%s", level.getModId()));
                                // Unescapes backslash-quoted quotes in the header, so \' becomes '
                                // and \" becomes ".
                                args.putString("biz_mod_mod_name", level.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                                args.putString("ms_level_no", String.valueOf(level.getLevelNo()+1));
                                args.putString("md_parent", String.format("%s", level.getRowId()));
                                args.putString("ms_view_type", level.getNextViewType());
                                args.putString("fromMenu", "0");
                                args.putString("parentData", new Gson().toJson(level, new TypeToken<PTBizLevelData>() {
                                }.getType()));
                                ((BizBaseActivity) getActivity()).openScreenReplacing(args, true, true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, new BizListAdapter.OnBizLongClickListener() {
                @Override
                public void onItemLongClick(PTBizLevelData level) {

                }
            });

            // Ratings are switched on only when the module is found and reports reviews. Otherwise
            // the adapter keeps its default.
            PTBizModData currentMod = BizDataManager.AppSettings.getBizMod(modId);
            if (currentMod != null) {
                adapter.showRatings = currentMod.isHasReviews();
            }
            adapter.showImages = imageFound;
            adapter.displayMode = modId;
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }else{
            RelativeLayout mainContainer = rootView.findViewById(R.id.container_main);
            mainContainer.addView(LoyaltyPopupView.createLabelLayout(activity, getString(R.string.menu_label_267)));
        }
        ((BizBaseActivity) getActivity()).dismissProgress();

    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
     * are dropped once the fragment is collected or no longer added. Code 0 shows an error toast
     * and goes back. Code 1 (cache only) binds directly, and code 2 (after a fetch) binds inside a
     * try block.
     */
    @SuppressLint("HandlerLeak")
    private static class ListHandler extends Handler {

        private final WeakReference<ListFragment> listRef;

        public ListHandler(ListFragment frag) {listRef = new WeakReference<>(frag);}

        @Override
        public void handleMessage(Message msg) {
            ListFragment frag = listRef.get();
            if (frag != null && frag.isAdded()) {
                if (msg.what == 0) {
                    AppUtils.showToastDefault(frag.activity, frag.activity.findViewById(R.id.custom_toast_layout_id), frag.errorMessage, "error");
                    ((BizBaseActivity)frag.getActivity()).handleBack(true);
                }
                if (msg.what == 1) {
                    frag.bindList();
                }
                if (msg.what == 2) {
                    try {
                        frag.bindList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The base handler is called only when the fragment is still present and added.
                super.handleMessage(msg);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The theme gradient is applied again on every resume.
        applyThemeGradient(false);
    }
    @Override
    public void onPause() {
        // Pauses the inherited web views only when they exist.
        if (webView != null) { webView.onPause(); }
        if (webViewSecondary != null) { webViewSecondary.onPause(); }
        super.onPause();
    }
    @Override
    public void onDetach() {
        // Dropping the list view on detach is safe with the handler, because its isAdded check
        // stops bindList from running after this.
        recyclerView = null;
        super.onDetach();
    }
}
