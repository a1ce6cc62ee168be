/*
 * Hosts the third menu template, which puts the menu inside a SlideHolder drawer. A worker thread
 * computes a result code, and the weakly referenced Layout3Handler acts on it on the UI thread.
 * Code 0 shows an error toast and finishes, 1 runs applyHeaderColor, and 2 relaunches the layout
 * activity. applyHeaderColor places the menu fragment and hooks the drawer so its shadow follows
 * the open state. btn_list_click toggles the drawer and onEmpty closes it.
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
import android.widget.LinearLayout;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;

import java.lang.ref.WeakReference;

public class Layout3 extends BizBaseActivity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        registerPushService();
        loadIntentExtras("3");
    	
        setContentView(R.layout.biz_template3);
        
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
                AppUtils.saveStringPreference("lastBizLang", AppSettings.getLanguage(), Layout3.this);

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
    private final Layout3Handler handler = new Layout3Handler(this);
    private static class Layout3Handler extends Handler {
        private final WeakReference<Layout3> activityRef;

        public Layout3Handler(Layout3 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout3 biz = activityRef.get();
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

	@SuppressLint("CommitTransaction")
	private void applyHeaderColor(){
		final MenuFrame3Fragment menuFrag = new MenuFrame3Fragment();
		showFragment(menuFrag, R.id.menuLayout3);

		showAdminControls();
		showCredentialsPrompt();

		// Shadow visibility is set from the completed slide state: shown when the drawer ends
		// open, hidden when it ends closed.
		slideHolder.setOnSlideListener(new SlideHolder.OnSlideListener() {
			@Override
			public void onSlideCompleted(boolean opened) {
				if(opened){
					LinearLayout shad = (LinearLayout) findViewById(R.id.layout3Shadow);
					shad.setVisibility(View.VISIBLE);
				}else{
					LinearLayout shad = (LinearLayout) findViewById(R.id.layout3Shadow);
					shad.setVisibility(View.GONE);
				}
			}
		});

	}    	


    public void btn_list_click(View v) {
    	// Opens the drawer if closed and closes it if open; the slide listener then updates the
    	// shadow.
    	slideHolder.toggle();
    }    	

    public void onEmpty() {
        // The null check lets this run before the drawer reference is available.
        if(slideHolder != null){
            slideHolder.close();
        }
    }

    //handle facebook logging in and sharing
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
        // Every result is forwarded to the SimpleFacebook singleton after the base class has
        // handled it.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

}
