/*
 * Hosts the first menu template. onCreate starts a background refresh and a worker thread, and the
 * worker's result code is passed back to the UI thread through Layout1Handler, which picks the
 * next step. Code 0 shows errorMessage in a toast and closes the screen, 1 builds the menu with
 * the admin and credential prompts, and 2 relaunches the layout activity with the saved intent
 * extras. The handler has to exist before the thread starts; the field initializer ensures this
 * because it runs at construction, before onCreate.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Template 1 host screen. Shows MenuFrame1Fragment once the background load resolves; the layout
 * code comes from the worker thread via Layout1Handler.
 */
public class Layout1 extends BizBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPushService();
        loadIntentExtras("1");

        setContentView(R.layout.biz_template1);

        // bizId must hold a decimal integer by this point, or parseInt throws
        // NumberFormatException.
        refreshInBackground(Integer.parseInt(bizId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread, so it may block. Only the returned code reaches the
                // UI, and a code other than 0, 1 or 2 only dismisses the progress indicator.
                int messageCode = resolveMessageCode();

                //remember the language this biz was last shown in
                AppUtils.saveStringPreference("lastBizLang", AppSettings.getLanguage(), Layout1.this);

                // Featured push content loads only when the screen was opened from a push and the
                // push type is neither "-1" nor "10".
                if(fromPush != null && fromPush.equals("1")) {
                    if(!pushType.equals("-1") && !pushType.equals("10")){
                        loadPushFeatured();
                    }
                }

                // Sent last, so the UI reacts only after the preference write and any push load
                // have finished.
                handler.sendEmptyMessage(messageCode);
            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((keyCode) == KeyEvent.KEYCODE_BACK){
            handleBack(true);
        }
        // The key event still reaches super, so the default back handling runs after handleBack.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created during construction on the UI thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs there.
     */
    private final Layout1Handler handler = new Layout1Handler(this);
    private static class Layout1Handler extends Handler {
        private final WeakReference<Layout1> activityRef;

        public Layout1Handler(Layout1 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout1 biz = activityRef.get();
            // The weak reference lets a closed activity be collected, and a late message is then
            // dropped.
            if (biz == null) {
                return;
            }
            // Progress is dismissed for every message that reaches a live activity, including
            // unknown codes, before branching.
            biz.dismissProgress();
            if(msg.what == 0){
                AppUtils.showToastDefault(biz, (ViewGroup) biz.findViewById(R.id.custom_toast_layout_id), biz.errorMessage, "error");
                biz.finish();
            }
            if(msg.what == 1){
                biz.onEmpty();
            }
            if(msg.what == 2){
                biz.relaunchLayoutActivity(biz.intentExtras);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Success path for code 1: places the menu fragment in menuLayout, then shows admin controls
     * and the credentials prompt.
     */
    @SuppressLint("CommitTransaction")
    private void onEmpty(){
        final MenuFrame1Fragment menuFrag = new MenuFrame1Fragment();
        showFragment(menuFrag, R.id.menuLayout);

        showAdminControls();
        showCredentialsPrompt();
    }

    //handle facebook logging in and sharing
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SimpleFacebook singleton after the base class has
        // handled it.
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }
}
