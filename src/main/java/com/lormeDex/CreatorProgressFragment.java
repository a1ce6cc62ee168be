/*
 * Shows a timed, five-step progress screen while a worker thread creates the app on the server
 * from the creator's profile. A 50-second CountDownTimer drives the percentage and swaps step
 * cards through validateAndSave. In parallel, the worker calls ServerApi.createApp and copies the
 * returned business data into appData. The finish screen opens only once the timer has finished
 * and creation has succeeded, which the finished and created flags track. Server or parsing
 * failures reach StepHandler with their message in fragmentTag; the handler cancels the timer and
 * shows an error toast.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.global.FacebookLoginManager;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import devTools.ServerApi;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CreatorProgressFragment extends BaseFormFragment implements View.OnClickListener {

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. The worker
     * thread uses it both to send the error message and to post its success work back.
     */
    private StepHandler handler = new StepHandler(this);
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView stepNumber;
    private TextView stepHeader;
    private TextView stepDescription;
    private ImageView stepIcon;
    private CountDownTimer timer;
    /**
     * Counts the 20% marks reached. The first tick sets it to 1 for the step already on screen,
     * and later marks raise it to 2 through 5.
     */
    private int stepIndex = 0;
    private boolean finished = false;
    private boolean created = false;
    /**
     * Holds the createApp reply; it is written on the worker thread.
     */
    JSONObject response;
    private LinearLayout stepsWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_creator_fragment, container, false);
		super.onCreateView( inflater, container,  savedInstanceState);
        ((AdminPreview)getActivity()).ignoreBack = true;

        stepNumber = (TextView) rootView.findViewById(R.id.stepNumber);
        stepHeader = (TextView) rootView.findViewById(R.id.stepHeader);
        stepDescription = (TextView) rootView.findViewById(R.id.stepDescription);
        stepIcon = (ImageView) rootView.findViewById(R.id.stepIcon);
        stepsWrapper = (LinearLayout) rootView.findViewById(R.id.stepsWrapper);

        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

        // After a 400 ms delay the hidden step card becomes visible and fades in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepsWrapper.setVisibility(View.VISIBLE);
                stepsWrapper.startAnimation(fadeIn);
            }
        }, 400);

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/step1.png")
                .into(stepIcon);

        // All five dots start gray, and dot 1 is then tinted as the current step.
        resetStepDots();

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into(((ImageView) rootView.findViewById(R.id.adminIcon)));

        ((TextView)rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        progressBar = (ProgressBar) rootView.findViewById(R.id.creatorProgressBar);
        percentText = (TextView) rootView.findViewById(R.id.percentage);

        // SRC_IN replaces the bar's own progress colors with the admin blue.
        progressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_IN);
                // 50000 ms at 500 ms ticks gives 100 steps of 1%. Each tick derives progress from
                // the time elapsed rather than by counting ticks.
                timer = new CountDownTimer(50000, 500) {
            public void onTick(long millisUntilFinished) {
                // Worked example: with 40000 ms left, (50000 - 40000) / 500 = 20, shown as "20%".
                // The first tick, with about 50000 ms left, gives 0.
                int progress = (int) ((50000 - millisUntilFinished) / 500);
                progressBar.setProgress(progress);
                percentText.setText(String.format("%s%%", progress));

                // Progress values 0, 20, 40, 60 and 80 raise stepIndex to 1, 2, 3, 4 and 5. Only
                // steps 2 to 5 run validateAndSave, because step 1 is set up in onCreateView.
                if(progress % 20 == 0) {
                    stepIndex++;
                    if(stepIndex > 1) {
                        validateAndSave();
                    }
                }
            }

            public void onFinish() {
                progressBar.setProgress(100);
                percentText.setText(String.format("%s%%", 100));
                // If creation is still running, a progress indicator is shown. The server
                // completion, run on the main thread, opens the finish screen when it sees finished set.
                finished = true;

                if(created) {
                    hideAllSections();
                } else {
                    ((AdminPreview)getActivity()).showProgress("");
                }
            }
        }.start();

        // The creator profile goes to the server in the profile store's fields, as the Facebook
        // log-in fills them (email in color, user id in suffix, name in font, token in border,
        // action in tooltip): admin email in label, password in header, business name in footer,
        // business email in body, admin id in prefix.
        FacebookLoginManager.profileStore.setLabel(adminEmail); //admin email
        FacebookLoginManager.profileStore.setHeader(adminPassword); //admin pass
        FacebookLoginManager.profileStore.setBorder(userToken);
        FacebookLoginManager.profileStore.setFont(userName);
        FacebookLoginManager.profileStore.setFooter(bizName); //biz name
        FacebookLoginManager.profileStore.setBody(bizEmail); //biz email
        FacebookLoginManager.profileStore.setTooltip(actionName);
        FacebookLoginManager.profileStore.setSuffix(userId);
        FacebookLoginManager.profileStore.setPrefix(adminId);
        // When the login type is "1", the login email is set to the admin email and the login
        // password is cleared.
        if(loginType.equals("1")) {
            FacebookLoginManager.profileStore.setColor(adminEmail);
            FacebookLoginManager.profileStore.setShadow("");
        }

        // Resolved here on the main thread so the worker's catch block already has its message
        // text.
        final String commError = getResources().getString(R.string.comunication_error);
        // The server call runs on its own thread; all view work returns to the main thread through
        // handler.
        Thread creating = new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    response = ServerApi.createApp(FacebookLoginManager.profileStore, getContext());

                    // A responseCode of "-1" or "-2" counts as a failure, and its responseMessage
                    // becomes the toast text; any other code is read as success.
                    if(response.getString("responseCode").equals("-1") || response.getString("responseCode").equals("-2")) {
                        fragmentTag = response.getString("responseMessage");
                        handler.sendEmptyMessage(commErrorCode);
                    } else {
                        //Parse responseAppData and copy its values to the app data
                        JSONObject resData = new JSONObject(response.getString("responseAppData"));

                        String id = resData.getString("biz_id");
                        // The new business id is saved under the "LastCreatedBizId" preference and
                        // also kept, with the owner id, in createdBizId and createdOwnerId.
                        AppUtils.saveStringPreference("LastCreatedBizId", id, getContext());

                        createdBizId = id;
                        createdOwnerId = resData.getString("owner_id");

                        appData.setAppId(id);
                        appData.setNumberOfModules( resData.getString("biz_num_mod"));
                        appData.setFirstModuleId(resData.getString("biz_first_id"));
                        appData.setName(resData.getString("biz_short_name"));
                        appData.setViewType(resData.getString("ms_view_type"));
                        appData.setAppLayout(resData.getString("biz_layout"));

                        // created and finished are only touched on the main thread, here and in
                        // the timer's onFinish. Whichever side finishes second opens the finish
                        // screen.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // created is set before the activity check, so the flag is
                                // recorded even if the fragment has lost its activity.
                                created = true;
                                if (getActivity() == null) return;
                                ((AdminPreview)getActivity()).hideProgress();

                                // If the timer is still running, its onFinish sees created and
                                // opens the finish screen instead.
                                if(finished) {
                                    hideAllSections();
                                }
                            }
                        });
                    }

                }catch(Exception ex){
                    // Any exception, including a missing field in the reply, lands here with the
                    // generic communication error text.
                    fragmentTag = commError;
                    handler.sendEmptyMessage(commErrorCode);
                    ex.printStackTrace();
                }
            }
        });
        creating.start();
        return rootView;
    }

    /**
     * Opens FinishFragment with slide animations. It is reached once the timer has finished and
     * the server call has succeeded, from whichever of the two completes second.
     */
    private void hideAllSections() {
        ((AdminPreview)getActivity()).openFragment("FinishFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
    }

	/**
	 * Static and holding a WeakReference, so queued messages do not keep the fragment alive.
	 * Messages are dropped once the fragment or its activity is gone.
	 */
	@SuppressWarnings("deprecation")
	private static class StepHandler extends Handler{
        private final WeakReference<CreatorProgressFragment> ref;

        public StepHandler(CreatorProgressFragment activity){
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            CreatorProgressFragment activity = ref.get();
            if( activity != null && activity.getActivity() != null){

                // Only the error code is handled. Back is re-enabled, the timer is cancelled so
                // that no further steps or onFinish run, the progress indicator is hidden and
                // fragmentTag is shown in an error toast.
                if (msg.what == commErrorCode){
                    ((AdminPreview)activity.getActivity()).ignoreBack = false;
                    activity.timer.cancel();

                    ((AdminPreview)activity.getActivity()).hideProgress();
                    AppUtils.showToastAutoDismiss(activity.getActivity(), (ViewGroup) activity.getActivity().findViewById(R.id.custom_toast_layout_id), activity.fragmentTag, "error", false);
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Fades the step card out, and when the fade-out ends redraws the card for the current
     * stepIndex and fades it back in. The content change waits for the end of the fade-out so the
     * old step is never altered while visible.
     */
    private void validateAndSave() {
        Animation fadeoutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        stepsWrapper.startAnimation(fadeoutAnimation);
        fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetStepDots();
                stepNumber.setText(String.valueOf(stepIndex));

                // The icon path comes from stepIndex; for example, stepIndex 3 loads
                // graphics/step3.png from the assets.
                Picasso.with(getContext())
                        .load(String.format("file:///android_asset/graphics/step%s.png", stepIndex))
                        .into(stepIcon);

                // Each case sets that step's title and text and tints only its own dot, since
                // resetStepDots has just turned all five gray. A stepIndex outside 2 to 5 leaves
                // the title and text unchanged.
                switch (stepIndex) {
                    case 2:
                        stepHeader.setText(getString(R.string.note_2_title));
                        stepDescription.setText(getString(R.string.note_2_text));
                        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 3:
                        stepHeader.setText(getString(R.string.note_3_title));
                        stepDescription.setText(getString(R.string.note_3_text));
                        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 4:
                        stepHeader.setText(getString(R.string.note_4_title));
                        stepDescription.setText(getString(R.string.note_4_text));
                        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                    case 5:
                        stepHeader.setText(getString(R.string.note_5_title));
                        stepDescription.setText(getString(R.string.note_5_text));
                        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        break;
                }

                final Animation fadein = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                stepsWrapper.startAnimation(fadein);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Tints all five step dots gray; callers then tint the current one.
     */
    private void resetStepDots() {
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot1), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot2), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot3), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot4), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.dot5), ContextCompat.getColor(getContext(), R.color.adminProgresGray));
    }

	@Override
	public void onDetach() {
		// Cancelling stops onTick and onFinish from touching views or the activity after detach.
		if (timer != null) {
			timer.cancel();
		}
		super.onDetach();
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
