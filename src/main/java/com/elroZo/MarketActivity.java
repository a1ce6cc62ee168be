package com.elroZo;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.global.BizMenuActions;
import com.global.ShortCut;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the market screens (MainMarket, MarketSimple, MainApp). Subclasses set their content
 * view and the market, business and category objects before calling super.onCreate; this class
 * then lays the loading, offline and popup layers over that content. It also opens market
 * fragments and screens, launches business apps and keeps the user's data and the list of apps
 * already opened.
 */
public abstract class MarketActivity extends AppCompatActivity implements View.OnClickListener {

    public MarketObject marketObject;
    public MarketBizObject bizObject;
    public CategoryObject categoryObject;
    /** A view kept across fragment view rebuilds (the near-me map). */
    public View anchorView;
    public MenuItem menuItem;
    public boolean popupShowing = false;

    private View loadingLayer;
    private View statusLayer;
    private View popupLayer;

    /** The preference keys of the market user, also the field names of getMarketUser's reply. */
    private static final String[] USER_FIELDS = {"usr_name", "usr_email", "usr_mobile_num", "usr_gender", "usr_birth_day", "usr_image"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View overlay = getLayoutInflater().inflate(R.layout.market_overlay, null);
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingLayer = overlay.findViewById(R.id.marketLoading);
        statusLayer = overlay.findViewById(R.id.marketStatus);
        popupLayer = overlay.findViewById(R.id.marketPopup);
        popupLayer.setOnClickListener(this);
        overlay.findViewById(R.id.marketStatusRetry).setOnClickListener(this);
    }

    /** Back from a business app that showLoading(biz) opened behind the loading layer: the layer goes. */
    @Override
    protected void onRestart() {
        super.onRestart();
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.marketPopup) {
            hidePopup();
        }
        if (view.getId() == R.id.marketStatusRetry) {
            recreate();
        }
    }

    //region Loading, status and popup layers
    public void showLoading() {
        loadingLayer.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayer.setVisibility(View.GONE);
    }

    /**
     * A full-screen notice covers the screen with a retry button; otherwise a toast tells the
     * user and the screen stays as it is.
     */
    public void showNoInternet(boolean fullScreen) {
        hideLoading();
        if (fullScreen) {
            showStatus(getString(R.string.no_internet), true);
        } else {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.no_internet), "error");
        }
    }

    public void showServiceUnavailable(boolean fullScreen) {
        hideLoading();
        if (fullScreen) {
            showStatus(getString(R.string.market_service_unavailable), false);
        } else {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.market_service_unavailable), "error");
        }
    }

    private void showStatus(String message, boolean canRetry) {
        ((TextView) statusLayer.findViewById(R.id.marketStatusText)).setText(message);
        statusLayer.findViewById(R.id.marketStatusRetry).setVisibility(canRetry ? View.VISIBLE : View.GONE);
        statusLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the popup layer, empty; the caller inflates its content into R.id.popupData.
     */
    public void showPopup(String title) {
        LinearLayout popupData = (LinearLayout) popupLayer.findViewById(R.id.popupData);
        popupData.removeAllViews();
        TextView titleView = (TextView) popupLayer.findViewById(R.id.marketPopupTitle);
        titleView.setText(title);
        titleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        popupLayer.setVisibility(View.VISIBLE);
        popupShowing = true;
    }

    public void hidePopup() {
        popupLayer.setVisibility(View.GONE);
        ((LinearLayout) popupLayer.findViewById(R.id.popupData)).removeAllViews();
        popupShowing = false;
    }
    //endregion

    //region Title and menu
    public void setHeaderTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.simpleTitle);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setToolbarTitle(String title) {
        setHeaderTitle(title);
    }

    public void tintMenuIcon(MenuItem item, int colorRes) {
        if (item != null) {
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(ContextCompat.getColor(this, colorRes), PorterDuff.Mode.MULTIPLY);
                item.setIcon(icon);
            }
        }
    }

    public void setMenuItemColor(MenuItem item, int colorRes) {
        tintMenuIcon(item, colorRes);
    }
    //endregion

    //region Navigation
    /**
     * Shows the named market fragment (a BizMenuActions name) in this screen's container, with this
     * screen's extras as its arguments.
     */
    public void openFragment(String fragmentName, boolean addToBackStack) {
        try {
            Fragment fragment = BizMenuActions.createFragment(fragmentName);
            fragment.setArguments(getIntent().getExtras());
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.marketFragmentContainer, fragment, fragmentName);
            if (addToBackStack) {
                transaction.addToBackStack(fragmentName);
            }
            transaction.commit();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_data", marketObject);
        bundle.putString("fragment", "Search_Fragment");
        bundle.putString("label", getString(R.string.menu_label_80));
        Intent intent = new Intent(this, MarketSimple.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the business app through ShortCut, as its home-screen shortcut does. The business's
     * open action (a deal or coupon to show) goes with it.
     */
    public void launchApp(MarketBizObject biz) {
        launchApp(biz, new Bundle());
    }

    public void launchApp(MarketBizObject biz, Bundle extras) {
        addOpenedApp(biz.getBizId());
        extras.putString("biz_id", biz.getBizId());
        extras.putString("action", biz.getAction());
        extras.putString("action_id", biz.getActionId());
        extras.putString("action_mod_id", biz.getActionModId());
        extras.putString("action_deal_view", biz.getActionDealView());
        Intent intent = new Intent(this, ShortCut.class);
        intent.putExtras(extras);
        startActivity(intent);
    }
    //endregion

    //region User data
    /**
     * Stores the market user's fields (getMarketUser's reply) in the usr_* preferences.
     */
    public void saveUserData(JSONObject user) {
        for (String field : USER_FIELDS) {
            if (user.has(field)) {
                AppUtils.saveStringPreference(field, user.optString(field), this);
            }
        }
    }

    public void addOpenedApp(String bizId) {
        ArrayList<String> opened = loadOpenedApps();
        if (!opened.contains(bizId)) {
            opened.add(bizId);
            AppUtils.saveObjectPreference("openedApps", opened);
        }
    }

    public boolean isAppOpened(String bizId) {
        return loadOpenedApps().contains(bizId);
    }

    private ArrayList<String> loadOpenedApps() {
        Object saved = AppUtils.loadObjectPreference("openedApps");
        return saved != null ? (ArrayList<String>) saved : new ArrayList<String>();
    }
    //endregion
}
