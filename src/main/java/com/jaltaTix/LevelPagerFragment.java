/*
 * Shows a swipeable pager of level items with one action button, whose label and icon follow the
 * first item's external type and whose tap opens the next screen for the page in view.
 * onCreateView reads the arguments and calls populateCategories when checkConnectivity is
 * non-zero; otherwise it asks the activity to go back. When online with no levels yet,
 * populateCategories starts a request with process code 607, and onResult parses the reply and
 * calls setupViews. When offline, it takes cached levels and calls setupViews directly. setupViews
 * must run after levels is set, because it builds the adapter from that list and reads its first
 * entry.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.DealPagerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.admin.elements.BizLoader;
import com.paptap.pt318311.R;

import devTools.apiClass;
import devTools.RoundRectOutlineProvider;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelPagerFragment extends BizBaseFragment implements OnClickListener, DealPagerAdapter.ItemClickListener, devTools.ResultListener {

    /**
     * Null until the network reply or the cache fills it. A non-null value makes
     * populateCategories skip the request and go straight to setupViews.
     */
    ArrayList<PTBizLevelData> levels;

    ViewPager pager;
    DealPagerAdapter adapter;
    ViewGroup parentContainer;
    int pageIndex = 0;
    /**
     * onClick resets this to false after handling the action button.
     */
    boolean clickLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_layout116, container, false);
        parentContainer = container;
        // The activity is taken from the inflated view's context and kept in the base-class field
        // that later calls use.
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);

        applyThemeGradient(false);
        // A zero result is treated as no connection, and the fragment asks the activity to step
        // back instead of loading.
        if (checkConnectivity() != 0) {
            readArguments();
            populateCategories();
        } else {
            if (getActivity() != null)
                ((BizBaseActivity) getActivity()).handleBack(true);
        }

        return rootView;
    }
    private void populateCategories() {
        setHeaderText(BizDataManager.AppSettings.getHeaderText());
        if (AppUtils.isNetworkConnected(getContext())) {
            if (levels == null) {
                // Asks for the top level (level_no=1, parent=0, mod_id=0) of this business.
                // Because this fragment is passed as the listener, the reply comes back through
                // onResult with process 607.
                new apiClass(607, LevelPagerFragment.this, getContext()).execute(String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0", AppUtils.getPreference("paptapUrl", getContext()), BizDataManager.AppSettings.BizInfo.getBizId()), BizDataManager.AppSettings.BizInfo.getBizId());
            } else
                setupViews();
        } else {
            // Offline path: the cache is keyed by modId, levelNo and parentId, which readArguments
            // filled in.
            levels = BizDataManager.AppSettings.getCachedLevels(modId, levelNo, parentId);
            setupViews();
        }
    }
    private void setupViews(){
        pager = rootView.findViewById(R.id.pager);
        // For any layoutType other than "1", the parent is told not to intercept touches, so an
        // enclosing scroller cannot steal swipes. Returning false still lets the pager handle the
        // event itself.
        if (!((BizBaseActivity)getActivity()).layoutType.equals("1")){
            //make it only horizontally scrolable
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        pager.setPageMargin(0);

        // This fragment is the adapter's item listener, but onItemClick is empty, so taps on the
        // pages do nothing. The action button is the only way to act on a page.
        adapter = new DealPagerAdapter(getActivity(), levels, R.layout.main_layout_116, this);
        adapter.layoutMode= 116;
        pager.setAdapter(adapter);

        // Turning off child clipping lets pages draw outside their own bounds.
        pager.setClipChildren(false);

        TextView displayText = rootView.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = rootView.findViewById(R.id.actionButton);
        ImageView icon = rootView.findViewById(R.id.actionButtonIcon);
        ImageView backShape = rootView.findViewById(R.id.actionButtonBack);
        // Stays "0" unless the first item is product, product_light or service. For example,
        // "service" gives "17", so the icon is mod17.svg, while any other type gives mod0.svg.
        String subModId = "0";
        actionButton.setOnClickListener(this);
        displayText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        actionButton.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getBackgroundColor()));

        // Outline clipping and elevation need API level 21, so older devices get a plain
        // rectangular button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setOutlineProvider(new RoundRectOutlineProvider(3, 0.5f, 2, 2, 2));
            actionButton.setClipToOutline(true);
            actionButton.setElevation(AppUtils.dpToPx(5));
        }

        // The label and icon are chosen from the first item only, even if later pages have another
        // type.
        if ((levels != null) && (levels.size() > 0)){
            switch (levels.get(0).getExternalType()){
                case "product":
                case "product_light":
                    subModId = "9";
                    displayText.setText(getResources().getString(R.string.buy_now));
                    break;
                case "service":
                    subModId = "17";
                    displayText.setText(getResources().getString(R.string.menu_label_152));
                    break;
            }

            imageLoader = new ImageManager(getActivity());
            String imageName = "mod"+subModId+".svg";
            String themePath = BizDataManager.AppSettings.ThemeColors.getThemeName();
            String externalIconFolder = "theme/"+themePath;
            // The icon URL is built from the themeUrl preference, the theme name and the
            // sub-module id. For a product it ends in /templates/<theme>/mod9.svg.
            String imageUrl = String.format("%s/templates/%s/mod%s.svg", AppUtils.getPreference("themeUrl", activity), themePath, subModId);
            imageLoader.loadSvgDrawable(imageUrl, imageName, icon, externalIconFolder, BizDataManager.AppSettings.ThemeColors.getTextColor(), 100, 100, true);
            AppUtils.setTint(backShape, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        }

        // Runs on both the online and the offline paths, so the progress indicator is closed once
        // the views exist.
        if (getActivity() != null)
            ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionButton:
                    // Guards against a missing list and against a current page index past the end
                    // of the list.
                    if ((levels == null) || (levels.size() <= pager.getCurrentItem()))
                        break;
                    PTBizLevelData level = levels.get(pager.getCurrentItem());
                    // Only product_light and service open anything. Any other type, including
                    // plain product, just falls through to the reset below.
                    switch (level.getExternalType()){
                        // Sets the inherited navigation fields and the globally selected level
                        // before handleMenuSelection("9"), so the next screen can read them.
                        // levelNo becomes the next level, for example level 1 gives "2".
                        case "product_light":
                            modName = level.getHeader();
                            parentId = String.format("%s", level.getExternalId());
                            levelNo = String.valueOf(level.getLevelNo() + 1);
                            viewType = level.getNextViewType();
                            BizDataManager.AppSettings.setSelectedLevel(level);
                            handleMenuSelection("9");
                            break;
                        case "service":
                            // Builds arguments for the module 17 meeting screen. The meeting id is
                            // the item's external id, the employee id is its external sub-id, and
                            // the employee name comes from the description.
                            Bundle args = new Bundle();
                            args.putString("Label", level.getHeader());
                            args.putString("Layout", "class");
                            args.putString("ms_view_type", "Class_Set_Meeting");
                            args.putString("modID", "17");
                            args.putString("biz_id", BizDataManager.AppSettings.BizInfo.getBizId());
                            args.putString("biz_num_mod", "0");
                            args.putString("biz_mod_mod_name", "");
                            args.putString("emp_id", String.valueOf(level.getExternalSubId()));
                            args.putString("meet_id", String.valueOf(level.getExternalId()));
                            args.putString("emp_name", level.getDesc());
                            args.putString("meet_name", level.getHeader());
                            args.putString("emp_pic", level.getIcon());
                            args.putString("selected_dates", "");
                            if (getActivity() != null)
                                ((BizBaseActivity) getActivity()).openScreen(args);
                            break;
                    }
                    clickLocked = false;
                break;
        }
    }

    @Override
    public void onItemClick(PTBizLevelData level, int page) {
    }

    @Override
    public void onResult(int process, String results) {
        // Only process 607, the level request started in populateCategories, is handled. Other
        // codes are ignored.
        switch (process) {
            case 607:
                try {
                    JSONObject json = new JSONObject(results);
                    // Parsing and setupViews are skipped once the fragment is detached. setupViews
                    // still runs after a JSON error.
                    if (getActivity() != null) {
                        // On a JSON error levels keeps its earlier value, which is null on the
                        // first load, so setupViews then skips the label and icon block.
                        levels = BizLoader.parseBizLevelsWithHeader(json.getJSONArray("rows"), false);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (getActivity() != null)
                    setupViews();
                break;
        }
    }
}
