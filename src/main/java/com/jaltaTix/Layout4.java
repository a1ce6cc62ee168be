/*
 * Hosts the fourth menu template. Opening the menu shrinks the main content and shifts it sideways
 * while an actions scroll view fades in behind it. Loading follows the common path: a worker
 * thread computes a result code and Layout4Handler acts on it on the UI thread, with code 1
 * running setupMenu. After that, menuOpen records the state, and btn_list_click reads it to call
 * onEmpty (open) or applyHeaderColor (close); a tap on the shadow also closes. Both directions
 * build the same 250 ms animator pair with different targets.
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
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;

import java.lang.ref.WeakReference;

public class Layout4 extends BizBaseActivity{
	/**
	 * Looked up again on every open and close. It holds the overlay whose click listener is set on
	 * open and cleared on close.
	 */
	private LinearLayout shadow;
    private ScrollView scrollView;
	/**
	 * Horizontal shift of the main content when the menu is open, set in setupMenu to half the
	 * screen width. It stays 0 until then, so an earlier open only scales.
	 */
	private float translationDistance;
	/**
	 * True between onEmpty and applyHeaderColor; btn_list_click relies on it to choose the
	 * direction.
	 */
	private boolean menuOpen = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        registerPushService();
        loadIntentExtras("4");

        setContentView(R.layout.biz_template4);
        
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
                AppUtils.saveStringPreference("lastBizLang", AppSettings.getLanguage(), Layout4.this);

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
    private final Layout4Handler handler = new Layout4Handler(this);
    private static class Layout4Handler extends Handler {
        private final WeakReference<Layout4> activityRef;
        public Layout4Handler(Layout4 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout4 biz = activityRef.get();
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
                biz.setupMenu();
            }
            if(msg.what == 2){
                biz.relaunchLayoutActivity(biz.intentExtras);
            }
            super.handleMessage(msg);
        }
    }

    @SuppressLint("CommitTransaction")
    private void setupMenu(){
        final MenuFrame4Fragment menuFrag = new MenuFrame4Fragment();
        showFragment(menuFrag, R.id.menuLayout4);

        showAdminControls();

        // For example, a screen width of 1080 gives a shift of 540 when the menu opens.
        translationDistance = DeviceInfo.screenWidth * 0.5f;
        showCredentialsPrompt();
    }

    public void btn_list_click(View v) {
    	// Toggles by menuOpen: if open, it closes via applyHeaderColor; if closed, it opens via
    	// onEmpty.
    	if(menuOpen){
            applyHeaderColor();
        }else{
            onEmpty();
        }

    }

	public void onEmpty() {
		scrollView = (ScrollView) this.findViewById(R.id.actionsVerticalScroll);
		shadow = (LinearLayout) this.findViewById(R.id.shadow);
    	shadow.setVisibility(View.VISIBLE);
    	menuOpen = true;
    	
    	// Opening scales containerMain to 80 percent and shifts it by translationDistance. The
    	// fade is added to the same set so scrollView reaches alpha 1 alongside the transform.
    	AnimatorSet animSetXY = createTransformAnimator(containerMain, 0.8f, 0.8f, translationDistance);
        animSetXY.playTogether(createFadeAnimator(scrollView, 1));
        animSetXY.start();
        
        // The listener exists only while the menu is open, so a tap on the shadow closes it.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	applyHeaderColor();
            }
        });	
		
	}
	
	public void applyHeaderColor() {
		scrollView = (ScrollView) this.findViewById(R.id.actionsVerticalScroll);
		shadow = (LinearLayout) this.findViewById(R.id.shadow);
    	shadow.setVisibility(View.GONE);
    	menuOpen = false;
    	
    	// Closing reverses the targets: full scale, no shift, and scrollView faded to alpha 0.
    	AnimatorSet animSetXY = createTransformAnimator(containerMain, 1, 1, 0);
        animSetXY.playTogether(createFadeAnimator(scrollView, 0));
        animSetXY.start();
        
        shadow.setOnClickListener(null);
		
	}    

    /**
     * Each ObjectAnimator gets only an end value, so it starts from the view's current property
     * value. A close started mid-open therefore continues from wherever the content is.
     */
    private AnimatorSet createTransformAnimator(View pressedButton, float scaleX, float scaleY, float translation) {

        AnimatorSet animSetXY = new AnimatorSet();
        Animator x = ObjectAnimator.ofFloat(pressedButton, "scaleX", scaleX);
        Animator y = ObjectAnimator.ofFloat(pressedButton, "scaleY", scaleY);
        Animator transform = ObjectAnimator.ofFloat(pressedButton, "translationX", translation);
        animSetXY.playTogether( x, y, transform);
        // Decelerate easing makes the scale and shift slow down as they reach their targets.
        animSetXY.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));

        animSetXY.setDuration(250);

        return animSetXY;
    }
    
    /**
     * fade is the target alpha, from 0 hidden to 1 fully shown, reached over the same 250 ms as
     * the transform.
     */
    private AnimatorSet createFadeAnimator(View fadedView, float fade){

        AnimatorSet animSetXY = new AnimatorSet();

        Animator alpha = ObjectAnimator.ofFloat(fadedView, "alpha", fade);
        animSetXY.playTogether(alpha);

        animSetXY.setDuration(250);

        return animSetXY;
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
