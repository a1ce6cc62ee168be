/*
 * Base for the admin screens, holding the UI plumbing they share: fonts, a slide-up popup overlay,
 * header and toolbar styling, menu and FAB visibility, a tour overlay, image and PDF picking, and
 * logout. The popup is inflated in onCreate only if main_content is already in the view hierarchy.
 * The subclass must assign toolbar, header, title and menu-item fields before calling the header
 * and menu helpers. Popup state flows from openPopup to closePopupAndHandleResult through
 * isPopupShown, showFabOnClose and popupHeaderTopMargin. Image picks flow from the chooser result
 * through an optional read-permission request into startCrop, and then back into onActivityResult
 * with the cropped image.
 */
package com.lormeDex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.system.ErrnoException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.admin.elements.CustomerService;
import com.admin.elements.DocumentManager;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookLoginManager;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.valravik.android.Pyze;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.uxcam.UXCam;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.KeyboardPaddingHelper;
import devTools.apiClass;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Abstract base class; it is its own click listener for the back arrow and the popup and tour
 * close buttons, and its own listener for apiClass results.
 */
public abstract class BaseAdminActivity extends AppCompatActivity implements View.OnClickListener, apiClass.ResultListener {

    /**
     * Never assigned here, so it stays 0 unless set elsewhere; onResult compares each call id
     * against it.
     */
    public static int COMMUNICATION_ERROR_ID;
    /**
     * Call id passed to apiClass for the logout request; it is a different number space from the
     * request codes below.
     */
    public static int LOGOUT_CALL_ID = 1;
    /**
     * Request and result codes are plain non-final statics, which is why onActivityResult switches
     * on the crop library's constants and on literal numbers.
     */
    static int LAYOUT_REQUEST_CODE = 3;
    static int LOGOUT_RESULT_CODE = 2;
    static int EDIT_REQUEST_CODE = 4;
    static int ADD_REQUEST_CODE = 5;
    static int SETTINGS_REQUEST_CODE = 6;
    static int READ_PERMISSION_REQUEST_CODE = 1;
    static int CAMERA_PERMISSION_REQUEST_CODE = 2;
    static int RESULT_THEME_CHANGED = 14;

    public android.support.v4.app.FragmentTransaction fragmentTransaction;
    public ProgressDialog progressDialog;
    public PTAppData appData;
    /**
     * Set true when the popup slide-up animation starts, and false only after the slide-down
     * animation ends.
     */
    boolean isPopupShown = false;
    /**
     * While true, onBackPressed closes the tour instead of leaving the screen.
     */
    boolean isTourShown = false;
    /**
     * Used by startCrop as the aspect ratio, the minimum crop size and the requested output size,
     * so it should be set before a crop starts.
     */
    public int cropWidth;
    public int cropHeight;
    /**
     * Holds the source uri string while cropping, then the cropped file's path (or the uri string
     * for result 60).
     */
    public String imagePath = "";
    public boolean hasChanges = false;
    /**
     * showPopup sets this false so the FAB stays hidden when that popup closes; the close handler
     * then resets it to true.
     */
    public boolean showFabOnClose = true;
    /**
     * Filled from a file pick as {path, extension, display name}, the layout showPickedPdf reads.
     */
    public String[] fileInfo;

    public View fileContainer;
    public Typeface avantGardeFont;
    public Typeface lightFont;
    public Typeface boldFont;
    public Typeface regularFont;
    public Typeface semiBoldFont;
    public ImageView backButton;
    public Toolbar toolbar;
    public SearchView searchView;
    public String pageTitle;
    public ImageView headerImage;
    public TextView headerText;
    public TextView titleView;
    public MenuItem actionMenuItem;
    public MenuItem settingsMenuItem;
    public MenuItem billingMenuItem;
    public MenuItem planMenuItem;
    public MenuItem helpMenuItem;
    public MenuItem shareMenuItem;
    public MenuItem previewMenuItem;
    public MenuItem logoutMenuItem;
    public EditText searchEditText;
    public MenuItem profileMenuItem;

    public MenuItem accountMenuItem;
    public RelativeLayout popupLayout;
    public ViewGroup mainContent;
    public FragmentManager fragmentManager;
    public ImageView coverImageView;
    /**
     * Its parent must be a LinearLayout, because onActivityResult casts the parent to store the
     * picked path as its tag.
     */
    public ImageView pickedImageView;
    /**
     * Also holds the pending image while read permission is requested, so
     * onRequestPermissionsResult can resume the crop.
     */
    public Uri selectedImageUri;
    public Uri selectedFileUri;

    public int selectedIndex = 0;

    // Top margin of the popup header before it was changed for display
    private int popupHeaderTopMargin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // main_content is looked up right after super.onCreate, so the popup exists only if the
        // subclass's layout is already set at this point.
        super.onCreate(savedInstanceState);
        Pyze.initialize(getApplication());
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        // Each font loads in its own try, so a missing asset leaves only that Typeface null.
        try { avantGardeFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf"); } catch (Exception e) { Log.e("error", e.getMessage()); };
        try {lightFont = Typeface.createFromAsset(getAssets(), "fonts/opensanslight.ttf");} catch (Exception e) { Log.e("error", e.getMessage()); };
        try {boldFont = Typeface.createFromAsset(getAssets(),  "fonts/opensansbold.ttf");} catch (Exception e) { Log.e("error", e.getMessage()); };
        try {semiBoldFont = Typeface.createFromAsset(getAssets(), "fonts/opensanssemibold.ttf");} catch (Exception e) { Log.e("error", e.getMessage()); };
        try {regularFont = Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf");} catch (Exception e) { Log.e("error", e.getMessage()); }
        mainContent = (ViewGroup) findViewById(R.id.main_content);
        // The null check keeps a second onCreate pass from adding another popup overlay.
        if (popupLayout == null && mainContent != null) {
            // Inflated without attaching and then added last, so the overlay draws above the
            // screen's other children.
            popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, mainContent, false);
            // Starts invisible; openPopup shows it and the close animation sets it to GONE.
            popupLayout.setVisibility(View.INVISIBLE);
            ImageView btnCloseLegend = (ImageView) popupLayout.findViewById(R.id.btnClosePopUp);
            btnCloseLegend.setOnClickListener(this);
            AppUtils.setTint(btnCloseLegend, ContextCompat.getColor(this, R.color.adminFormBorder));
            mainContent.addView(popupLayout);
        }
    }

    public void logout() {
        // The server logout call is made only when online, but the local credentials below are
        // cleared either way.
        if (AppUtils.isNetworkConnected(this)) {
            String username = AppUtils.getPreference("AdminEmail", this);
            final apiClass api = new apiClass(LOGOUT_CALL_ID, this, this);
            // The username is URL-encoded into the query; the response comes back through onResult
            // with LOGOUT_CALL_ID.
            api.execute(String.format("%s/api/app_admin.php?action=logout&username=%s", AppUtils.getPreference("paptapUrl", this), Uri.encode(username)), null);
        }
        // Credentials are overwritten with empty strings, not removed, so later reads get ""
        // rather than a missing value.
        AppUtils.saveStringPreference("AdminPassword", "", this);
        AppUtils.saveStringPreference("AdminID", "", this);
        AppUtils.saveStringPreference("AdminEmail", "", this);
        AppUtils.saveStringPreference("AdminLoginType", "", this);
        AppUtils.saveStringPreference("AdminName", "", this);
        AppUtils.saveStringPreference("ResellerID", "", this);
        AppUtils.saveStringPreference("ClientID", "", this);
        AppUtils.saveStringPreference("ResellerBiled", "", this);
        AppUtils.saveStringPreference("DisplayDomain", "", this);
        FacebookLoginManager.profileStore.clear();
        // Result code 2 tells the calling activity that the admin logged out before this one
        // finishes.
        setResult(LOGOUT_RESULT_CODE, null);
        finish();
    }

    public void openLayout() {
        // This registration sits outside the try, so a failure here is not caught by the handler
        // below.
        CustomerService.registerCustomerNamed(String.valueOf(appData.getAppId()), "App Manager", true);
        try {
            // Stored business info and the installed flag are reset before the preview layout is
            // launched.
            BizDataManager.AppSettings.BizInfo.setValue("");
            BizDataManager.AppSettings.setInstalled(false);
            AppUtils.saveStringPreference("fromShortcut", "0", this);
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", appData.getAppId());
            bundle.putString("biz_num_mod", appData.getNumberOfModules());
            bundle.putString("modID", appData.getFirstModuleId());
            bundle.putString("biz_mod_mod_name", appData.getName());
            // The layout opens at menu level 1 with parent 0, which is the root of the app's
            // module tree.
            bundle.putString("ms_level_no", "1");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", appData.getViewType());
            bundle.putString("fromMenu", "0");
            // The target activity is resolved by name from the app's layout value, e.g. layout "3"
            // gives com.jaltaTix.Layout3. An unknown value throws ClassNotFoundException and is only
            // logged, so nothing opens.
            Intent intent = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout())));
            intent.putExtras(bundle);
            // The layout returns here with LAYOUT_REQUEST_CODE.
            startActivityForResult(intent, LAYOUT_REQUEST_CODE);
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }

    public void showProgress(String message) {
        // A dialog that is already showing is reused, so its text is not updated:
        // showProgress("Saving") followed by showProgress("Loading") still shows "Saving".
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", message, true, false);
        }
        // An empty message switches the dialog to a transparent spinner-only layout; message must
        // not be null, since equals is called on it.
        if (message.equals("") && progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_bar);
        }
    }

    /**
     * Errors from dismiss, such as a window that is already gone, are logged and ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
    }

    /**
     * Pops one fragment if any are on the back stack; with an empty stack it finishes the
     * activity.
     */
    public void navigateBack() {
        FragmentManager manager = this.getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0) {
            try {
                // Exceptions from the pop are ignored, so a failed pop leaves the screen
                // unchanged.
                manager.popBackStack();
            } catch (Exception e) {

            }
        } else
            finish();
    }

    /**
     * With hide false, the header image and text fade in, but only if the image is not already
     * fully opaque. With hide true, only the text is set opaque and the image is left alone.
     */
    public void setContentAlpha(boolean hide) {
        if (hide == false) {
            if (headerImage.getAlpha() != 1) {
                // One animation instance drives both views so they fade together.
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                headerImage.startAnimation(fadeIn);
                headerText.startAnimation(fadeIn);
                headerImage.setAlpha(1);
                headerText.setAlpha(1);
            }
        }
        else {
            headerText.setAlpha(1);
        }
    }

    /**
     * Does nothing if the image is already transparent, which keeps repeated calls from replaying
     * the fade.
     */
    public void fadeOutHeader() {
        if (headerImage.getAlpha() != 0) {
            final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            headerImage.startAnimation(fadeOut);
            headerText.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {  }
                @Override public void onAnimationRepeat(Animation animation) { }
                // Alpha is committed only when the fade ends, so the views keep their faded state
                // after the animation stops.
                @Override public void onAnimationEnd(Animation animation) {
                    headerImage.setAlpha(0);
                    headerText.setAlpha(0);
                }
            });
        }
    }
    public void hideMenuItems() {
        // If one item is null, the exception stops the loop there: items before it are hidden and
        // the items after it are left as they were.
        try {
            actionMenuItem.setVisible(false);
            settingsMenuItem.setVisible(false);
            profileMenuItem.setVisible(false);
            accountMenuItem.setVisible(false);
            billingMenuItem.setVisible(false);
            planMenuItem.setVisible((false));
            helpMenuItem.setVisible(false);
            shareMenuItem.setVisible((false));
            previewMenuItem.setVisible(false);
            logoutMenuItem.setVisible((false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMenuItems() {
        try {
            actionMenuItem.setVisible(true);
            settingsMenuItem.setVisible(true);
            profileMenuItem.setVisible(true);

            // The account item shows only when the reseller_id string resource is "0".
            if (PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id).equals("0")) {
                accountMenuItem.setVisible(true);
            }
            billingMenuItem.setVisible(true);
            planMenuItem.setVisible((true));
            // Billing and plan are shown first and then hidden again when the permission key is
            // present or the stored ResellerID is not "0". For example, ResellerID "12" or ""
            // (after logout) hides both.
            if (BizUtils.hasPermission("billingSettings") || !AppUtils.getPreference("ResellerID", this).equals("0")) {
                billingMenuItem.setVisible(false);
            }

            if (BizUtils.hasPermission("planSettings") || !AppUtils.getPreference("ResellerID", this).equals("0")) {
               planMenuItem.setVisible((false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the light header style: it hides the background image and its overlay and tints
     * the back arrow, the overflow icon and the action icon with adminFormBorder.
     */
    public void applyHeaderStyle(boolean hideFirstMenuItem, boolean skipFade) {
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);

        AppUtils.setTint(backButton, ContextCompat.getColor(this, R.color.adminFormBorder));

        Drawable drawable = toolbar.getOverflowIcon();
        if(drawable != null) {
            // mutate gives this toolbar its own drawable state, so the colour filter does not leak
            // to other users of the same icon resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(drawable);
        }

        Drawable iconDrawable;

        if(actionMenuItem != null) {
            iconDrawable = actionMenuItem.getIcon();
            if (iconDrawable != null) {
                // Passing false hides the action item; passing true tints it and shows it. Nothing
                // changes when the item has no icon.
                if (!hideFirstMenuItem) {
                    actionMenuItem.setVisible(false);
                } else {
                    iconDrawable = iconDrawable.mutate();
                    iconDrawable.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
                    actionMenuItem.setIcon(iconDrawable);
                    actionMenuItem.setVisible(true);
                }
            }
        }
        headerText.setTextColor(ContextCompat.getColor(this, R.color.adminFormBorder));

        // Unless skipFade is true, the header is faded back in via setContentAlpha(false).
        if(skipFade == false) {
            setContentAlpha(false);
        }
    }

    /**
     * resourceId is a colour resource. MULTIPLY tints the icon's opaque pixels and keeps its
     * transparency.
     */
    public void tintMenuIcon(MenuItem item, int resourceId) {
        Drawable iconDrawable;
        if(item != null) {
            iconDrawable = item.getIcon();
            if (iconDrawable != null) {
                iconDrawable = iconDrawable.mutate();
                iconDrawable.setColorFilter(ContextCompat.getColor(this, resourceId), PorterDuff.Mode.MULTIPLY);
                item.setIcon(iconDrawable);
            }
        }
    }

    public void hideFab() {
        View fab = findViewById(R.id.fab);
        if( fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    public void showFab() {
        View fab = findViewById(R.id.fab);
        // The FAB is shown only when the user has neither the userActionsButton nor the users
        // permission key; otherwise it is left as it is.
        if( fab != null && !BizUtils.hasPermission("userActionsButton") && !BizUtils.hasPermission("users")) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the header image and text with a plain title and hides the FAB. The layout must
     * contain the fab view, since it is not null-checked here.
     */
    public void showTitle(String title) {
        titleView.setText(title);
        AppUtils.setTint(backButton, ContextCompat.getColor(this, R.color.adminBlueDark));
        headerText.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    /**
     * Undoes showTitle. The action item is shown unconditionally, but the FAB uses the same
     * permission check as showFab.
     */
    public void resetHeader() {
        AppUtils.setTint(backButton, ContextCompat.getColor(this, R.color.adminFormBorder));
        headerText.setVisibility(View.VISIBLE);
        headerImage.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        actionMenuItem.setVisible(true);
        if (!BizUtils.hasPermission("userActionsButton") && !BizUtils.hasPermission("users")) {
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-zero resource is shown directly. Zero loads the theme background from the server, e.g.
     * themeUrl "T" and theme "blue" give "T/templates/blue/magicmenu_background.jpg".
     */
    public void setBackgroundImage(int resource) {
        ImageManager img = new ImageManager(this);
        ImageView imageView = (ImageView) findViewById(R.id.imgBack);

        if (resource != 0) {
            imageView.setImageResource(resource);
        } else {
            img.loadImage(String.format("%s/templates/%s/magicmenu_background.jpg", AppUtils.getPreference("themeUrl", this), appData.getBizThemeName()), this, imageView);
        }
    }

    /**
     * The counterpart of applyHeaderStyle: the background and overlay become visible, the back and
     * action icons turn white, and the header text fades out. The overflow icon is not retinted
     * here.
     */
    public void showWhiteHeader() {
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.VISIBLE);

        AppUtils.setTint(backButton, ContextCompat.getColor(this, R.color.white));

        Drawable iconDrawable = actionMenuItem.getIcon();
        if (iconDrawable != null) {
            iconDrawable = iconDrawable.mutate();
            iconDrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            actionMenuItem.setIcon(iconDrawable);
        }
        headerText.setTextColor(ContextCompat.getColor(this,R.color.white));
        fadeOutHeader();
    }

    /**
     * Shows the background without the overlay, hides every menu item and the FAB, and clears the
     * title. The header alpha drops to 0 at once, with no animation.
     */
    public void showPlainHeader() {
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);

        AppUtils.setTint(backButton, ContextCompat.getColor(this, R.color.white));

        hideMenuItems();
        findViewById(R.id.fab).setVisibility(View.GONE);

        titleView.setText("");

        headerImage.setAlpha(0);
        headerText.setAlpha(0);
    }

    public void showPopupMessage(String message) {
        showPopup(message, false);
    }

    /**
     * A blurred snapshot of the screen, radius 25 at half sampling, is captured asynchronously as
     * the popup's backdrop. popupLayout must exist, which depends on main_content being found in
     * onCreate.
     */
    public void showPopup(String message, boolean shouldBePlain) {
        if (mainContent != null) {
            ImageView blurImage = (ImageView) popupLayout.findViewById(R.id.blurImage);

            jp.wasabeef.blurry.Blurry.with(this).radius(25).async().sampling(2).capture(mainContent).into(blurImage);
        }

        // The rounded card background is removed while this popup shows; the close animation
        // restores rounded_white_card.
        popupLayout.findViewById(R.id.roundedLayout).setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) ((RelativeLayout) popupLayout.findViewById(R.id.popupHeader)).getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int originalTopMargin = params1.topMargin;
        // Sets a top margin of 30, which openPopup then overwrites with 40. The margin seen here
        // is kept as the saved value after openPopup returns.
        params.setMargins(params1.leftMargin, 30, params1.rightMargin, params1.bottomMargin);
        popupLayout.findViewById(R.id.popupHeader).setLayoutParams(params);

        // Both buttons are made visible, because the previous close left the OK button GONE.
        popupLayout.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        popupLayout.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        showFabOnClose = false;
        openPopup(message, shouldBePlain);
        popupHeaderTopMargin = originalTopMargin;
    }

    /**
     * Unlike showPopup, there is no blur, no change to the buttons and no FAB flag, so the OK
     * button keeps the GONE state the last close left it in.
     */
    public void showSlidingPopup(String message) {
        openPopup(message, false);
    }

    public void openPopup(String message, boolean hasMyAccountData) {
        // For account forms, the window stops resizing for the keyboard and KeyboardPaddingHelper
        // pads the content view instead; closing restores ADJUST_RESIZE.
        if (hasMyAccountData) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            new KeyboardPaddingHelper(this, this.findViewById(android.R.id.content)).enable();
        }
        final Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        animationUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
                // The flag turns true as soon as the slide-up starts, not when it finishes.
                isPopupShown = true;
            }

        });
        popupLayout.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) ((RelativeLayout) popupLayout.findViewById(R.id.popupHeader)).getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The current header margin is saved for the close handler to restore. Opening again
        // before closing would save the 40 set by the previous open.
        popupHeaderTopMargin = params1.topMargin;
        params.setMargins(params1.leftMargin, 40, params1.rightMargin, params1.bottomMargin);
        popupLayout.findViewById(R.id.popupHeader).setLayoutParams(params);
        // The FAB is hidden without a null check, so the layout must contain the fab view.
        findViewById(R.id.fab).setVisibility(View.GONE);
        ((TextView) popupLayout.findViewById(R.id.popupLabel)).setText(message);
        popupLayout.startAnimation(animationUp);
    }

    public void closePopup() {
        closePopupAndHandleResult("");
    }

    /**
     * toastType picks a follow-up action once the popup has slid away: "afterPurchase",
     * "afterPurchaseNew" or "afterChangeTheme". Any other value, including "", only resets the
     * popup.
     */
    public void closePopupAndHandleResult(String toastType) {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new KeyboardPaddingHelper(BaseAdminActivity.this, this.findViewById(android.R.id.content)).disable();
        // The popup's window token is used to dismiss any keyboard opened by popup inputs.
        AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), popupLayout.getWindowToken());

        final Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animationDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                popupLayout.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
                popupLayout.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
                isPopupShown = false;
                popupLayout.setVisibility(View.GONE);
                AppUtils.setBackgroundCompat(popupLayout.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(BaseAdminActivity.this, R.drawable.rounded_white_card));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) ((RelativeLayout) popupLayout.findViewById(R.id.popupHeader)).getLayoutParams();
                // Restores the header margin that openPopup or showPopup saved.
                params.setMargins(params1.leftMargin, popupHeaderTopMargin, params1.rightMargin, params1.bottomMargin);
                popupLayout.findViewById(R.id.popupHeader).setLayoutParams(params);
                // The popup is left with the close button visible and the OK button GONE; callers
                // that need OK must show it again.
                popupLayout.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                ((TextView) popupLayout.findViewById(R.id.popupLabel)).setText("");
                ((TextView) popupLayout.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(BaseAdminActivity.this, R.color.adminFormBorder));
                ((LinearLayout) popupLayout.findViewById(R.id.popupData)).removeAllViews();

                // A popup opened through showPopup skips restoring the FAB once, then re-arms the
                // flag for later popups.
                if (showFabOnClose) {
                    if (!BizUtils.hasPermission("userActionsButton") && !BizUtils.hasPermission("users")) {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                } else {
                    showFabOnClose = true;
                }

                if (toastType.equals("afterPurchase")) {
                    AppUtils.showToastAutoDismiss(BaseAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase), "error", false);
                    // Status "0" becomes "1" after a purchase. On MyApp this also reveals the menu
                    // and shows ManageFragment. For any other status the screen goes back instead.
                    if (appData.getBizStatus().equals("0")) {
                        appData.setBizStatus("1");
                        if ((BaseAdminActivity.this instanceof MyApp)) {
                            showMenuItems();
                            ((MyApp) BaseAdminActivity.this).showFragment("ManageFragment", false);
                        }
                    }
                    else {
                        navigateBack();
                    }
                }

                if (toastType.equals("afterPurchaseNew")) {
                    AppUtils.showToastAutoDismiss(BaseAdminActivity.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase_and_fill), "error", false);
                    if (appData.getBizStatus().equals("0")) {
                        appData.setBizStatus("1");
                        if ((BaseAdminActivity.this instanceof MyApp)) {
                            showMenuItems();
                            ((MyApp) BaseAdminActivity.this).showFragment("ManageFragment", false);
                        }
                    }
                    else {
                        navigateBack();
                    }
                    // On MyApp, SubmissionFragment is shown in both branches, after the status
                    // handling above.
                    if ((BaseAdminActivity.this instanceof MyApp)) {
                        ((MyApp) BaseAdminActivity.this).showFragment("SubmissionFragment", true);
                    }
                }

                if (toastType.equals("afterChangeTheme")) {
                    // The result code reaches the caller only if navigateBack finishes the
                    // activity, which happens when the fragment back stack is empty.
                    setResult(MyApp.RESULT_THEME_CHANGED, null);
                    navigateBack();
                }
            }
        });
        popupLayout.startAnimation(animationDown);
    }

    /**
     * Non-empty text with keepSearch false only clears the text and leaves search open. Any other
     * case clears and collapses the search view and hides it, e.g. keepSearch true with "abc" or
     * empty text.
     */
    public void clearSearch(boolean keepSearch) {
        if(!searchEditText.getText().toString().isEmpty() && keepSearch == false) {
            searchEditText.setText("");
        }
        else {
            searchEditText.setText("");
            searchView.setIconified(true);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen tour overlay. Its close button goes through onClick to hideTour, and
     * Back does the same while isTourShown is true.
     */
    public void showTour(String imageUrl) {
        isTourShown = true;
        hideFab();
        findViewById(R.id.tourWrapper).setVisibility(View.VISIBLE);
        ImageView btnCloseLegend = (ImageView) findViewById(R.id.btnCloseLegend);
        AppUtils.setTint(btnCloseLegend, ContextCompat.getColor(this, R.color.white));
        btnCloseLegend.setOnClickListener(this);

        final ImageView tourImage = (ImageView) findViewById(R.id.tourImage);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                tourImage.setImageBitmap(bitmap);
            }

            // A failed load is ignored, so the tour image keeps whatever it showed before.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        Picasso.with(this).load(imageUrl).into(target);
        // Keeps a strong reference to the target while the image loads
        tourImage.setTag(target);
    }

    public void hideTour() {
        // showFab applies the same permission check, so the FAB may stay hidden after the tour.
        showFab();
        findViewById(R.id.tourWrapper).setVisibility(View.GONE);
        isTourShown = false;
    }

    /**
     * A null intent or a missing data uri is treated as a camera capture, as is the IMAGE_CAPTURE
     * action. In those cases the fixed temp file is returned; otherwise the picked content uri is
     * returned.
     */
    public Uri getPickedImageUri(Intent data) {
        boolean isCamera = false;
        if (data == null || data.getData() == null) {
            isCamera = true;
        } else {
            final String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        if (isCamera) {
            return createTempImageUri();
        } else {
            return data.getData();
        }
    }

    /**
     * Every call names the same pickImageResult.png in the external cache. It returns null when
     * external storage has no cache dir.
     */
    public Uri createTempImageUri() {
        final File outputDir = getExternalCacheDir();

        if (outputDir != null) {
            return Uri.fromFile(new File(outputDir.getPath(), "pickImageResult.png"));
        }
        return null;
    }

    // Returns true when opening the uri fails with an ErrnoException, i.e. a read permission is needed
    public boolean canReadUri(Uri uri) {
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            assert stream != null;
            stream.close();
        } catch (FileNotFoundException e) {
            Throwable cause = e.getCause();
            // A successful open, or any other failure, falls through to return false.
            return cause instanceof ErrnoException;
        } catch (Exception e) {
        }
        return false;
    }

    public void startCrop(Uri imageUri) {
        // The source uri is recorded before cropping; the crop result later replaces it with the
        // cropped file's path.
        imagePath = imageUri.toString();
        // For example, a 600 by 300 crop size gives a 2:1 frame, rejects crops smaller than
        // 600×300 and requests a 600×300 output. The result returns with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(cropWidth, cropHeight).setMinCropResultSize(cropWidth, cropHeight).setRequestedSize(cropWidth, cropHeight).start(this);
    }

    public void showPickedPdf(String[] result) {
        // result is {path, extension, display name}. The extension check ignores case, so
        // "Report.PDF" gives "PDF", which is accepted.
        if (result[1].toLowerCase().equals("pdf")) {

            fileContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            fileContainer.findViewById(R.id.addNewLayout).setVisibility(View.GONE);
            fileContainer.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);

            ((TextView) fileContainer.findViewById(R.id.pdfFileName)).setText(result[2]);
            // The file path is kept as the name view's tag so it can be read back later.
            fileContainer.findViewById(R.id.pdfFileName).setTag(result[0]);
        } else {
            AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf), "error", false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are handled only on RESULT_OK; result code 81 is checked separately below
        // for any request.
        if (resultCode == RESULT_OK) {
            boolean needRequest = false;

            switch (requestCode) {
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    selectedImageUri = CropImage.getActivityResult(data).getUri();

                    pickedImageView.setImageURI(selectedImageUri);
                    ((LinearLayout) pickedImageView.getParent()).setTag(selectedImageUri.getPath());
                    imagePath = selectedImageUri.getPath();

                    break;

                case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                    final Uri imageUri = getPickedImageUri(data);

                    // On API 23 and up, if read permission is missing and opening the uri fails at
                    // the system level, the uri is kept and permission is requested;
                    // onRequestPermissionsResult then starts the crop.
                    if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED && canReadUri(imageUri)) {

                        selectedImageUri = imageUri;

                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_PERMISSION_REQUEST_CODE);
                    } else {
                        // In every other case the crop starts at once.
                        needRequest = true;
                    }

                    if (needRequest) {
                        startCrop(imageUri);
                    }

                    break;

                case 60:
                    // The uri comes from the "extra-output-uri" extra. Unlike the crop case, the
                    // tag and imagePath store the full uri string, not the path.
                    selectedImageUri = (Uri) data.getParcelableExtra("extra-output-uri");
                    pickedImageView.setImageURI(selectedImageUri);
                    ((LinearLayout) pickedImageView.getParent()).setTag(selectedImageUri.toString());
                    imagePath = selectedImageUri.toString();
                    break;

                case 61:

                    selectedFileUri = data.getData();

                    try {
                        String type = getContentResolver().getType(selectedFileUri);

                        Uri returnUri = data.getData();
                        String PATH;
                        String NAME;
                        String returnResult = returnUri.getScheme();

                        // file-scheme uris get their path and name from DocumentManager. Other
                        // schemes need a resolvable MIME type, or a wrong-format toast is shown
                        // and the method returns.
                        if (returnResult.equals("file")) {
                            String[] result = DocumentManager.getFileInfo(returnUri);
                            PATH = result[0];
                            NAME = result[2];
                        } else if (type == null) {
                            AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format), "error", false);
                            return;
                        }
                        else {
                            // For content uris the display name comes from the provider. The path
                            // comes from a "path" column when the provider has one, or else from
                            // AppUtils.getFilePathFromUri.
                            Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            int PA = returnCursor.getColumnIndex("path");

                            // The cursor is moved to its first row before reading, since a new
                            // cursor starts before the first row.
                            returnCursor.moveToFirst();
                            NAME = returnCursor.getString(nameIndex);
                            PATH = (PA == -1) ? AppUtils.getFilePathFromUri(this, selectedFileUri) : returnCursor
                                    .getString(PA);

                            returnCursor.close();
                        }
                        try {
                            // The extension is taken from the display name, e.g. "a.pdf" gives
                            // "pdf" and a name without a dot gives "", which showPickedPdf
                            // rejects.
                            fileInfo = new String[]{PATH, FilenameUtils.getExtension(NAME), NAME};
                            showPickedPdf(fileInfo);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Result code 81 shows a forms-saved snackbar whatever the request code was.
        if (resultCode == 81) {
            AppUtils.showSnackbar(mainContent, getResources().getString(R.string.forms_saved));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_PERMISSION_REQUEST_CODE) {
            // The crop resumes only if a pending uri exists and the first result was granted. A
            // denial, or an empty result array from a cancelled request, shows a snackbar instead.
            if (selectedImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop(selectedImageUri);
            } else {
                AppUtils.showSnackbar(toolbar, getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs, so each id is compared in turn; only the matching one
        // acts.
        if(view.getId() == R.id.arrowBack) {
            navigateBack();
        }

        if(view.getId() == R.id.btnClosePopUp) {
            closePopup();
        }

        if(view.getId() == R.id.btnCloseLegend) {
            hideTour();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the tour intercepts Back; an open popup does not, so Back goes straight to super.
        if(isTourShown == true) {
            hideTour();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(int callId, String result) {
        // Only the communication-error id gets a toast here; every other call id, logout included,
        // is ignored.
        if (callId == COMMUNICATION_ERROR_ID) {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

    }
}
