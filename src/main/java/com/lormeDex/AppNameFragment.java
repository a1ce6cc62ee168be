/*
 * Shows the registration step that asks for the app name. After a 400 ms delay it loads a
 * background image into the activity's container and into a hidden image view, then fades in a
 * prompt; when the prompt finishes, the name box fades in. Saving a non-empty trimmed name stores
 * it in the shared bizName field and opens CategoryFragment with slide animations. The back arrow
 * pops the back stack or finishes the activity. Both that path and onDone call hideAllSections,
 * which shows the background image again.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.DoneCallback;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

public class AppNameFragment extends BaseFormFragment implements View.OnClickListener, DoneCallback  {
    static int retryLimit = 3;
    EditText appNameInput;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.admin_preview_reg_name_fragment, paramViewGroup, false);
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        // This single instance animates the prompt; its listener, set below, starts the name box's
        // own animation when the prompt's ends.
        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

        Handler mHandler = new Handler();
        // Runs once, 400 ms after the view is created.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The screen may have been left within the delay.
                if (getActivity() == null)
                    return;

                // The container is looked up in the activity, not the fragment, so this background
                // covers the whole host screen.
                final RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);

                com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        back.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(target);
                // Storing the Target in the view's tag keeps a reference to it while Picasso loads
                // the image.
                back.setTag(target);

                final ImageView backgroundView = (ImageView) rootView.findViewById(R.id.regBackgroundImage);

                com.squareup.picasso.Target target2 = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        backgroundView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // The same asset also goes into the fragment's own image view, which is hidden
                // just below until hideAllSections shows it.
                Picasso.with(getActivity()).load("file:///android_asset/graphics/creator_background.png").into(target2);
                backgroundView.setTag(target2);

                rootView.findViewById(R.id.regBackgroundImage).setVisibility(View.GONE);
                rootView.findViewById(R.id.pleaseFillName).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pleaseFillName).startAnimation(fadeIn);
            }
        }, 400);
        appNameInput = (EditText) rootView.findViewById(R.id.appName);

        // The listener is attached now, well before the delayed runnable starts the animation it
        // watches.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The box gets a fresh instance, so its animation is separate from the prompt's.
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                appNameInput.setVisibility(View.VISIBLE);
                appNameInput.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) rootView.findViewById(R.id.adminIcon));
        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        rootView.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_form).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.bradCrumb1), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.adminBackArrow), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        final ImageView backRegisterImg = (ImageView) rootView.findViewById(R.id.regBackgroundImage);
        int statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
        // Moves the image up by the status bar height; for a 24 px bar, a Y of 0 becomes -24.
        backRegisterImg.setY(backRegisterImg.getY() - statusBarHeight);
        return rootView;
    }

    /**
     * Re-shows the background image that the delayed runnable hides.
     */
    private void hideAllSections() {
        rootView.findViewById(R.id.regBackgroundImage).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adminBackArrow) {
            // With two or more back-stack entries this step is popped, revealing the previous one;
            // with one entry or none, the activity finishes.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                hideAllSections();
                getActivity().getSupportFragmentManager().popBackStack();
            } else
                getActivity().finish();
        }

        if (v.getId() == R.id.btn_save_form) {
            saving = true;

            // A name made only of spaces counts as empty and shows the required-fields toast.
            if (AppUtils.isEmptyOrNull(appNameInput.getText().toString().trim())) {
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            } else {
                bizName = appNameInput.getText().toString().trim();
                AppUtils.hideKeyboard(getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE), rootView.getWindowToken());
                AppUtils.logFirebaseEvent("appe_name_next", "N/A", "User", "Click");
                ((AdminPreview) getActivity()).openFragmentAnimated("CategoryFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
            }
        }
        // The base class also handles every click, including back-arrow clicks.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppUtils.setupIntercom here and hideIntercomButton in onPause run as a pair around the
        // fragment's visible period.
        AppUtils.setupIntercom(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(rootView);
    }

    @Override
    public void onDone() {
        // Gives onDone the same effect as leaving through the back arrow: the background image is
        // shown again.
        hideAllSections();
    }
}
