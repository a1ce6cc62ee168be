/*
 * Shows a vertical, endlessly cycling pager of level cards, marks the card in the centre, and
 * offers one action button that opens either a product menu or a service booking screen.
 * onCreateView leads to populateCategories. That method either starts an asynchronous request
 * whose answer comes back through onResult, or it takes levels from local settings; both paths end
 * in setupViews. The levels field is shared by the page listener, the action button setup and
 * onClick, so it must be set before setupViews runs. Taps on single cards are ignored; only the
 * action button navigates.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.DealPagerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizLevelData;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.BizLoader;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.RoundRectOutlineProvider;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BizLevelCyclePagerFragment extends BizBaseFragment implements View.OnClickListener, DealPagerAdapter.ItemClickListener, devTools.ResultListener
{
    ViewGroup parentContainer;
    VerticalInfiniteCycleViewPager cyclePager;
    DealPagerAdapter adapter;
    int selectedPage = 0;
    boolean clicked = false;
    /**
     * Stays null until the request result or the local lookup fills it; once it is set,
     * populateCategories reuses it instead of asking the server again.
     */
    ArrayList<PTBizLevelData> levels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.frame_layout115, container, false);
        this.rootView = rootView;
        parentContainer = container;
        // The activity is taken from the inflated view's context, so this fragment needs an
        // Activity context.
        this.activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);

        // A result of 0 makes the activity go back through handleBack(true); arguments are not
        // read and nothing is loaded. Any other value goes on to loading.
        if (checkConnectivity() != 0)
        {
            readArguments();
            populateCategories();
        }
        else
        {
            if (getActivity() != null) ((BizBaseActivity)getActivity()).handleBack(true);
        }

        // showSpacer runs on both branches, even when the screen is being left.
        showSpacer();

        return rootView;
    }

    /**
     * Offline, the list comes from stored settings and the views are built at once. Online, the
     * views wait for onResult unless levels is already set.
     */
    private void populateCategories()
    {
        setHeaderText(AppSettings.getHeaderText());

        if (AppUtils.isNetworkConnected(getContext()))
        {
            if (levels == null)
            {
                // The query fixes mod_id 0, level_no 1 and parent 0; only the business id and the
                // base URL taken from preferences vary.
                String mPostURL = String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0",
                        devTools.AppUtils.getPreference("paptapUrl", getContext()), AppSettings.BizInfo.getBizId());

                // Request code 607 is the key that onResult matches; the business id is also
                // passed as the second argument to execute.
                new apiClass(607, this, getContext()).execute(new String[]{mPostURL, AppSettings.BizInfo.getBizId()});
            }
            else setupViews();
        }
        else
        {
            // Uses the inherited modId, levelNo and parentId fields, which must be set before this
            // point.
            levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId);
            setupViews();
        }
    }

    /**
     * The card is found through findViewWithTag, which compares tags with equals. It works only if
     * a page view carries that boxed Integer index as its tag. When no such view exists yet, for
     * example before layout, nothing changes.
     */
    private void highlightCard(int position)
    {
        View selectedView = cyclePager.findViewWithTag(position);

        if (selectedView != null)
        {
            CardView cv = (CardView) selectedView.findViewById(R.id.card_view);
            View markerLeft = selectedView.findViewById(R.id.markerLeft);
            View markerRight = selectedView.findViewById(R.id.markerRight);

            markerLeft.setVisibility(View.VISIBLE);
            markerRight.setVisibility(View.VISIBLE);

            // Markers show on every API level; the rounded outline and raised elevation apply only
            // from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Matches unhighlightCard except for the fourth provider argument (20 here, 0
                // there) and the elevation (20dp here, 2dp there).
                cv.setOutlineProvider(new RoundRectOutlineProvider(2, 0.9f, 0, 20, 0));
                cv.setClipToOutline(true);
                cv.setElevation(AppUtils.dpToPx(20));
            }
        }
    }

    private void unhighlightCard(int position)
    {
        // Negative positions are ignored; positions with no matching view are skipped further
        // down.
        if (position < 0) return;

        View selectedView = cyclePager.findViewWithTag(position);

        if (selectedView != null)
        {
            CardView cv = (CardView) selectedView.findViewById(R.id.card_view);
            View markerLeft = selectedView.findViewById(R.id.markerLeft);
            View markerRight = selectedView.findViewById(R.id.markerRight);

            markerLeft.setVisibility(View.GONE);
            markerRight.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                cv.setOutlineProvider(new RoundRectOutlineProvider(2, 0.9f, 0, 0, 0));
                cv.setClipToOutline(true);
                cv.setElevation(AppUtils.dpToPx(2));
            }
        }
    }

    /**
     * Called from populateCategories or onResult. Each call looks up the pager again, adds fresh
     * listeners and sets a new adapter over the current levels list.
     */
    private void setupViews()
    {
        cyclePager = (VerticalInfiniteCycleViewPager) rootView.findViewById(R.id.pager);

        cyclePager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // keep the parent from taking over the pager's swipes
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the pager, so it still scrolls.
                return false;
            }
        });

        cyclePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int position)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Every index from 0 to size-1 is reset first, so only one card stays marked. With
                // 3 levels, cards 0, 1 and 2 lose their markers, then the card at getRealItem gets
                // them.
                for (int i = 0; i < levels.size(); i++)
                {
                    unhighlightCard(i);
                }

                // getRealItem maps the pager's endless position to an index into levels.
                highlightCard(cyclePager.getRealItem());
            }
        });

        cyclePager.setMinPageScaleOffset(-300);
        cyclePager.setMinPageScale(0.85f);
        cyclePager.setMaxPageScale(0.99f);

        // The adapter gets the same levels list object, so it holds the data that onClick reads by
        // index.
        adapter = new DealPagerAdapter(getActivity(), levels, R.layout.main_layout_115_product, this);
        adapter.layoutMode = 115;

        cyclePager.setAdapter(adapter);

        // The first highlight waits for layout so that the page views, and their tags, exist. The
        // listener removes itself, so it runs only once per setupViews call.
        cyclePager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                highlightCard(cyclePager.getRealItem());

                cyclePager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        TextView lblActionButton = (TextView) rootView.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = (RelativeLayout) rootView.findViewById(R.id.actionButton);
        ImageView imgActionButton = (ImageView) rootView.findViewById(R.id.actionButtonIcon);
        ImageView imgBack = (ImageView) rootView.findViewById(R.id.actionButtonBack);

        actionButton.setOnClickListener(this);
        lblActionButton.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));
        actionButton.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getButtonColor()));

        // The label and icon follow the first level only, not the card in the centre. A type other
        // than "product" or "service" keeps resId 0 and the layout's label. For example, "product"
        // gives the buy_now text and mod9.svg.
        if (levels != null && levels.size() > 0)
        {
            int resId = 0;

            switch (levels.get(0).getExternalType())
            {
                case "product":
                    resId = 9;
                    lblActionButton.setText(getResources().getString(R.string.buy_now));
                    break;
                case "service":
                    resId = 17;
                    lblActionButton.setText(getResources().getString(R.string.menu_label_152));
                    break;
            }

            imageLoader = new ImageManager(getActivity());

            String svgFolder = AppSettings.ThemeColors.getThemeName();

            // With theme name T and resId 9, this loads themeUrl/templates/T/mod9.svg, named
            // mod9.svg under the folder theme/T, tinted with the theme text colour at 100 by 100.
            imageLoader.loadSvgDrawable(String.format("%s/templates/%s/mod%s.svg", devTools.AppUtils.getPreference("themeUrl", activity), svgFolder, resId),
                    String.format("mod%s.svg", resId), imgActionButton, String.format("theme/%s", svgFolder), AppSettings.ThemeColors.getTextColor(), 100, 100, true);

            AppUtils.setTint(imgBack, Color.parseColor(AppSettings.ThemeColors.getTextColor()));
        }

        // Closes the progress shown while loading; the parse error path in onResult closes it as
        // well.
        if (getActivity() != null) ((BizBaseActivity)getActivity()).dismissProgress();
    }

    @Override
    public void onResult(int requestCode, final String result)
    {
        if (requestCode == 607)
        {
            try
            {
                JSONObject resp = new JSONObject(result);

                // The whole "rows" array becomes the pager data. When the fragment is detached,
                // levels is left unchanged and setupViews is skipped.
                if (getActivity() != null) levels = BizLoader.parseBizLevelsWithHeader(resp.getJSONArray("rows"), false);
            }
            catch (JSONException e)
            {
                // On a malformed response, levels is left unchanged and no views are built.
                ThrowableExtension.printStackTrace(e);
                if (getActivity() != null) ((BizBaseActivity)getActivity()).dismissProgress();
                return;
            }

            // Views are built only on success and only while the fragment is still attached.
            if (getActivity() != null) setupViews();
        }
    }

    /**
     * Left empty, so tapping a card does nothing.
     */
    @Override
    public void onItemClick(PTBizLevelData item, int position)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.actionButton)
        {
            // Guards both getRealItem and get against a list that is missing or empty.
            if (levels == null || levels.isEmpty()) return;
            // Acts on the card now in the centre, which can differ from the first level that set
            // the button label.
            PTBizLevelData level = levels.get(cyclePager.getRealItem());

            switch (level.getExternalType())
            {
                case "product":
                    {
                        modName = level.getHeader();
                        parentId = String.format("%s", level.getExternalId());
                        // The next level number is one more than this level's, for example level 1
                        // gives "2". modName, parentId, levelNo and viewType are inherited fields
                        // that handleMenuSelection("9") can then read.
                        levelNo = String.valueOf(level.getLevelNo() + 1);
                        viewType = level.getNextViewType();

                        AppSettings.setSelectedLevel(level);
                        handleMenuSelection("9");
                        break;
                    }
                case "service":
                    {
                        // Service booking takes the employee id from getInt2, the meeting id from
                        // the external id, the employee name from getDesc and the meeting name
                        // from getHeader.
                        Bundle bundle = new Bundle();
                        bundle.putString("Label", level.getHeader());
                        bundle.putString("Layout", "class");
                        bundle.putString("ms_view_type", "Class_Set_Meeting");
                        bundle.putString("modID", "17");
                        bundle.putString("biz_id", AppSettings.BizInfo.getBizId());
                        bundle.putString("biz_num_mod", "0");
                        bundle.putString("biz_mod_mod_name", "");
                        bundle.putString("emp_id", String.valueOf(level.getInt2()));
                        bundle.putString("meet_id", String.valueOf(level.getExternalId()));
                        bundle.putString("emp_name", level.getDesc());
                        bundle.putString("meet_name", level.getHeader());
                        bundle.putString("emp_pic", level.getIcon());
                        bundle.putString("selected_dates", "");

                        if (getActivity() != null) ((BizBaseActivity)getActivity()).openScreen(bundle);
                        break;
                    }
            }

            // Reset after either branch; other types fall through with no action.
            clicked = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
