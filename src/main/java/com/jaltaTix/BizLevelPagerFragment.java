/*
 * Shows a horizontal pager of levels, with an action button driven by a separate single level,
 * currentLevel. The button's icon and label come from currentLevel, not from the page on screen.
 * Online, one response is split with filter values 46 and 48 into the pager list and the button
 * level, and its extra_data fills fields of the button level. Offline, the same two filters go to
 * a local lookup. Both paths end in setupViews. onClick reads only currentLevel: it opens a
 * product menu, starts a service booking when online, or else passes the level's external id to
 * menu selection.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.DealPagerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizLevelData;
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

public class BizLevelPagerFragment extends BizBaseFragment implements View.OnClickListener, DealPagerAdapter.ItemClickListener, devTools.ResultListener
{
    ViewGroup parentContainer;
    android.support.v4.view.ViewPager pager;
    DealPagerAdapter adapter;
    int selectedPage = 0;
    boolean clicked = false;
    /**
     * The level behind the action button. It must be set before onClick runs, since onClick reads
     * it without a check.
     */
    PTBizLevelData currentLevel;
    ArrayList<PTBizLevelData> levels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.frame_layout114, container, false);
        this.rootView = rootView;
        parentContainer = container;
        this.activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);

        if (checkConnectivity() != 0)
        {
            readArguments();
            populateCategories();
        }
        else
        {
            // A connectivity result of 0 sends the activity back instead of loading.
            if (getActivity() != null) ((BizBaseActivity)getActivity()).handleBack(true);
        }

        return rootView;
    }

    private void populateCategories()
    {
        setHeaderText(AppSettings.getHeaderText());

        if (AppUtils.isNetworkConnected(getContext()))
        {
            if (levels == null)
            {
                String mPostURL = String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0",
                        devTools.AppUtils.getPreference("paptapUrl", getContext()), AppSettings.BizInfo.getBizId());

                // Request code 607 routes the answer to onResult.
                new apiClass(607, this, getContext()).execute(new String[]{mPostURL, AppSettings.BizInfo.getBizId()});
            }
            else setupViews();
        }
        else
        {
            // Both lookups use the inherited modId, levelNo and parentId fields. Only the filter
            // value, 46 or 48, differs.
            levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId, 46);
            // The first entry of the second lookup is taken, so that lookup must return at least
            // one level. No extra data is applied on this path, so bigInfo1 and bigInfo2 are not
            // set here.
            currentLevel = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId, 48).get(0);
            setupViews();
        }
    }

    private void setupViews()
    {
        pager = (android.support.v4.view.ViewPager) rootView.findViewById(R.id.pager);

        // When the activity's layoutType is "1", no listener is added, so the parent may still
        // take over swipes.
        if (!((BizBaseActivity)getActivity()).layoutType.equals("1"))
        {
            pager.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // keep the parent from taking over the pager's swipes
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        // With no page margin and child clipping turned off, page content can draw past its own
        // bounds into neighbouring space.
        pager.setPageMargin(0);

        adapter = new DealPagerAdapter(getActivity(), levels, R.layout.main_layout_114, this);
        adapter.layoutMode = 114;

        pager.setAdapter(adapter);
        pager.setClipChildren(false);

        TextView lblActionButton = (TextView) rootView.findViewById(R.id.actionButtonText);
        RelativeLayout actionButton = (RelativeLayout) rootView.findViewById(R.id.actionButton);
        ImageView imgActionButton = (ImageView) rootView.findViewById(R.id.actionButtonIcon);
        ImageView imgBack = (ImageView) rootView.findViewById(R.id.actionButtonBack);

        actionButton.setOnClickListener(this);
        lblActionButton.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));
        actionButton.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getButtonColor()));

        // The label must come from a level that was actually set.
        if (currentLevel != null) lblActionButton.setText(currentLevel.getDesc());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The outline and elevation apply only from Lollipop on; on older devices the button
            // stays flat.
            actionButton.setOutlineProvider(new RoundRectOutlineProvider(3, 0.5f, 2, 2, 2));
            actionButton.setClipToOutline(true);
            actionButton.setElevation(AppUtils.dpToPx(5));
        }

        // Types other than product and service take their external id as the icon number. For
        // example, an external id of 25 loads mod25.svg.
        if (currentLevel != null)
        {
            int resId = 0;

            switch (currentLevel.getExternalType())
            {
                case "product":
                    resId = 9;
                    break;
                case "service":
                    resId = 17;
                    break;
                default:
                    resId = currentLevel.getExternalId();
                    break;
            }

            imageLoader = new ImageManager(getActivity());

            String svgFolder = AppSettings.ThemeColors.getThemeName();

            // The icon is loaded from the themeUrl preference plus
            // templates/<theme>/mod<resId>.svg and tinted with the theme text colour.
            imageLoader.loadSvgDrawable(String.format("%s/templates/%s/mod%s.svg", devTools.AppUtils.getPreference("themeUrl", activity), svgFolder, resId),
                    String.format("mod%s.svg", resId), imgActionButton, String.format("theme/%s", svgFolder), AppSettings.ThemeColors.getTextColor(), 100, 100, true);

            AppUtils.setTint(imgBack, Color.parseColor(AppSettings.ThemeColors.getTextColor()));
        }

        // Closes the progress shown while loading; the error path in onResult also closes it.
        if (getActivity() != null) ((BizBaseActivity)getActivity()).dismissProgress();
    }

    @Override
    public void onResult(int requestCode, final String result)
    {
        // When the fragment is detached, the parse and setupViews are both skipped.
        if (requestCode == 607)
        {
            try
            {
                JSONObject resp = new JSONObject(result);

                if (getActivity() != null)
                {
                    // Both lists come from the same rows array, read twice with different filter
                    // values.
                    levels = BizLoader.parseBizLevelsFiltered(resp.getJSONArray("rows"), false, 46);
                    ArrayList<PTBizLevelData> buttonLevels = BizLoader.parseBizLevelsFiltered(resp.getJSONArray("rows"), false, 48);
                    // An empty result is raised as a JSONException so it reaches the same catch:
                    // the error is printed, progress is closed and setupViews is skipped.
                    if (buttonLevels.isEmpty()) throw new JSONException("no level of type 48");
                    currentLevel = buttonLevels.get(0);

                    // Any missing extra_data key throws JSONException. In that case the views are
                    // not set up and the progress is closed.
                    JSONObject jsonExtra = resp.getJSONObject("extra_data");
                    // These values feed the service booking in onClick: be_name becomes emp_name,
                    // be_pic becomes emp_pic and bmt_name becomes meet_name.
                    currentLevel.setBigInfo1(jsonExtra.getString("be_name"));
                    currentLevel.setIcon(jsonExtra.getString("be_pic"));
                    currentLevel.setBigInfo2(jsonExtra.getString("bmt_name"));
                }
            }
            catch (JSONException e)
            {
                ThrowableExtension.printStackTrace(e);
                if (getActivity() != null) ((BizBaseActivity)getActivity()).dismissProgress();
                return;
            }

            // Reached only after a successful parse, and only while attached.
            if (getActivity() != null) setupViews();
        }
    }

    /**
     * Left empty, so tapping a page does nothing.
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
            // The switch follows currentLevel alone, whichever page the pager shows.
            switch (currentLevel.getExternalType())
            {
                case "product":
                    {
                        modName = currentLevel.getHeader();
                        parentId = String.format("%s", currentLevel.getExternalId());
                        // The next level number is one more than the current one, so level 2 gives
                        // "3". These inherited fields are set before handleMenuSelection("9")
                        // runs.
                        levelNo = String.valueOf(currentLevel.getLevelNo() + 1);
                        viewType = currentLevel.getNextViewType();

                        AppSettings.setSelectedLevel(currentLevel);
                        handleMenuSelection("9");
                        break;
                    }
                case "service":
                    {
                        // Booking needs a network connection. Without one, a toast shows the
                        // menu_label_230 text with the "error" style.
                        if (AppUtils.isNetworkConnected(getContext()))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("Label", currentLevel.getHeader());
                            bundle.putString("Layout", "class");
                            bundle.putString("ms_view_type", "Class_Set_Meeting");
                            bundle.putString("modID", "17");
                            bundle.putString("biz_id", AppSettings.BizInfo.getBizId());
                            bundle.putString("biz_num_mod", "0");
                            bundle.putString("biz_mod_mod_name", "");
                            bundle.putString("emp_id", String.valueOf(currentLevel.getInt2()));
                            bundle.putString("meet_id", String.valueOf(currentLevel.getExternalId()));
                            bundle.putString("selected_dates", "");
                            bundle.putString("emp_name", currentLevel.getBigInfo1());
                            bundle.putString("meet_name", currentLevel.getBigInfo2());
                            bundle.putString("emp_pic", currentLevel.getIcon());

                            if (getActivity() != null) ((BizBaseActivity)getActivity()).openScreen(bundle);
                        }
                        else
                        {
                            AppUtils.showToastDefault(
                                    activity,
                                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.menu_label_230),
                                    "error"
                            );
                        }

                        break;
                    }
                default:
                    {
                        // Any other type sends its external id as the menu key; an external id of
                        // 25 calls handleMenuSelection("25").
                        handleMenuSelection(String.valueOf(currentLevel.getExternalId()));
                        break;
                    }
            }

            // Cleared once the action button has been handled, whichever branch ran.
            clicked = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
