/*
 * Shows the current app's icon and name from MyApp.bizInfo, a bundled image and a choose-plan
 * button that opens PlansFragment. The host's toolbar and floating button are hidden in onCreate
 * and again on each onResume. onPause shows the toolbar and its menu again, so they return
 * whenever this screen leaves the foreground.
 */
package com.lormeDex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import ui.objects.CornerTransformation;

public class TrialEndFragment extends BaseFormFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lookups need the host activity's layout to contain toolbar and fab; getActivity()
        // is set here because onCreate runs after the fragment is attached.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_end_trial, container, false);

        refreshPending = true;

        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setupHeader();

        // Set app icon
        Picasso.with(getContext()).load(String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", getContext()), ((MyApp) getActivity()).bizInfo.getIconImageName())).transform(new CornerTransformation(0.25f)).into((ImageView)rootView.findViewById(R.id.appIcon));

        // Set app name
        ((TextView) rootView.findViewById(R.id.appName)).setText(((MyApp) getActivity()).bizInfo.getAppName());

        // Set image in content
        Picasso.with(getContext()).load("file:///android_asset/graphics/trial_img.png").into((ImageView)rootView.findViewById(R.id.mainImage));

        rootView.findViewById(R.id.choosePlan).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        // Restores the toolbar and its menu for the next screen; the floating button stays hidden
        // here.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ((MyApp) getActivity()).showToolbarMenu();

        super.onPause();
    }

    @Override
    public void onResume() {
        // Hidden again because onPause showed the toolbar when the screen last left the
        // foreground.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.choosePlan: {
                // The analytics event carries the current business id before PlansFragment is
                // opened.
                AppUtils.logFirebaseEvent("activate_account", ((MyApp) getActivity()).bizInfo.getBizId(), "User", "End Trial");
                ((MyApp) getActivity()).openFragment("PlansFragment", false);
                break;
            }
        }
    }
}
