/*
 * Shows the favourites saved under the "Favorites" preference and handles three row actions:
 * restore adds a home-screen shortcut, open registers the customer and launches a trimmed copy of
 * the entry, and uninstall asks for confirmation first. A confirmed uninstall runs on a worker
 * thread, which removes the local data and unsets the favourite through the API, then reports back
 * through a WeakHandler. Message 1 means success, and the handler then removes the entry from the
 * list, deletes its shortcut and saves the list again. Message 0 means failure and shows a toast.
 * The worker passes its result through the fields pendingId and errorMessage, and both must be set
 * before the message is sent.
 */
package com.elroZo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.MarketBizObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.PaptapApi;
import devTools.ShortcutHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FavoritesFragment extends LoadingStatusFragment {

    BizListAdapter adapter;
    /**
     * Holds the id of the entry being uninstalled, from the worker thread until
     * removeFromFavorites, which resets it to "" after removing the matching entry.
     */
    String pendingId = "";
    ArrayList<MarketBizObject> favorites = new ArrayList<>();
    /**
     * Written by the worker thread just before it sends message 0, and shown by the handler as the
     * toast text.
     */
    private String errorMessage;
    /**
     * A Handler built without a looper binds to the thread that constructs the fragment, so
     * messages are handled there.
     */
    private final WeakHandler handler = new WeakHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.market_search_frame, container, false);

        // The toolbar belongs to the activity layout, and the casts require the host activity to
        // be a MarketSimple.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((MarketSimple) getActivity()).setSupportActionBar(toolbar);
        if (((MarketSimple) getActivity()).getSupportActionBar() != null)
            ((MarketSimple) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Nothing saved means favorites stays an empty list; otherwise the stored object is cast
        // unchecked to a list of MarketBizObject.
        Object favObject = AppUtils.loadObjectPreference("Favorites");
        if (favObject != null) {
            favorites = (ArrayList<MarketBizObject>) favObject;
        }

        setupList();

        return rootView;
    }

    private void setupList() {
        final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.appsList);
        // An empty list hides the RecyclerView and shows the noSearchResult view instead.
        if (favorites.size() > 0) {
            adapter = new BizListAdapter(getActivity(), favorites, R.layout.market_favorites_layout, new BizListAdapter.BizActionListener() {
                @Override
                public void onBizAction(final MarketBizObject biz, final int position, String action) {
                    switch (action) {
                        case "restore":
                            String bizId = biz.getId();
                            String bizName = biz.getName();
                            String icoUrl = biz.getIcon();
                            ShortcutHelper sHelper = new ShortcutHelper(getContext());
                            sHelper.createShortcut(bizName, bizId, icoUrl);
                            break;
                        case "open":
                            if (AppUtils.isNetworkConnected(getActivity())) {
                                CustomerService.registerCustomerNamed(String.valueOf(biz.getId()), "", true);
                                // Only the id, name, icon and launch info and data are copied, so
                                // other fields of the favourite do not reach showLoading.
                                MarketBizObject launchBiz = new MarketBizObject();
                                launchBiz.setBizId(String.valueOf(biz.getId()));
                                launchBiz.setName(biz.getName());
                                launchBiz.setIcon(biz.getIcon());
                                launchBiz.setLaunchInfo(biz.getLaunchInfo());
                                launchBiz.setLaunchData(biz.getLaunchData());
                                showLoading(launchBiz);
                            } else {
                                showNoInternet(false);
                            }
                            break;
                        case "uninstall":
                            showInstallDialog(biz);
                            break;
                    }
                }
            });
            // This cast also requires the host to be a MarketActivity, in addition to the
            // MarketSimple cast above.
            adapter.market = ((MarketActivity) getActivity()).marketObject;
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.appsList).setVisibility(View.GONE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void showInstallDialog(final MarketBizObject biz) {

        // When offline, the no-internet state is shown and no dialog is opened.
        if (!AppUtils.isNetworkConnected(getContext())) {
            showNoInternet(false);
            return;
        }

        final View contentView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);

        // The buttons get null listeners here and real ones after show(), because getButton only
        // returns them once the dialog is shown. Custom listeners stop the dialog from closing on
        // its own, so each one calls dismiss itself.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                .setPositiveButton(getResources().getString(R.string.menu_label_40), null)
                .setNegativeButton(getResources().getString(R.string.menu_label_41), null);
        final AlertDialog dialog = alert.create();
        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // These window flags can only be cleared after show(), and clearing them lets the content
        // view take focus and bring up the keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView message = (TextView) contentView.findViewById(R.id.text);
        message.setText(getResources().getString(R.string.menu_label_42));

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MarketActivity) getActivity()).showLoading();
                dialog.dismiss();
                // Uninstall, data clearing and the API call run off the UI thread in that order,
                // and the result returns only through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BizDataManager dataManager = new BizDataManager(biz.getId(), getContext());
                            dataManager.uninstall(biz.getId(), getContext());
                            dataManager.clearData(getActivity());
                            String response = PaptapApi.unsetFavorite(biz.getId(), getContext());
                            // Only the exact reply "ok" counts as success; any other reply text is
                            // shown to the user as the error message.
                            if (response.equals("ok")) {
                                // Set before the message is sent so that removeFromFavorites sees
                                // the id.
                                pendingId = biz.getId();
                                handler.sendEmptyMessage(1);
                            } else {
                                errorMessage = response;
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            // On any failure the app is marked not installed and a generic
                            // communication error is shown.
                            AppSettings.setInstalled(false);
                            errorMessage = getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        });

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs on the handler's thread after a successful uninstall.
     */
    private void removeFromFavorites() {
        ShortcutHelper sHelper = new ShortcutHelper(getActivity());
        // The shortcut name and id come from AppSettings.bizInfo, not from the list entry, so this
        // relies on the state left by dataManager.uninstall.
        sHelper.removeShortcut(AppSettings.bizInfo.getName(), AppSettings.bizInfo.getBizId());

        AppUtils.showToast(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                getResources().getString(R.string.menu_label_45),
                "ok", Toast.LENGTH_SHORT, true);
        AppSettings.setInstalled(false);

        // Entries are filtered only when a saved list exists. pendingId is cleared on the first
        // match, so with ids [a, b, a] and pendingId "a", only the first "a" is removed.
        Object favObject = AppUtils.loadObjectPreference("Favorites");
        if (favObject != null) {
            Iterator<MarketBizObject> it = favorites.iterator();
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            while (it.hasNext()) {
                MarketBizObject favorite = it.next();
                if (favorite.getId().equals(pendingId)) {
                    it.remove();
                    pendingId = "";
                }
            }
        }

        // The list is saved back whether or not a matching entry was found.
        AppUtils.saveObjectPreference("Favorites", favorites);
        if (favorites.size() == 0) {
            rootView.findViewById(R.id.appsList).setVisibility(View.GONE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static, with a weak reference, so a pending message does not keep the fragment alive; if the
     * fragment is already gone, the message is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<FavoritesFragment> reference;

        public WeakHandler(FavoritesFragment ref) {
            reference = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoritesFragment fragment = reference.get();

            if (fragment != null) {
                ((MarketActivity) fragment.getActivity()).hideLoading();
                if (msg.what == 0) {
                    AppUtils.showToastDefault(fragment.getActivity(), (ViewGroup) fragment.getActivity().findViewById(R.id.custom_toast_layout_id),
                            fragment.errorMessage,
                            "error");
                }

                if (msg.what == 1) {
                    fragment.removeFromFavorites();
                }

            }
            super.handleMessage(msg);
        }
    }
}
