/*
 * Lists the Facebook pages in FacebookLoginManager.managedPages so the user can select one.
 * onCreateView keeps the inflater and container, tints three breadcrumb icons, and schedules a
 * fade-in of the category heading. It then calls hideAllSections, which inflates one row per
 * managed page into containerLayout. Selecting a row stores that page's primary value and "trial"
 * in the shared profileStore, then tells the AdminPreview activity to show CreatorFragment.
 */
package com.lormeDex;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTContactTriple;
import com.global.FacebookLoginManager;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.DownloadImageTask;

public class FacebookPagesFragment extends BaseFormFragment implements View.OnClickListener {
    LinearLayout containerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fields because hideAllSections inflates each page row with them after this
        // method has set up the layout.
        this.inflater = inflater;
        this.container = container;

        rootView = inflater.inflate(R.layout.admin_preview_fb_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.adminBackArrow).setOnClickListener(this);

        // The first two breadcrumbs are tinted light gray and the third dark blue.
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.crumb1), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.crumb2), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.crumb3), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

        // The heading appears 400 ms after the view is created, posted to the thread creating the
        // view, and fades in as it becomes visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.whatTypeCategory).startAnimation(fadeIn);
            }
        }, 400);

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) rootView.findViewById(R.id.adminIcon));

        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.containerView);

        this.hideAllSections();

        return rootView;
    }

    private void hideAllSections() {
        String adminDomain = this.adminEmail;


        //#region Parse managed pages

        for (int i = 0; i < FacebookLoginManager.managedPages.size(); i++)
        {
            // Each page is a PTContactTriple: primary goes into the picture URL and into
            // profileStore on selection, secondary is shown as the category, tertiary as the page
            // name.
            final PTContactTriple locTriple = FacebookLoginManager.managedPages.get(i);

            View locRow = inflater.inflate(R.layout.admin_preview_fb_element, container, false);

            String url = String.format("http://graph.facebook.com/%s/picture?width=100&height=100&type=normal&redirect=0", locTriple.getPrimary());
            ImageView pageImage = (ImageView) locRow.findViewById(R.id.pageImage);

            new DownloadImageTask(pageImage, true, 20).execute(url);

            TextView mainText = (TextView) locRow.findViewById(R.id.pageNameText);

            mainText.setText(locTriple.getTertiary());

            TextView secondaryText = (TextView) locRow.findViewById(R.id.categoryNameText);
            secondaryText.setText(String.format("%s: %s", getResources().getString(R.string.category), locTriple.getSecondary()));

            TextView selectButton = (TextView) locRow.findViewById(R.id.gradButton);
            // The triple is stored as the button's tag, so the click handler reads the page from
            // the clicked view.
            selectButton.setTag(locTriple);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PTContactTriple adminUser = (PTContactTriple) v.getTag();

                    FacebookLoginManager.profileStore.setCaption(adminUser.getPrimary());
                    FacebookLoginManager.profileStore.setPadding("trial");

                    // The analytics event is logged before navigating, so it is recorded even if
                    // the transition fails.
                    AppUtils.logFirebaseEvent("convert_facebook", "N/A", "User", "Click");

                    ((AdminPreview) getActivity()).showFragment("CreatorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
                }
            });

            containerLayout.addView(locRow);
        }

        //#endregion

        try {
            ((AdminPreview) getActivity()).hideLoading();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Only the back arrow is handled; it pops the activity's fragment back stack.
        switch (view.getId()) {
            case R.id.adminBackArrow: {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
