/*
 * Runs an admin screen where a module's content elements are loaded, edited, added, reordered by
 * dragging and saved. onCreate reads the module ids from the intent extras, shows a loading screen
 * and asks AdminElementManager to load the levels; the status 301 result parses them and initViews
 * builds the drag list, wires the buttons and dismisses the loading screen. Dismissal waits for
 * both the data and a 4 second delay, which runs only on the first three visits. The floating
 * button reveals a panel of element types; picking one builds a PTBizLevelData, opens the edit
 * popup and, on a valid OK, inserts the row near the visible area. Save serialises every row after
 * child 0, and a 304 result finishes the screen with result code 81, while picked images and PDFs
 * are uploaded to storage with their URLs kept as view tags.
 */
package com.lormeDex;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.admin.elements.AdminElementManager;
import com.admin.elements.BizLoader;
import com.global.ScrollListener;
import com.global.ThemedResources;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.GoogleStorage;
import devTools.ImageManager;
import devTools.KeyboardPaddingHelper;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.CropImageView;
import ui.objects.ScrollViewExt;
import ui.objects.dragLayoutView;

/***
 * this is the Composer / Elements Screen
 */

public class Composer extends BaseAdminActivity implements View.OnClickListener, AdminElementManager.ResultListener, ScrollListener, GoogleStorage.ProgressListener, apiClass.ResultListener {

    /**
     * Created lazily by getResources on first use, then reused for every later lookup.
     */
    private ThemedResources wrappedResources;
    ImageManager toolbarHelper;
    AdminElementManager presenter;
    /**
     * Filled by the 301 load result and read once by setupContainer; rows added later live only in
     * dragLayout, not in this list.
     */
    ArrayList<PTBizLevelData> elements = new ArrayList();
    FloatingActionButton addButton;
    dragLayoutView dragLayout;
    Window window = null;
    /**
     * Read from the intent extras and sent back with the save request; the defaults stay in place
     * when the activity starts without extras.
     */
    int modId = 0, parentId = 0, level = 1;
    String modName = "";
    /**
     * animating blocks the fab and close buttons while a reveal animation runs, and dialogOpen
     * tracks the add panel for back handling. hideLoadingPending and delayElapsed are the two
     * halves of the loading handshake between initLoading and initViews, both touched only on the
     * UI thread.
     */
    boolean animating = false, dialogOpen = false, hideLoadingPending = false, delayElapsed = false;
    /**
     * Set when a popup OK validates; it makes back ask for confirmation, and a successful save
     * finishes the activity, so it is never cleared.
     */
    boolean hasUnsavedChanges = false;
    @Override
    public Resources getResources() {
        // getResources can be called before onCreate runs, so the wrapper is built on demand
        // rather than in a constructor or field initialiser.
        if (wrappedResources == null) {
            wrappedResources = new ThemedResources(super.getResources());
        }

        return wrappedResources;
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.admin_composer);

        super.onCreate(savedInstanceState);

        // Lets the layout draw behind the status bar, which initLoading and hideLoading then tint.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        new KeyboardPaddingHelper(this, findViewById(android.R.id.content)).attach();

        toolbarHelper = new ImageManager(Composer.this);


        // Missing extras leave modId and parentId at 0 and level at 1.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            appData = (PTAppData)extras.getSerializable("app_data");
            modId = extras.getInt("mod_id");
            parentId = extras.getInt("parent");
            level = extras.getInt("level");
            modName = extras.getString("mod_name");
        }

        // Shows the loading screen before the request starts, so the 4 second delay and the
        // network load run in parallel.
        initLoading();

        /* initialize our persistent data */

        presenter = new AdminElementManager(Composer.this, appData, Composer.this);

        // The answer arrives in onResult(int, Object) with status 301, which calls initViews;
        // views that depend on loaded data are not touched before then.
        presenter.loadBizLevels(modId, parentId);

        // Result 82 is the default seen by the caller on back or cancel; only a successful save
        // overrides it with 81.
        setResult(82, null);
    }

    private void initViews() {

        // Must run before setupContainer, since both read appData and the loading result has
        // already replaced nothing in it.
        setupBackground(modName);

        setupContainer();

        /* make sure we have camera and storage permissions */

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 500 is not acted on: onRequestPermissionsResult is empty, so the result
            // is ignored here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 500);
        }

        /* fab button */

        addButton = (FloatingActionButton) findViewById(R.id.fab);

        // Background tint lists exist only from Lollipop on; older devices keep the layout's own
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            findViewById(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.adminBlueDark)));

        addButton.setOnClickListener(this);

        /* bottom panel*/

        ImageView close = (ImageView)findViewById(R.id.closeAddDialog);
        AppUtils.setTint(close, ContextCompat.getColor(this, R.color.white));
        close.setOnClickListener(this);

        // Each element button routes to onClick, which maps its view id to an element type.
        findViewById(R.id.paragraphElement).setOnClickListener(this);
        findViewById(R.id.imageElement).setOnClickListener(this);
        findViewById(R.id.pdfElement).setOnClickListener(this);
        findViewById(R.id.linkElement).setOnClickListener(this);
        findViewById(R.id.imageSlider).setOnClickListener(this);
        findViewById(R.id.bigTextElement).setOnClickListener(this);
        findViewById(R.id.phoneElement).setOnClickListener(this);
        findViewById(R.id.quoteElement).setOnClickListener(this);
        findViewById(R.id.audioElement).setOnClickListener(this);

        findViewById(R.id.videoElementAdd).setOnClickListener(this);
        findViewById(R.id.locationElement).setOnClickListener(this);

        /* save button */

        findViewById(R.id.btn_save_form).setOnClickListener(this);
        findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));

        /* dismiss loading layout */

        if(delayElapsed) {
            // The delay already ran out before the data arrived, so the loading screen is hidden
            // at once; otherwise the flag tells the delay thread to hide it when it wakes.
            hideLoading();
        } else {
            hideLoadingPending = true;
        }

        /* delete button */

        ImageView deleteBack = (ImageView) findViewById(R.id.deleteBack);
        AppUtils.setTint(deleteBack, ContextCompat.getColor(this, R.color.adminBlueDark));

        ImageView deleteRound = (ImageView)findViewById(R.id.deleteRound);
        AppUtils.setTint(deleteRound, ContextCompat.getColor(this, R.color.adminBlueDark));
    }

    private void setupContainer() {

        ScrollViewExt scrollView = (ScrollViewExt) findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(this);

        dragLayout = (dragLayoutView) findViewById(R.id.container);
        dragLayout.setContainerScrollView(scrollView);
        // The drag layout gets the theme colours as they come from appData, the same values that
        // setupBackground passes to Color.parseColor.
        dragLayout.primaryColor = appData.getThemeColor1();
        dragLayout.secondaryColor = appData.getThemeColor4();

        // Set before the loop because createElementView builds each row from this app data.
        presenter.appInfo = appData;
        // Rows keep the server order; a null view means the presenter could not build that
        // element, and it is skipped rather than shown empty.
        for(PTBizLevelData biz : elements) {
            View row = presenter.createElementView(biz);
            if(row != null) {
                attachElementClick(row);

                // The second argument is the row's item_layout child, passed along with the row
                // itself.
                dragLayout.addItem(row, row.findViewById(R.id.item_layout));
            }
        }
    }

    /**
     * Opens the edit popup for an existing row; the row's tag holds its PTBizLevelData, which
     * createElementView is relied on to set.
     */
    private void attachElementClick(View row) {

        row.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View clickedView) {
                        final PTBizLevelData biz = (PTBizLevelData) clickedView.getTag();
                        showSlidingPopup("");

                        ImageView ok = (ImageView)findViewById(R.id.btnOkPopUp);
                        ok.setVisibility(View.VISIBLE);
                        AppUtils.setTint(ok, ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
                        AppUtils.setTint((ImageView)findViewById(R.id.btnClosePopUp), ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // validateAndSave writes the popup values into the clicked row; on
                                // failure the popup stays open so the user can correct the input.
                                if (presenter.validateAndSave(clickedView)) {
                                    hasUnsavedChanges = true;
                                    closePopup();
                                }
                            }
                        });

                        presenter.showElementsPopup(biz);
                    }
                }
        );
    }

    /**
     * Builds the new row at once but inserts it into dragLayout only after the popup validates, so
     * cancelling the popup leaves the list unchanged.
     */
    private void addElement(PTBizLevelData biz) {

        final View row = presenter.createElementView(biz);

        showSlidingPopup("");
        ImageView ok = (ImageView)findViewById(R.id.btnOkPopUp);
        ok.setVisibility(View.VISIBLE);
        AppUtils.setTint(ok, ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
        AppUtils.setTint((ImageView)findViewById(R.id.btnClosePopUp), ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(presenter.validateAndSave(row)) {
                    hasUnsavedChanges = true;

                    attachElementClick(row);
                    // insert after the first visible element, but never past the last slot
                    int slot = 1;
                    // Index 0 is never an element row, so rows run from 1 to bottom. Example: 5
                    // children give bottom 4; if child 2 is the first visible, slot becomes 3; if
                    // child 4 is first visible, slot 5 is clamped to 4. With no rows or none
                    // visible, slot stays 1.
                    int bottom = dragLayout.getChildCount() - 1;

                    if(dragLayout.getChildCount() > 1) {
                        for (int i = 1; i < dragLayout.getChildCount(); i++) {
                            if(isViewVisible(dragLayout.getChildAt(i))) {
                                slot = i + 1;
                                if(slot > bottom)
                                    slot = bottom;
                                break;
                            }
                        }
                    }

                    dragLayout.insertItem(row, row.findViewById(R.id.item_layout), slot);

                    closePopup();
                }
            }
        });

        presenter.showElementsPopup(biz);
    }

    /**
     * Passes dragLayout's hit rect as the rect argument, and the boolean from getLocalVisibleRect
     * decides whether the child counts as visible.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        dragLayout.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Shows the full-screen loading panel and starts the delay that decides when it may be hidden.
     */
    public void initLoading() {

        // Status bar colour calls need API 21; earlier devices keep the default bar.
        if(Build.VERSION.SDK_INT >= 21) {
            window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add flag indicates that the app will draw status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent70black));
        }

        ((TextView)findViewById(R.id.loadingTitle)).setText(getString(R.string.composer_title));
        ((TextView)findViewById(R.id.loadingDescription)).setText(getString(R.string.composer_description));

        Picasso.with(this).load("file:///android_asset/graphics/composer_loading.png").into((ImageView)findViewById(R.id.loadingComposerIcon));
        findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);

        // The delay is shown only while the stored count is below 3. An empty preference reads as
        // 0, so the first three visits store 1, 2 and 3 and wait; from the fourth on the delay is
        // skipped.
        if(AppUtils.getPreference("numberOfComposerShows", Composer.this).isEmpty() || Integer.valueOf(AppUtils.getPreference("numberOfComposerShows", Composer.this)) < 3) {

            final int numberOfShows = !AppUtils.getPreference("numberOfComposerShows", Composer.this).isEmpty()
                    ? Integer.valueOf(AppUtils.getPreference("numberOfComposerShows", Composer.this)) : 0;

            new Thread() {
                @Override
                public void run() {
                    try {

                        // The count is stored from the worker thread before sleeping, so a visit
                        // counts even if it is left during the delay.
                        AppUtils.saveStringPreference("numberOfComposerShows", numberOfShows + 1, Composer.this);

                        sleep(4000);

                        // This is the second half of the handshake in initViews, run on the UI
                        // thread as initViews is. If the data is already in, hide. If not, record
                        // that the delay is over so initViews hides the screen itself.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (hideLoadingPending) {
                                    hideLoading();
                                } else {
                                    delayElapsed = true;
                                }
                            }
                        });

                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the UI callback, so delayElapsed stays false.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }.start();
        } else {
            // No delay is wanted, so initViews may hide the loading screen as soon as the data
            // arrives.
            delayElapsed = true;
        }
    }

    /**
     * Reached only once per load through the handshake, from initViews or from the delay thread on
     * the UI thread.
     */
    public void hideLoading() {

        showFab();

        final LinearLayout loadingLayout = (LinearLayout)findViewById(R.id.loadingWrapper);
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_animation);
        // The listener sets the panel to GONE when the slide ends; without it the panel would be
        // back in place after the animation.
        slideOut.setAnimationListener(hideLoadingListener);
        loadingLayout.startAnimation(slideOut);

        if(Build.VERSION.SDK_INT >= 21) {
            window = getWindow();

            // Switches the status bar from the darker loading tint to the lighter editing tint.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent10black));
        }

        // The legend tour is shown once per install; the "1" flag stops it on later visits.
        if(!AppUtils.getPreference("composer_legend", Composer.this).equals("1")) {
            showTour("file:///android_asset/graphics/composer_legend.jpg");
            AppUtils.saveStringPreference("composer_legend", "1", Composer.this);
        }
    }

    /* Loading animation listener */

    private Animation.AnimationListener hideLoadingListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    };

    /**
     * Loads the theme background and colours and sets the screen label, which onCreate's extras
     * supply as modName.
     */
    public void setupBackground(String label) {

        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);

        // The URL is built from the stored themeUrl preference plus the app's theme name.
        String url = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", Composer.this), appData.getBizThemeName());

        Target target = new Target()
        {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                backgroundImage.setImageBitmap(bitmap);
                // A zero offset shows the image from its top left corner.
                backgroundImage.setCropOffset(0, 0);
            }

            // On failure the background image view is left as it was.
            @Override
            public void onBitmapFailed(Drawable drawable)
            {

            }

            @Override
            public void onPrepareLoad(Drawable drawable)
            {

            }

        };


        Picasso.with(Composer.this).load(url).into(target);
        // Picasso keeps only a weak reference to a Target, so storing it as the view tag keeps it
        // alive until the bitmap arrives.
        backgroundImage.setTag(target);

        View gradientShading = findViewById(R.id.gradientShade);
        View gradientCircle = findViewById(R.id.gradientView);
        View back = findViewById(R.id.mainBack);

        if(gradientCircle != null) {

            // Fades from transparent at the top to the first theme colour at the bottom.
            GradientDrawable grd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {
                            Color.TRANSPARENT,
                            Color.parseColor(appData.getThemeColor1())});

            grd.setCornerRadius(0f);

            AppUtils.setBackgroundCompat(gradientCircle, grd);
        }

        if(gradientShading != null) {
            // Shades from semi-transparent black at the top to transparent, darkening the image
            // behind the header.
            GradientDrawable grdShading = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {
                            0x80000000,
                            Color.TRANSPARENT});

            grdShading.setCornerRadius(0f);

            AppUtils.setBackgroundCompat(gradientShading, grdShading);
        }

        // Uses getThemeColor1 directly, without the null check the two gradient views get.
        back.setBackgroundColor(Color.parseColor(appData.getThemeColor1()));

        ((TextView)findViewById(R.id.composerLabel)).setText(label);

        // Loads the three delete target images from the app's assets into their views.
        Picasso.with(this).load("file:///android_asset/graphics/blue.png").into((ImageView)findViewById(R.id.deleteBack));
        Picasso.with(this).load("file:///android_asset/graphics/round.png").into((ImageView)findViewById(R.id.deleteRound));
        Picasso.with(this).load("file:///android_asset/graphics/trash_closed.png").into((ImageView)findViewById(R.id.deleteTrash));
    }

    /**
     * Opens or closes the element type panel with a circular reveal centred just below the
     * floating button.
     */
    private void animateDialog(boolean show) {

        final View myView = findViewById(R.id.dialog);

        myView.setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));

        int cx = myView.getWidth();
        // The radius is the diagonal from the view origin to its right edge at 1.5 times its
        // height, so the circle covers the whole panel. Example: 400 by 600 gives cy 900 and a
        // radius of about 984.
        double cy = myView.getHeight() * 1.5;

        //Get the final radius for the clipping circle
        int finalRadius = (int) Math.hypot(cx, cy);

        //Get the location of the FloatingActionButton
        int x = (int) (addButton.getX()+(addButton.getWidth()/2));
        // The centre is the button's horizontal middle and 56 pixels below its bottom edge.
        int y = (int) addButton.getY()+(addButton.getHeight())+56;

        if(show) {
            dialogOpen = true;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {

                // create the animator for this view (the start radius is zero)
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(myView, x, y, 0, finalRadius);

                anim.setInterpolator(new AccelerateDecelerateInterpolator());

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        animating = true;
                        myView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Hide the FAB
                        addButton.setVisibility(View.GONE);

                        animating = false;
                    }
                });

                anim.setDuration(500);

                // start the animation

                anim.start();

            } else {
                // Before Lollipop there is no circular reveal, so the panel just appears;
                // animating is never set on that path.
                myView.setVisibility(View.VISIBLE);
            }

        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(myView, x, y, finalRadius, 0);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The button is shown as the panel starts to shrink, so it is visible
                        // through the closing circle.
                        addButton.setVisibility(View.VISIBLE);
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        myView.setVisibility(View.INVISIBLE);
                        animating = false;
                    }
                });

                anim.setDuration(500);

                // start the animation

                anim.start();

            } else {
                myView.setVisibility(View.INVISIBLE);
            }

            // Cleared at once, not when the animation ends, so a second back press during the
            // close falls through to the next case.
            dialogOpen = false;
        }
    }

    /**
     * Builds the save request from the current drag order, so reordering is saved just by the
     * child positions.
     */
    private void saveForm(){
        // A count of 1 means only child 0 is present, with no element rows, so a toast is shown
        // and nothing is sent.
        if(dragLayout.getChildCount() > 1) {
            JSONArray elementsArray = new JSONArray();
            for (int i = 1; i < dragLayout.getChildCount(); i++) {
                // Each row's tag is its PTBizLevelData, updated in place by validateAndSave.
                PTBizLevelData biz = (PTBizLevelData) dragLayout.getChildAt(i).getTag();
                elementsArray.put(presenter.toJson(biz));
            }

            JSONObject json = new JSONObject();
            String params = "";

            try{
                json.put("mod_id", modId);
                json.put("level", level);
                json.put("parent", parentId);
                // The elements array goes in as a JSON string value, not as a nested array.
                json.put("elements", elementsArray.toString());

                params = DeviceInfo.toQueryString(json, true);
            }catch (Exception e){
            }

            // The result comes back in onResult with status 304, which closes the screen.
            presenter.saveBizLevels(modId, params);
        } else {
            AppUtils.showToastDefault(Composer.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.missing_elements), "error");
        }
    }

    @Override
    public void onClick(View view) {

        // The base activity handles its own views first; the checks below compare ids one by one,
        // and each view matches at most one.
        super.onClick(view);

        // Taps are ignored while a reveal runs, so the panel cannot be opened or closed halfway.
        if(view.getId() == R.id.fab && !animating) {
            animateDialog(true);
        }

        if(view.getId() == R.id.closeAddDialog && !animating)
            animateDialog(false);

        if(view.getId() == R.id.btn_save_form) {
            saveForm();
        }

        // Each element button closes the panel, builds an empty item with a type name and a
        // numeric element id, prepares its sub-images and opens the add popup through addElement.
        if(view.getId() == R.id.paragraphElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Paragraph");
            biz.setElementId(6);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.imageElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Image");
            biz.setElementId(5);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.pdfElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("PDF");
            biz.setElementId(33);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.linkElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Web_Link");
            biz.setElementId(15);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.imageSlider) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Slider");
            biz.setElementId(9);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.bigTextElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("large_text");
            biz.setElementId(34);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.phoneElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Phone");
            biz.setElementId(31);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.quoteElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("quote");
            biz.setElementId(35);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.audioElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Audio");
            biz.setElementId(8);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.videoElementAdd) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Video");
            biz.setElementId(7);
            biz.initSubImages();
            addElement(biz);
        }

        if(view.getId() == R.id.locationElement) {
            animateDialog(false);

            PTBizLevelData biz = new PTBizLevelData();
            biz.setType("Map");
            biz.setElementId(30);
            biz.initSubImages();
            addElement(biz);
        }
    }

    /**
     * Back first closes the edit popup, then the add panel, then asks about unsaved edits; only
     * with none of these open does it leave.
     */
    @Override
    public void onBackPressed() {
        if(isPopupShown) {
            closePopup();
        } else if(dialogOpen) {
            animateDialog(false);
        } else if(hasUnsavedChanges) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(getResources().getString(R.string.not_saved))
                    .setTitle(getString(R.string.menu_label_151))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.menu_label_40), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Leaves without saving; the caller receives the default result 82.
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_label_41), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel(); // Do no action if cancelled
                        }
                    });

            AlertDialog alertdialog = adb.create();

            alertdialog.show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onResult(int status, String error) {
        // Every error result hides the progress indicator, and only the communication error status
        // shows a toast.
        hideProgress();
        if(status == COMMUNICATION_ERROR_ID) {
            AppUtils.showToastDefault(Composer.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void onResult(int status, Object result) {
        // Progress is hidden for every status, including the load.
        hideProgress();

        // Status 0 means the result is an error message string, shown as an error toast.
        if(status == 0) {
            AppUtils.showToastAutoDismiss(Composer.this,
                    (ViewGroup) findViewById(R.id.custom_toast_layout_id), (String) result, "error", false);
        }

        // The load answer. Its "code" field must be the string "1" for the "data" array to be
        // parsed into elements.
        if(status == 301) {
            try {
                JSONObject json = new JSONObject(result.toString());
                if (json.getString("code").equals("1")) {
                    JSONArray data = json.getJSONArray("data");
                    // elements is replaced only when code is "1". initViews still runs otherwise,
                    // even on a malformed response, building an empty composer so the loading
                    // screen can be dismissed.
                    elements = BizLoader.parseBizLevels(data);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            initViews();
        }

        if(status == 304) {
            // A successful save returns 81 to the caller in place of the default 82.
            setResult(81, null);
            finish();
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // fade the background image out while scrolling down
        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);

        int imageOpacity = 300;
        // The image fades out linearly over the first 300 pixels of scroll. Example: y 150 gives
        // 0.5; y 300 or more gives 0, clamped so larger scrolls never go negative.
        float opacity = 1.0f - (float)y/(float)imageOpacity;

        if(opacity <= 0) {
            // Once fully faded the gradient wrapper is removed, and it returns as soon as the
            // scroll moves back above 300.
            findViewById(R.id.gradiantWrapper).setVisibility(View.GONE);
            opacity = 0f;
        } else {
            findViewById(R.id.gradiantWrapper).setVisibility(View.VISIBLE);
        }

        backgroundImage.setAlpha(opacity);
    }

    @Override
    public void onResult(int status, JSONObject result) {
        // Every status except 56 hides the progress indicator; status 0 also shows a communication
        // error toast.
        if(status != 56) {
            hideProgress();
        }

        if(status == 0) {
            AppUtils.showToastDefault(Composer.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The base class runs first, which is relied on to fill the picked image view, file info
        // and file URI read by the upload methods.
        super.onActivityResult(requestCode, resultCode, data);

        /* uploading picked image or pdf */

        if(resultCode == RESULT_OK){
            // Only successful picks upload: 61 is the PDF pick, while 60 and the crop result both
            // carry an image.
            switch(requestCode){
                case 61: {
                    uploadPdf();
                    break;
                }
                case 60: {
                    uploadImage();
                    break;
                }
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    uploadImage();
                    break;
                }
            }
        }
    }

    /**
     * Uploads the image shown in the inherited pickedImageView, so the drawable must be a
     * BitmapDrawable by this point.
     */
    private void uploadImage() {
        showProgress("");

        // The current time in milliseconds names the upload, so two images picked in the same
        // millisecond would share a name.
        String code = Long.valueOf(System.currentTimeMillis()).toString();

        Bitmap bitmap = ((BitmapDrawable)pickedImageView.getDrawable()).getBitmap();

        int width = 95;
        int height = 173;

        // Makes a 95 by 173 centre-cropped thumbnail of the full bitmap.
        Bitmap thumb =  AppUtils.centerCropBitmap(bitmap, width, height);

        GoogleStorage storage = new GoogleStorage(this);
        // Four uploads: the full image and the thumbnail each go to their own bucket, both under
        // appId/code.png and under appId/original/code.png.
        storage.uploadBitmap("app-media", String.format("%s/%s.png", appData.getAppId(), code), GoogleStorage.contentType.png, null, bitmap);
        storage.uploadBitmap("app-media-thumbs", String.format("%s/%s.png", appData.getAppId(), code), GoogleStorage.contentType.png, null, thumb);
        storage.uploadBitmap("app-media", String.format("%s/original/%s.png", appData.getAppId(), code), GoogleStorage.contentType.png, null, bitmap);
        storage.uploadBitmap("app-media-thumbs", String.format("%s/original/%s.png", appData.getAppId(), code), GoogleStorage.contentType.png, null, thumb);

        LinearLayout parent = (LinearLayout)pickedImageView.getParent();
        // The full-size URL is kept as the tag of the image's parent layout, where the element
        // form can read it once saving starts.
        parent.setTag(String.format("%sapp-media/%s/%s.png", getString(R.string.storage_url), appData.getAppId(), code));
    }

    private void uploadPdf() {
        showProgress("");

        // Index 1 of fileInfo holds the extension and index 2 the file name. Any extension
        // other than pdf, in any letter case, is refused with a toast.
        if(fileInfo[1].toLowerCase().equals("pdf")) {
            String pdfName = fileInfo[2];

            GoogleStorage storage = new GoogleStorage(this);
            // The file is uploaded from the inherited selectedFileUri to the original folder,
            // keeping its own name, so a second PDF with the same name lands on the same path.
            storage.uploadFile("app-media", String.format("%s/original/%s", appData.getAppId(), pdfName), GoogleStorage.contentType.pdf, selectedFileUri);

            // The public URL is stored as the tag of the file name view in the inherited
            // fileContainer.
            fileContainer.findViewById(R.id.pdfFileName).setTag(String.format("%sapp-media/%s/original/%s", getString(R.string.storage_url), appData.getAppId(), pdfName));
        } else {
            // The progress shown at the start is hidden here because no upload starts on this
            // path.
            hideProgress();
            AppUtils.showToastAutoDismiss(Composer.this,
                    (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf), "error", false);
        }
    }
}
