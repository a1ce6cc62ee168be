/*
 * Runs the market's tabbed home screen. onCreate reads the market object from the launching
 * intent, places the toolbar and a title bar under the translucent status bar, and builds five
 * fragment tabs. When the device is online it also asks the server for the market user and for
 * details of any favorite businesses not yet stored locally. Replies come back through onResult,
 * keyed by request type: 2 saves the user data, 3 appends a business to the "Favorites" object
 * preference, and 0 shows an error toast. showFragment stacks fragments over the tab content, and
 * changing tab pops them all. refreshTabIcons installs the tab touch handling, which holds the
 * third tab behind a location permission request; onRequestPermissionsResult then opens that tab
 * once permission is granted.
 */
package com.elroZo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.admin.elements.MarketJsonParser;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.global.BizMenuActions;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tabs and routes both tab touches and server replies; the market object, business
 * object and menu item fields it fills are inherited from MarketActivity.
 */
public class MainMarket extends MarketActivity implements View.OnClickListener, devTools.ResultListener {

    FragmentTabHost tabHost;
    FrameLayout titleLayout;
    final int defaultTab = 1;

    //region Overrided Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.market_main);

        //Get Globals Information
        marketObject = (MarketObject) getIntent().getExtras().getSerializable("market_data");
        // super.onCreate runs only after the layout is set and marketObject is read from the
        // "market_data" extra, so both exist when the inherited setup runs; the intent must carry
        // extras, or getExtras() returns null and the call above throws.
        super.onCreate(savedInstanceState);

        //Set The tags necessary to see the Statusbar translucent
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Get The size of Statusbar
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        // The height comes from the toolbar's layout params, so it is the height declared in the
        // layout, not a measured one.
        int toolbarHeight = toolbar.getLayoutParams().height;

        //Move the toolbar down below the statusbar
        toolbar.setY(statusBarHeight);

        //Get a reference to Title Layout and set the height and the color
        titleLayout = (FrameLayout) findViewById(R.id.mainFramelayoutTitle);
        // The header covers the status bar plus the toolbar, e.g. 24 px + 56 px = 80 px; the same
        // sum becomes the tab host's top margin below, so the tabs start right under the header.
        int heightSummed = statusBarHeight + toolbarHeight;
        titleLayout.getLayoutParams().height = heightSummed;
        titleLayout.requestLayout();
        // The accent color must be a string Color.parseColor accepts, such as "#FF8800"; otherwise
        // it throws here and in refreshTabIcons.
        titleLayout.setBackgroundColor(Color.parseColor(marketObject.getAccentColor()));
        setToolbarTitle(marketObject.getTitle());

        //tabhost the component
        tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        // setup must come before any addTab, and its content container android.R.id.tabcontent is
        // the same one showFragment adds fragments into.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent); //Intialize tab manager
        tabHost.getTabWidget().setBackgroundColor(ContextCompat.getColor(this, R.color.market_accent_text_color)); //Set default background color for the component

        //Set the margin top to Display the Tab under the header
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) tabHost.getLayoutParams();
        layoutParams.setMargins(0, heightSummed, 0, 0);
        tabHost.setLayoutParams(layoutParams);

        //Create tab for featured
        TabHost.TabSpec featuredTab = tabHost.newTabSpec("featured").setIndicator(createTabIndicator(AppUtils.unescapeQuotes(getString(R.string.menu_label_124)), R.drawable.market_tab_featured));
        tabHost.addTab(featuredTab, FeaturedFragment.class, null);

        //Create tab for deals
        TabHost.TabSpec dealsTab = tabHost.newTabSpec("deals").setIndicator(createTabIndicator(AppUtils.unescapeQuotes(getString(R.string.all_deals)), R.drawable.market_tab_deals));
        tabHost.addTab(dealsTab, DealsFragment.class, null);

        //Create tab for near me
        TabHost.TabSpec nearMeTab = tabHost.newTabSpec("nearme").setIndicator(createTabIndicator(AppUtils.unescapeQuotes(getString(R.string.menu_label_126)), R.drawable.market_tab_near_me));
        // Tab order fixes the indices: 0 featured, 1 deals, 2 near me, 3 categories, 4 account.
        // The permission check in refreshTabIcons and onRequestPermissionsResult both depend on
        // near me being index 2.
        tabHost.addTab(nearMeTab, NearMeFragment.class, null);

        //Create tab for Categories
        TabHost.TabSpec categoryTab = tabHost.newTabSpec("category").setIndicator(createTabIndicator(AppUtils.unescapeQuotes(getString(R.string.categories_tab)), R.drawable.market_tab_categories));
        tabHost.addTab(categoryTab, CategoriesFragment.class, null);

        //Create tab for my account
        TabHost.TabSpec myAccountTab = tabHost.newTabSpec("account").setIndicator(createTabIndicator(AppUtils.unescapeQuotes(getString(R.string.my_account)), R.drawable.market_tab_my_account));
        tabHost.addTab(myAccountTab, AccountFragment.class, null);

        //Event for change the tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {

                // Switching tabs drops every fragment pushed by showFragment, so none of them
                // stays over the newly chosen tab.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                //Refresh the tab colors and icons
                refreshTabIcons();
            }
        });

        //Refresh the tabs
        refreshTabIcons();


        // Both requests are skipped when offline. The user request uses result type 2, and
        // fetchFavoriteBizInfo issues type 3 requests; all replies arrive in onResult.
        if (AppUtils.isNetworkConnected(MainMarket.this)) {
            apiClass savedDataRequest = new apiClass(2, this, this);
            String savedURL = String.format("%s/api/app_market.php?action=%s", AppUtils.getPreference("paptapUrl", this), "getMarketUser");
            savedDataRequest.execute(savedURL, null);

            fetchFavoriteBizInfo();
        }
    }
    /**
     * Builds a fragment from its name through BizMenuActions and pushes it over the current tab,
     * using the name as both the fragment tag and the back-stack entry name. Back pops it, and a
     * tab change pops every such entry. Any exception thrown while creating or committing is only
     * printed, so the screen stays as it was.
     */
    public void showFragment(String fragment, Bundle extras) {
        try {

            Fragment newFragment = BizMenuActions.createFragment(fragment);
            newFragment.setArguments(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // add rather than replace keeps the tab's own fragment underneath, so popping the
            // entry brings it back.
            transaction.add(android.R.id.tabcontent, newFragment, fragment);
            transaction.addToBackStack(fragment);
            transaction.commit();
        }catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.admin_search, menu);

        // The search item is kept in the inherited menuItem field and tinted with the market
        // accent text color.
        menuItem = menu.findItem(R.id.adminSearch);

        tintMenuIcon(menuItem, R.color.market_accent_text_color);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // There is no break, but this is the last case, so after openSearch the item still
            // goes on to super.
            case R.id.adminSearch:
                openSearch();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Request types: 0 is a failure, 2 is the market user reply, 3 is one favorite business reply;
     * other values are ignored.
     */
    @Override
    public void onResult(int resultType, String jsonResult) {
        if (resultType == 0) {
            hideLoading();
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        // hideLoading runs even when the body is not valid JSON, because the parse error is caught
        // first.
        if (resultType == 2) {
            try {
                saveUserData(new JSONObject(jsonResult));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            hideLoading();
        }
        // Each type 3 reply overwrites the inherited bizObject, reloads the stored "Favorites"
        // list, appends the business and saves the list back, so replies arriving in turn
        // accumulate. This path does no duplicate check; duplicates are avoided only by the check
        // in fetchFavoriteBizInfo before a request is sent.
        if (resultType == 3) {
            try {
                bizObject = MarketJsonParser.parseBizObject(new JSONObject(jsonResult));
                ArrayList<MarketBizObject> favoritesSaved = new ArrayList<MarketBizObject>();
                Object dataSaved = AppUtils.loadObjectPreference("Favorites");
                // When nothing is stored yet, the list starts empty and holds just this business.
                if (dataSaved != null)
                    favoritesSaved = (ArrayList<MarketBizObject>) dataSaved;

                favoritesSaved.add(bizObject);
                AppUtils.saveObjectPreference("Favorites", favoritesSaved);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
    @Override
    public void onBackPressed() {
        // An open popup takes the back press first, and only closes.
        if(popupShowing)
            hidePopup();
        else {
            // The exit prompt appears only when this activity is the task root and no showFragment
            // entries are stacked; otherwise the default handling pops a fragment or finishes.
            if (isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AlertDialog alertExit = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.menu_label_151)).setMessage(String.format("%s %s", getResources().getString(R.string.menu_label_387), getResources().getString(R.string.app_name))).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling MainMarket.super skips this override, so confirming exits
                        // instead of showing the dialog again.
                        MainMarket.super.onBackPressed();
                    }
                }).create();
                alertExit.show();
            } else {
                super.onBackPressed();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one refreshTabIcons uses for the location request. When the
            // first permission is granted, the near me tab at index 2 opens; a denial leaves the
            // current tab as it is.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    tabHost.setCurrentTab(2);
                return;
            }
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode,resultCode,result);
    }
    //endregion

    //region Tab Indicator
    private View createTabIndicator(String title, int icon) {

        //Inflate the view for tab
        View newtab = LayoutInflater.from(this).inflate(R.layout.tab_market_layout, titleLayout, false);

        //Set The percent size for design
        ((FrameLayout.LayoutParams) newtab.getLayoutParams()).width = DeviceInfo.screenWidth / 5;

        //Set the icon and the title of tab
        ImageView imageView = (ImageView) newtab.findViewById(R.id.imageView);
        // Only the drawable id is stored, in the image view's tag; refreshTabIcons reads it back
        // to set and tint the icon, so no icon shows until the first refresh.
        imageView.setTag(icon);
        TextView textView = (TextView) newtab.findViewById(R.id.textView);
        textView.setText(title);

        // The returned view is one fifth of DeviceInfo.screenWidth wide, so the five tabs fill the
        // width; on a 1080 px screen each is 216 px.
        return newtab;
    }
    /**
     * Runs after the tabs are added and on every tab change. It reattaches a touch listener to
     * each tab view, resets every tab to gray text, a transparent indicator and a dark gray icon,
     * and then paints the current tab in the accent color.
     */
    private void refreshTabIcons() {

        for(int i =0; i< tabHost.getTabWidget().getChildCount(); i++) {
            // Because each tab is focusable in touch mode, the listener below clicks a tab itself
            // when the finger lifts and the tab has no focus.
            tabHost.getTabWidget().getChildAt(i).setFocusableInTouchMode(true);
            // A final copy of the loop index, so each listener keeps its own tab's position.
            final int tabIndex = i;
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if(!v.hasFocus()) {
                            // For near me, if either location permission is missing, it requests
                            // both with code 1 and consumes the touch by returning true, so the
                            // tab does not change now; the grant callback switches to it later.
                            if (tabIndex==2) {
                                // The near me tab needs location permission before it can be opened
                                if (ContextCompat.checkSelfPermission(MainMarket.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainMarket.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainMarket.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                                    return true;
                                }
                                v.performClick();
                            }
                            else
                                v.performClick();
                        }

                    }
                    // Returning false lets the tab view go on with its normal touch handling.
                    return false;
                }
            });

            TextView textTab= ((TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView));
            textTab.setTextColor(ContextCompat.getColor(this, R.color.market_gray_color));

            ((LinearLayout)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
            ImageView image = ((ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageView));
            // The tag holds the boxed drawable id set in createTabIndicator, and the cast unboxes
            // it.
            image.setImageResource((int)image.getTag());
            AppUtils.setTint(image, ContextCompat.getColor(this, R.color.market_dark_gray_color));
        }

        // The current tab view is null when there is none, so the accent highlight is applied only
        // when one exists.
        if(tabHost.getCurrentTabView()!=null) {
            ((TextView) tabHost.getCurrentTabView().findViewById(R.id.textView)).setTextColor(Color.parseColor(marketObject.getAccentColor()));
            ((LinearLayout) tabHost.getCurrentTabView().findViewById(R.id.indicator)).setBackgroundColor(Color.parseColor(marketObject.getAccentColor()));
            ImageView imageTab = (ImageView) tabHost.getCurrentTabView().findViewById(R.id.imageView);
            imageTab.setImageResource((int) imageTab.getTag());
            AppUtils.setTint(imageTab, Color.parseColor(marketObject.getAccentColor()));
        }


    }
    /**
     * Compares the favorite ids from MarketJsonParser with the stored "Favorites" list by biz id,
     * and sends one type 3 bizInfo request for each favorite not yet stored. For example, with
     * favorites A, B and C and only A stored, it sends two requests, and onResult appends B and C
     * as they arrive.
     */
    public void fetchFavoriteBizInfo(){
        ArrayList<MarketBizObject> ids = MarketJsonParser.loadFavorites();
        if(ids.size()>0) {
            ArrayList<MarketBizObject> favoritesSaved = new ArrayList<MarketBizObject>();
            Object dataSaved = AppUtils.loadObjectPreference("Favorites");
            if (dataSaved != null)
                favoritesSaved = (ArrayList<MarketBizObject>) dataSaved;

            for (MarketBizObject biz : ids) {
                boolean alreadySaved = false;
                for (MarketBizObject bizSaved : favoritesSaved) {
                    if (bizSaved.getBizId().equals(biz.getBizId()))
                        alreadySaved = true;
                }
                if (!alreadySaved) {
                    apiClass favDataReq = new apiClass(3, this, this);
                    // The resulting URL has the form
                    // <paptapUrl>/api/app_market.php?action=bizInfo&bizid=<id>.
                    String savedFav = String.format("%s/api/app_market.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", this), "bizInfo", biz.getBizId());
                    favDataReq.execute(savedFav, null);
                }
            }
        }
    }
    //endregion
}
