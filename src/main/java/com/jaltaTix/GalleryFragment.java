/*
 * Shows a module's levels as a three-column image grid, and a tap opens the full-screen Slider
 * activity at that image. onCreateView leaves at once if checkConnectivity returns 0; otherwise
 * populateCategories calls PaptapApi.getLevels on a worker thread. GalleryHandler carries the
 * outcome back: message 2 runs buildGallery on the handler's thread, and message 0 shows
 * errorMessage and navigates back. buildGallery drops levels without an image and keeps the
 * remaining items and imageUrls in the same order, so a grid position indexes both.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.LevelGridAdapter;
import com.meldeto.ModuleGalleryAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.PaptapApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class GalleryFragment extends BizBaseFragment {
    /**
     * Image names in the same order as the filtered galleryItems. The whole array is passed to
     * Slider.
     */
    String[] imageUrls;
    ModuleGalleryAdapter adapter;
    LevelGridAdapter gridAdapter;

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive. Handler()
     * binds to the looper of the thread that constructs the fragment.
     */
    private final GalleryFragment.GalleryHandler handler = new GalleryFragment.GalleryHandler(this);
    ArrayList<PTBizLevelData> galleryItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.frame_gallery, container, false);
        this.rootView = rootView;
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);

        // A result of 0 is treated as no connectivity: the screen is left without loading
        // anything.
        if (checkConnectivity() == 0) {
            ((BizBaseActivity) getActivity()).handleBack(true);
        }else{
            readArguments();
            populateCategories();
        }

        return rootView;
    }

    private void populateCategories()
    {
        setHeaderText(modName);
        // The network call runs off the calling thread. errorMessage is written here and read by
        // the handler after the message is sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {
                try
                {
                    // Connectivity is checked again on the worker; failure shows the
                    // menu_label_230 text through message 0.
                    if (!AppUtils.isNetworkConnected(activity))
                    {
                        errorMessage = activity.getResources().getString(R.string.menu_label_230);
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // Category and subcategory come from the "CAT_ID" and "SUB_CAT_ID"
                    // preferences.
                    PaptapApi.getLevels(bizId, modId, levelNo, parentId, AppUtils.getPreference("CAT_ID",activity), AppUtils.getPreference("SUB_CAT_ID",activity), activity);
                    handler.sendEmptyMessage(2);

                }
                catch (Exception e)
                {
                    // Any exception from the fetch becomes the communication-error message.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    private void buildGallery()
    {
        StringBuilder imagesBuffer = new StringBuilder();
        String divider = "";
        ArrayList<PTBizLevelData> tempLevels = new ArrayList<>();
        // Levels are read from AppSettings for the current modId, levelNo and parentId after the
        // fetch.
        galleryItems = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId);
        for (PTBizLevelData level: galleryItems) {
            String levelImage = level.getIcon();
            // Levels whose icon is "no_icon_levels.png" or empty are collected and removed after
            // the loop, because removing inside a for-each would throw
            // ConcurrentModificationException. Example: icons "a.jpg", "", "b.jpg" give the buffer
            // "a.jpg,b.jpg" and keep items 0 and 2.
            if (!levelImage.equals("no_icon_levels.png") && !levelImage.equals(""))
            {
                imagesBuffer.append(String.format("%s%s", divider, levelImage));
                divider = ",";
            }
            else
            {
                tempLevels.add(level);
            }
        }
        for(PTBizLevelData level: tempLevels)
        {
            galleryItems.remove(level);
        }
        // If no level has an image, no adapter is set and the grid stays empty, but progress is
        // still dismissed.
        if (galleryItems.size() > 0)
        {
            // Stored in AppSettings and read back, so imageUrls holds the same array as the shared
            // gallery images.
            BizDataManager.AppSettings.setGalleryImages(imagesBuffer.toString().split(","));
            imageUrls = BizDataManager.AppSettings.getGalleryImages();

            RecyclerView gridView = (RecyclerView) rootView.findViewById(R.id.gridview);
            gridAdapter = new LevelGridAdapter(getActivity(), galleryItems,R.layout.layout_grid_image,new LevelGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PTBizLevelData item) {
                    // The position in the filtered list equals the image index. In the example
                    // above, tapping the second cell opens the slider at 1, which is "b.jpg".
                    openSlider(galleryItems.indexOf(item));
                }
            } , new LevelGridAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PTBizLevelData item) {

                }
            });

            gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            gridView.setAdapter(gridAdapter);

        }

        ((BizBaseActivity) getActivity()).dismissProgress();

    }
    /**
     * Passes the full image array and the starting index to Slider, with request code 1.
     */
    private void openSlider(int position)
    {
        Intent slider = new Intent(activity, Slider.class);
        slider.putExtra("galleryImages", imageUrls);
        slider.putExtra("galleryPosition", position);
        this.startActivityForResult(slider, 1);
    }
    private static class GalleryHandler extends Handler {
        private final WeakReference<GalleryFragment> activityRef;

        public GalleryHandler(final GalleryFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final GalleryFragment activity = activityRef.get();
            if (activity != null) {
                // Message 0 always shows the toast. Progress is dismissed and navigation goes back
                // only while the fragment is still attached to an activity.
                if (msg.what == 0) {
                    AppUtils.showToastDefault(activity.activity, (ViewGroup) activity.activity.findViewById(R.id.custom_toast_layout_id), activity.errorMessage, "error");

                    if (activity.getActivity() != null) {
                        ((BizBaseActivity) activity.getActivity()).dismissProgress();
                        ((BizBaseActivity) activity.getActivity()).handleBack(true);
                    }
                }
                if (msg.what == 1) {
                    activity.adapter.notifyDataSetChanged();

                }

                if (msg.what == 2) {
                    try {
                        // A failure while building is turned into message 0 on this same handler,
                        // so the error toast and back navigation run on a later loop pass.
                        activity.buildGallery();
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                        activity.errorMessage = activity.activity.getResources().getString(R.string.comunication_error);
                        sendEmptyMessage(0);
                    }
                }
                // Reached only while the fragment is still referenced; a collected fragment's
                // messages are dropped.
                super.handleMessage(msg);
            }
        }
    }
}
