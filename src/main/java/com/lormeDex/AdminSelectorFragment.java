/*
 * Shows the admin step for choosing between importing a Facebook page and skipping straight to the
 * creator screen. When the view is built, a category prompt fades in after 400 ms, and the
 * Facebook block fades in once that animation ends. A click hides the keyboard and then goes one
 * of three ways: back pops the back stack, the Facebook button logs in and routes on the number of
 * managed pages, and the save button opens the creator directly. The Facebook path and the save
 * path both set userToken to "trial" before leaving this screen.
 */
package com.lormeDex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTContactTriple;
import com.global.FacebookLoginManager;
import com.global.FacebookPagesCallback;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;
import devTools.AppUtils;

import java.lang.ref.WeakReference;

public class AdminSelectorFragment extends BaseFormFragment implements
        View.OnClickListener {
    static int ANIMATION_DELAY = 3;

    RelativeLayout fbWrapper;
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned here, before the base onCreateView runs, and every later lookup in
        // this method reads from it.
        rootView = inflater.inflate(R.layout.admin_preview_selector_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // The returned instance is not used anywhere below.
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
        rootView.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        rootView.findViewById(R.id.adminGrabFBButton).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_form).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_form).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(),R.color.adminBlueDark));

        AppUtils.setTint(rootView.findViewById(R.id.adminBackArrow),
                android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.adminBlueDark));
        fbWrapper = rootView.findViewById(R.id.fbWrapper);

        // The first two crumbs are grey and the third is blue, which marks this screen as the
        // third step.
        AppUtils.setTint(rootView.findViewById(R.id.crumb1), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        AppUtils.setTint(rootView.findViewById(R.id.crumb2), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        AppUtils.setTint(rootView.findViewById(R.id.crumb3), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // The listener below is attached after this post. That is still in time, because the
        // runnable cannot start the animation until at least 400 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.whatTypeCategory).startAnimation(fadeIn);
            }
        }, (long)400);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is a new Animation rather than the outer fadeIn. Restarting the outer one
                // would fire this same listener again at its end and loop the fade forever.
                Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                fbWrapper.setVisibility(View.VISIBLE);
                fbWrapper.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into((ImageView)rootView.findViewById(R.id.adminIcon));

       ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, whichever button was pressed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The id checks are separate ifs, but a view has only one id, so at most one branch runs.
        if (view.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (view.getId() == R.id.adminGrabFBButton) {
            // The token is set before login starts, so it is already in place whichever way the
            // callback routes.
            userToken = "trial";

            // The callback must be registered before loginAndLoad is called, so that the login
            // result reaches it.
            FacebookLoginManager.setLoginCallback(new FacebookPagesCallback() {
                @Override
                public void onLoginResult(boolean success) {
                    if (success) {
                        // The number of managed pages picks the route. With 0 pages an error toast
                        // is shown and nothing opens. With exactly 1 page it is used directly.
                        // With 2 or more, FacebookFragment opens so the user can choose.
                        if (FacebookLoginManager.managedPages.size() == 0) {
                            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.no_fb_pages), "error", false);
                        } else if (FacebookLoginManager.managedPages.size() == 1) {
                            PTContactTriple page = FacebookLoginManager.managedPages.get(0);
                            // The single page's primary value becomes the profile caption before
                            // CreatorFragment opens.
                            FacebookLoginManager.profileStore.setCaption(page.getPrimary());
                            AppUtils.logFirebaseEvent("convert_facebook", "N/A", "User",
                                    "Click");
                            ((AdminPreview) getActivity()).openFragment("CreatorFragment", true,
                                    R.anim.slide_in_left_animation, R.anim.slide_out_right_animation,
                                    R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
                        } else {
                            ((AdminPreview) getActivity()).openFragment("FacebookFragment", true,
                                    R.anim.slide_in_left_animation, R.anim.slide_out_right_animation,
                                    R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
                        }

                    } else {
                        ((AdminPreview) getActivity()).dismissProgress();
                        // On a failed login the progress indicator is dismissed first, so the
                        // error dialog is not left sitting behind it.
                        showErrorDialog(getResources().getString(R.string.facebook_wrong_user));
                    }
                }
            });
            FacebookLoginManager.loginAndLoad(getActivity(), true);
        }

        if (view.getId() == R.id.btn_save_form) {
            // This path skips Facebook entirely but still marks the form as saving and sets the
            // same trial token.
            saving = true;
            userToken = "trial";
            AppUtils.logFirebaseEvent("skip_convert", "N/A", "User", "Click");
            ((AdminPreview) getActivity()).openFragment("CreatorFragment", true,
                    R.anim.slide_in_left_animation, R.anim.slide_out_right_animation,
                    R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
        }

        // The base handler runs after the branches above, for every clicked view.
        super.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Intercom button is set up on every resume and hidden on every pause, so it is shown
        // only while this fragment is in the foreground.
        AppUtils.setupIntercom(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(rootView);
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a detached
     * fragment in memory. Once the fragment has been collected, incoming messages are ignored.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<AdminSelectorFragment> owner;

        public WeakHandler(AdminSelectorFragment myClassInstance) {
            owner = new WeakReference<AdminSelectorFragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            AdminSelectorFragment myClass = owner.get();

            if (myClass != null) {
                // On a communication error the activity stops loading and shows a toast whose text
                // is this fragment's fragmentTag.
                if (msg.what == commErrorCode) {
                    ((AdminPreview) myClass.getActivity()).stopLoading();
                    AppUtils.showToastDefault(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id), myClass.fragmentTag, "error");
                }

                if (msg.what == getRequestCode) {
                }

                // The base Handler is called only while the fragment is still reachable.
                super.handleMessage(msg);
            }
        }
    }
}
