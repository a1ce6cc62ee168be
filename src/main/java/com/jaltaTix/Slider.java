/*
 * Pages through image URLs passed in the intent; each page is zoomable through PhotoViewAttacher
 * and loaded by ImageManager. onCreate builds a GalleryPagerAdapter over galleryImages and opens
 * at galleryPosition. When the activity handles a configuration change itself,
 * onConfigurationChanged rebuilds the adapter and returns to the page that was showing. The
 * adapter saves no state of its own, so pages are rebuilt from the array each time.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.paptap.pt318311.R;

import uk.co.senab.photoview.PhotoViewAttacher;

import devTools.AppUtils;
import devTools.ImageManager;

public class Slider extends Activity {
    Activity activity;

    ViewPager pager;
    boolean configChanging = false;
    int currentPage = 0;
    String[] galleryImages = null;

    private String bizId;
    protected ImageManager imageLoader;
    PhotoViewAttacher imageTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider);
        // The window keeps its fullscreen flag only when the isAppetize preference is "1".
        if(!AppUtils.getPreference("isAppetize", this).equals("1")){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        activity = this;
        imageLoader = new ImageManager(this);

        Bundle extras = getIntent().getExtras();
        galleryImages = extras.getStringArray("galleryImages");
        // Defaults to the first image when no position is passed.
        int galleryPosition = extras.getInt("galleryPosition", 0);

        bizId = AppSettings.bizInfo.getBizId();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter(galleryImages));
        pager.setCurrentItem(galleryPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        boolean configChanging = this.configChanging;
        this.configChanging = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        configChanging =  true;
        super.onConfigurationChanged(newConfig);
        // Read before the adapter is replaced, since a new adapter starts at the first page. For
        // example, page 3 is shown again after rotating.
        currentPage = pager.getCurrentItem();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter(galleryImages));
        pager.setCurrentItem(currentPage);
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        GalleryPagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page layout returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.layout_slider_image, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            // Each page gets its own zoom attacher; the field keeps only the most recently created
            // one.
            imageTarget = new PhotoViewAttacher(imageView);
            imageLoader.loadUrlWithCallback(images[position].replaceAll(String.format("/%s/", bizId), String.format("/%s/", bizId)), activity, imageView, imageTarget);
            // Returned as the page key, which isViewFromObject compares with the view by equality.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No pager state is saved or restored; pages come from the images array each time.
         */
        @Override public void restoreState(Parcelable state, ClassLoader loader) {}
        @Override public Parcelable saveState() {
            return null;
        }
    }

}
