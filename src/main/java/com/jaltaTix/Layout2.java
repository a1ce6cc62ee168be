/*
 * Hosts the second menu template, where the menu sits in a sliding panel with a shadow behind it.
 * Loading follows the same path as the other templates: a worker thread computes a result code,
 * and the weakly referenced Layout2Handler acts on it on the UI thread. Code 0 shows an error
 * toast and finishes, 1 sets up the menu via applyHeaderColor, and 2 relaunches. After setup,
 * btn_list_click slides the panel and shadow in, and onEmpty slides them out, hiding both only
 * once the exit animation ends.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;

import java.lang.ref.WeakReference;

public class Layout2 extends BizBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPushService();
        loadIntentExtras("2");

        setContentView(R.layout.biz_template2);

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
                AppUtils.saveStringPreference("lastBizLang", AppSettings.getLanguage(), Layout2.this);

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
    private final Layout2Handler handler = new Layout2Handler(this);
    private static class Layout2Handler extends Handler {
        private final WeakReference<Layout2> activityRef;

        public Layout2Handler(Layout2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout2 biz = activityRef.get();
            if (biz == null) {
                return;
            }
            // Progress is dismissed for every message that reaches a live activity, before
            // branching.
            biz.dismissProgress();
            if(msg.what == 0){
                AppUtils.showToastDefault(biz, (ViewGroup) biz.findViewById(R.id.custom_toast_layout_id), biz.errorMessage, "error");
                biz.finish();
            }
            if(msg.what == 1){
                biz.applyHeaderColor();
            }
            if(msg.what == 2){
                biz.relaunchLayoutActivity(biz.intentExtras);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Success path for code 1: puts the menu fragment in menuLayout2, then shows admin controls
     * and the credentials prompt.
     */
    @SuppressLint("CommitTransaction")
    private void applyHeaderColor(){
        final MenuFrame2Fragment menuFrag = new MenuFrame2Fragment();
        showFragment(menuFrag, R.id.menuLayout2);

        showAdminControls();
        showCredentialsPrompt();
    }

    /**
     * Takes the tapped View, as a click callback does. The shadow and panel are made visible first
     * so the slide-in animation has something on screen to move.
     */
    public void btn_list_click(View v) {
        LinearLayout shad = (LinearLayout) this.findViewById(R.id.layout2Shadow);
        shad.setVisibility(View.VISIBLE);
        FrameLayout container =(FrameLayout)this.findViewById(R.id.menuLayout2);
        container.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(this,R.anim.slide_in_left);
        container.startAnimation(a);
    }    	

    /**
     * Does nothing unless menuLayout2 exists and is visible, so calling it with the panel already
     * closed starts no animation.
     */
    public void onEmpty() {

        final FrameLayout menuLayout2 = (FrameLayout) findViewById(R.id.menuLayout2);
        if(menuLayout2 != null && menuLayout2.getVisibility() == View.VISIBLE){
            Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the end of the animation, because setting GONE earlier
                    // would remove the panel before the slide-out is seen.
                    menuLayout2.setVisibility(View.GONE);
                    LinearLayout shad = (LinearLayout) findViewById(R.id.layout2Shadow);
                    shad.setVisibility(View.GONE);       			
                }
            });
            menuLayout2.startAnimation(a);
        }
    }

    //handle facebook logging in and sharing
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
        // Every result is forwarded to the SimpleFacebook singleton after the base class has
        // handled it.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }
}
