/*
 * Last screen of the AdminPreview flow. On creation it marks the activity finished, whitens the
 * fragment container, loads bundled images and labels the main button. A click in create mode
 * returns the last created business id to the caller and closes the activity. Otherwise a click
 * loads the business session on a background thread, then opens the app's layout activity for a
 * result on the UI thread. When that activity answers with creatorPreviewResultCode,
 * hideAllSections moves on to RegisterFragment.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.BizLoader;
import com.biz.dataManagement.BizDataManager;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.AppUtils;

public class FinishFragment extends BaseFormFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_finish_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Activity-dependent setup is skipped when the fragment has no activity.
        if (getActivity() != null) {
            ((AdminPreview) getActivity()).finished = true;

            ((RelativeLayout) getActivity().findViewById(R.id.fragmentContainer)).setBackgroundColor(android.graphics.Color.WHITE);
        }

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) rootView.findViewById(R.id.adminIcon));

        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        Picasso.with(getContext()).load("file:///android_asset/graphics/admin_finish.png").into((ImageView) rootView.findViewById(R.id.finishImage));


        final ImageView backImage = (ImageView) rootView.findViewById(R.id.gradiantBack);
        // The gradient is loaded through a Picasso Target so the bitmap becomes the view's
        // background rather than its image; a failed load leaves the background unchanged.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                backImage.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(getActivity()).load("file:///android_asset/graphics/gradiant_back.png").into(target);

        // Keep a strong reference to the target while it loads
        backImage.setTag(target);

        rootView.findViewById(R.id.createAppButton).setOnClickListener(this);

        if (getContext() != null) {
            rootView.findViewById(R.id.createAppButton).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        }

        // In create mode the button is relabeled go_to_app, and onClick then finishes the activity
        // instead of opening the app.
        if (getActivity() != null && ((AdminPreview) getActivity()).isCreate) {
            ((TextView)rootView.findViewById(R.id.createAppButton)).setText(getString(R.string.go_to_app));
        }

        return rootView;
    }

    /**
     * Called on the UI thread after BizLoader has loaded the session. It builds the launch extras
     * from appData and starts the layout activity with saveRequestCode, so that activity's answer
     * comes back to onActivityResult.
     */
    public void openAppLayout() {
        try {
            // The app session is cleared before the new app opens, as BaseAdminActivity.openLayout
            // does.
            BizDataManager.AppSettings.BizInfo.setValue("");
            BizDataManager.AppSettings.setInstalled(false);

            AppUtils.saveStringPreference("fromShortcut", "0", getContext());

            // Most extras come from appData; the rest are fixed strings for a first-level entry
            // opened from the creator rather than from a menu.
            Bundle data = new Bundle();
            data.putString("biz_id", appData.getBizId());
            data.putString("biz_num_mod", appData.getBizNumMod());
            data.putString("modID", appData.getFirstModuleId());
            data.putString("biz_mod_mod_name", appData.getAppName());
            data.putString("ms_level_no", "1");
            data.putString("md_parent", "0");
            data.putString("ms_view_type", appData.getViewType());
            data.putString("fromMenu", "0");
            data.putString("fromCreator", "1");

            // The activity class is looked up by name from the layout number. For example, layout
            // 3 gives com.jaltaTix.Layout3. An unknown number throws, and the exception is only
            // logged.
            Intent openMod = new Intent(getContext(), Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout())));
            openMod.putExtras(data);
            startActivityForResult(openMod, saveRequestCode);
        } catch (Exception protex) {
            Log.w("error", protex.getMessage());
        }
    }

    /**
     * Reached only from onActivityResult when the preview returns creatorPreviewResultCode.
     */
    private void hideAllSections() {

        // Navigate to Register after finishing.
        if (getActivity() != null) {
            ((AdminPreview)getActivity()).showFragment("RegisterFragment", true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.createAppButton: {
                if (getActivity() == null) {
                    break;
                }

                if (((AdminPreview) getActivity()).isCreate) {
                    Intent resultData = new Intent();

                    // The id comes from the LastCreatedBizId preference; appCreatedResultCode is
                    // the result code defined in MyAppsList.
                    resultData.putExtra("bizID", AppUtils.getPreference("LastCreatedBizId", getContext()));
                    getActivity().setResult(MyAppsList.appCreatedResultCode, resultData);

                    getActivity().finish();

                    return;
                }

                AppUtils.logFirebaseEvent("preview_my_app", appData.getBizId(), "User", "Click");

                // Load the new app and open its layout
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BizLoader.loadBizSession(Integer.parseInt(appData.getBizId()));

                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openAppLayout();
                            }
                        });
                    }
                }).start();

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The preview opened from the creator answers creatorPreviewResultCode; registration
        // follows.
        if (resultCode == creatorPreviewResultCode) {
            hideAllSections();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the hide call in onPause, so this setup applies only while the fragment is
        // resumed.
        AppUtils.setupIntercom(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(rootView);
    }
}
