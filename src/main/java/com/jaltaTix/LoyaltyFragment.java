/*
 * Lists the business's loyalty cards and opens a card's detail screen when it is tapped.
 * onCreateView reads the arguments and goes through populateCategories to fetchLoyalty.
 * fetchLoyalty may show a progress dialog, loads the cards on a worker thread and posts to
 * LoyaltyHandler. On the main thread, the handler runs bindAdapter, or on failure shows a toast,
 * closes the progress indicator and goes back. There is no connectivity check in onCreateView;
 * offline, the worker skips the fetch and the current list is bound.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.LoyaltyCardAdapter;
import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.pt318311.R;

import devTools.PaptapApi;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoyaltyFragment extends BizBaseFragment {

    /**
     * Starts empty and is replaced by the worker thread's fetch result, so an offline load binds
     * an empty list.
     */
    ArrayList<PTLoyaltyObject> loyaltyItems = new ArrayList<>();
    LoyaltyCardAdapter adapter = null;
    RecyclerView recyclerView;
    private final LoyaltyHandler handler = new LoyaltyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_loyalty, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);

        applyThemeGradient(false);

        recyclerView = rootView.findViewById(R.id.listLoyalty);
        readArguments();
        populateCategories();

        return rootView;
    }
    private void populateCategories() {
        setHeaderText(modName);
        fetchLoyalty();
    }
    private void fetchLoyalty(){
        // A new dialog is shown only when the activity already holds one that is not showing. When
        // progressDialog is null, nothing is shown here.
        if (((BizBaseActivity)getActivity()).progressDialog != null) {
            if (!((BizBaseActivity) getActivity()).progressDialog.isShowing()) {
                ((BizBaseActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
            }
        }
        new Thread(new Runnable() {
            public void run() {
                try {

                    // When there is no network, loyaltyItems keeps its previous value and message
                    // 1 is still sent.
                    if(AppUtils.isNetworkConnected((Context) activity))
                        loyaltyItems = PaptapApi.getLoyaltyCards(bizId, activity);

                    handler.sendEmptyMessage(1);

                } catch (Exception ex) {
                    // Runs on the worker thread. Resources come from the held activity, so a
                    // detached fragment does not matter here.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void bindAdapter() {
        adapter = new LoyaltyCardAdapter(activity, loyaltyItems, new LoyaltyCardAdapter.OnLoyaltyClickListener() {
            @Override
            public void onCardClick(PTLoyaltyObject card) {
                Bundle args = new Bundle();
                args.putString("Label", card.getHeader().trim());
                args.putString("Layout", "coupon");
                args.putString("ms_view_type", "Loyalty_Info");
                // The inherited counter value is passed on as workingOnLocal.
                args.putInt("workingOnLocal", counter);
                args.putString("modID", modId);
                args.putString("biz_id", bizId);
                args.putString("biz_num_mod", bizNumMod);
                args.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                // The whole card goes to the detail screen as a Serializable extra.
                args.putSerializable("card_data", card);
                ((BizBaseActivity) getActivity()).openScreen(args);
            }
        }, new LoyaltyCardAdapter.OnLoyaltyLongClickListener() {
            @Override
            public void onCardLongClick(PTLoyaltyObject card) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    private static class LoyaltyHandler extends Handler {

        private final WeakReference<LoyaltyFragment> fragmentRef;

        public LoyaltyHandler(LoyaltyFragment fragment) {fragmentRef = new WeakReference<>(fragment);}

        @Override
        public void handleMessage(Message msg) {
            LoyaltyFragment frag = fragmentRef.get();
            // Only the error path checks for an attached activity. Message 1 calls bindAdapter
            // whenever the fragment object still exists.
            if (frag != null) {
                if (msg.what == 0 && frag.getActivity() != null){
                    AppUtils.showToastDefault(frag.activity, frag.activity.findViewById(R.id.custom_toast_layout_id), frag.errorMessage, "error");
                    ((BizBaseActivity) frag.getActivity()).dismissProgress();
                    ((BizBaseActivity) frag.getActivity()).handleBack(true);
                }
                if (msg.what == 1) {
                    frag.bindAdapter();
                }
                super.handleMessage(msg);
            }
        }
    }
}
