/*
 * Shows the stored push-message history in a vertical list and opens whatever a tapped message
 * points to. onCreateView reads the arguments and loads up to 9999 history entries from
 * PushHelper. It then builds the adapter synchronously, so no background load is involved. A tap
 * builds a Bundle from the message's fields, filling defaults for empty ones, and marks the
 * message opened when online. It then opens the PopUp activity, shows a toast or opens a screen
 * with back navigation, chosen by the message keyword. The handler reacts only to message 0, with
 * an error toast and a back step.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.MessageAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.admin.elements.PushHelper;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PushListFragment extends BizBaseFragment {

    /**
     * Created with the fragment; it holds the fragment weakly so queued messages do not keep it
     * alive.
     */
    private final PushHandler handler = new PushHandler(this);
    RecyclerView listView;
    ArrayList<BookInfo> items = new ArrayList<>();
    MessageAdapter adapter = null;

    private static class PushHandler extends Handler {
        /**
         * If the fragment was collected, incoming messages are ignored.
         */
        private final WeakReference<PushListFragment> fragmentRef;

        public PushHandler(PushListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PushListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 0) {
                    AppUtils.showToastDefault(fragment.activity, (ViewGroup) fragment.activity.findViewById(R.id.custom_toast_layout_id), fragment.errorMessage, "error");
                    ((BizBaseActivity) fragment.getActivity()).handleBack(true);
                }

                super.handleMessage(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_list, container, false);
        // The activity comes from the inflated view's context, which must be an Activity for this
        // cast.
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);
        listView = rootView.findViewById(R.id.listBtnList);
        new ColorDrawable(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        readArguments();
        setHeaderText(modName);
        // 9999 acts as the upper limit on history entries loaded.
        items = PushHelper.getPushHistory(BizDataManager.AppSettings.BizInfo.getBizId(), 9999);
        populateCategories();
        setupUserHeader(false);

        return rootView;
    }

    private void populateCategories() {
        adapter = new MessageAdapter(activity, items, R.layout.personal_zone_push_layout, new MessageAdapter.MessageClickListener() {
            @Override
            public void onItemClick(BookInfo bookInfo) {
                // The message note is used as the parent index when present; otherwise the page
                // index is converted to text. The same value is marked as opened.
                String index = AppUtils.isEmptyOrNull(bookInfo.getNote()) ? String.valueOf(bookInfo.getPageIndex()) : bookInfo.getNote();
                Bundle bundle = new Bundle();
                bundle.putString("Layout", "push");
                // Empty fields fall back to defaults: view type "Info", module "29" and level "1".
                bundle.putString("ms_view_type", AppUtils.isEmptyOrNull(bookInfo.getLabel()) ? "Info" : bookInfo.getLabel());
                bundle.putString("modID", AppUtils.isEmptyOrNull(bookInfo.getSummary()) ? "29" : bookInfo.getSummary());
                bundle.putString("ms_level_no", AppUtils.isEmptyOrNull(bookInfo.getReview()) ? "1" : bookInfo.getReview());
                bundle.putString("biz_id", bizId);
                bundle.putString("biz_num_mod", bizNumMod);
                bundle.putString("md_parent", index);
                // The message's language field serves as both the screen title here and the toast
                // text below.
                bundle.putString("biz_mod_mod_name", bookInfo.getLanguage());
                bundle.putString("frompush", "1");

                // Marking the message opened is gated on isOnline. Navigation is gated separately
                // on isNetworkConnected, so one can happen without the other.
                if (AppUtils.isOnline()) {
                    PushHelper.markPushOpened(index);
                }
                if (AppUtils.isNetworkConnected(activity)) {
                    // Keywords "6" and "7" open PopUp with a slide-up animation, "-1" and "10"
                    // only show a toast, and any other value opens a screen with back navigation.
                    if (bookInfo.getKeyword().equals("6") || bookInfo.getKeyword().equals("7")) {
                        Intent intent = new Intent(activity, PopUp.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else if (bookInfo.getKeyword().equals("-1") || bookInfo.getKeyword().equals("10")) {
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), bookInfo.getLanguage(), "error", false);
                    } else {
                        ((BizBaseActivity) getActivity()).openScreenWithBack(bundle, true);
                    }
                } else {
                    // Offline, the same toast is shown instead of navigating.
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), bookInfo.getLanguage(), "error", false);
                }
            }
        }, new MessageAdapter.MessageLongClickListener() {
            @Override
            public void onItemLongClick(BookInfo bookInfo) {
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onPause() {
        // Pauses the base fragment's web views only when they were created.
        if (webView != null) webView.onPause();
        if (webViewSecondary != null) webViewSecondary.onPause();
        super.onPause();
    }

}
