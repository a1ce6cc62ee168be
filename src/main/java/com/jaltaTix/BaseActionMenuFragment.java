/*
 * An abstract support Fragment that fills a menu panel inside its root view with one row per entry
 * from AppSettings.getMenuActions(). The side and rebuilt variants also add rows for function
 * items from AppSettings.getFunctionItems. Four builders (buildActionMenu, buildSideMenu,
 * buildCloseMenu, rebuildMenu) each clear actionsContainer, inflate themed rows with tinted SVG
 * icons and attach click listeners. The listeners switch on the record's target, call one of the
 * open* methods, then call refreshLayoutByType so the host activity reacts according to its
 * layoutType. The public fields inflater, activity and rootView must be assigned before any
 * builder runs. Clicks leave state in modName, viewType, lastClickedView and the fu* fields, which
 * btn_menu_click and handleFuItem read later.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.dataManagement.PTAuditRecord;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.global.BizMenuActions;
import com.admin.elements.LoyaltyUtil;
import com.paptap.pt318311.R;

import devTools.AppUtil;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every method casts getActivity() to BizBaseActivity, and some cast it to Layout2, Layout3
 * or Layout4, so the fragment only works inside one of those activities.
 */
public abstract class BaseActionMenuFragment extends Fragment
{
    /**
     * Used to inflate every row with a null parent, so each row's layout params come from addView
     * or are set explicitly afterwards.
     */
    public LayoutInflater inflater;
    /**
     * Replaced by each builder; the highlight methods reuse whichever instance the last builder
     * created, so a builder must run before any highlight call.
     */
    public ImageManager imageLoader;
    /**
     * Serves as the Context for preferences, network checks, image loading and every
     * BizMenuActions created here.
     */
    public Activity activity;
    /**
     * Must contain menuLayoutInner, actionsContainer and actionsVerticalScroll; the side and close
     * builders also look up their header views and close icon here.
     */
    public View rootView;
    /**
     * Starts true and is only ever set to false in this class, so at most one shake check runs for
     * the fragment's lifetime.
     */
    private boolean firstLayoutPending = true;

    final int primaryLevel=1;final int secondaryLevel = primaryLevel;
    private int menuLevel;


    /**
     * Overwritten for each qualifying row, so after a build it points to the badge of the last
     * such row only.
     */
    public TextView notificationBadge;

    /*Information related to the current module*/
    private String modName;
    private String viewType;
    /**
     * Keyed by the decimal string of the item position ("0", "1", ...), matching the lookups in
     * the build loops and in handleFuItem. It stays null until buildSideMenu or rebuildMenu runs.
     */
    HashMap<String, Object> fuItems;

    /**
     * Both pack menu fields are replaced on each buildActionMenu call and are not read elsewhere
     * in this class.
     */
    private ListView packMenuList;
    private ViewGroup packMenuContainer;

    public boolean menuOpen=false;

    /**
     * Touches the badge only for records whose reason is "31" while the device is online. It never
     * hides the badge, so with zero unread items it keeps whatever visibility the row layout
     * declares.
     */
    public void updateNotificationBadge(PTAuditRecord item,View itemlayout)
    {
        // getReason() must not return null, because equals is called on it directly.
        if(item.getReason().equals("31"))
        {
            if(AppUtil.isNetworkConnected((Context)activity)) {

                // The count comes from LoyaltyUtil and is the same for every qualifying row, not
                // per record.
                int unreadCount = LoyaltyUtil.totalBadges();

                notificationBadge = (TextView) itemlayout.findViewById(R.id.notificationTextList);

                /*If there are any unread items, display a notification bubble*/
                if(unreadCount>0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the int into text; passing the raw int to
                    // setText would treat it as a resource id. For example, a count of 3 shows
                    // "3".
                    notificationBadge.setText(""+unreadCount);
                }
            }
        }
    }

    /*This method is reponsible for creating the action menu elements*/
    public void buildActionMenu(final int clickedIndex)
    {
        /*Instantiate and declare the image loader*/
        imageLoader = new ImageManager(activity);

        // Color.parseColor throws IllegalArgumentException for a theme color string it cannot
        // parse, and nothing here catches it.
        LinearLayout menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLayoutInner);

        menuLayout.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getBackgroundColor()));

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        // Clearing first lets the menu be rebuilt without piling up rows. It also makes each
        // child's position equal to its action's index, which the highlight methods rely on
        // through getChildAt.
        mainLayout.removeAllViews();

        /* Retrieve the list of main actions */
        final ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        int actionsSize = actions.size();

        // One row per action, in list order; an empty list leaves the container empty but still
        // creates the pack menu below.
        for (int i1 = 0; i1 < actionsSize; i1++)
        {

            String textColor = AppSettings.ThemeColors.getTextColor();

            // Only the row at clickedIndex gets the selected color, so any out-of-range value such
            // as -1 leaves every row in the normal color.
            if (i1 == clickedIndex)
            {
                textColor = AppSettings.ThemeColors.getSelectedColor();
            }

            // Copied into a final local so the same color drives both the label and the icon tint.
            final String itemColor = textColor;

            // Each row is inflated from action_layout1 with no parent; its width and weight are
            // applied at 212.
            View itemlayout = inflater.inflate(R.layout.action_layout1, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            textView.setTextColor(Color.parseColor(itemColor));

            final PTAuditRecord action = actions.get(i1);

            // Rows with target "1" push their reason and index into the activity. When several
            // rows qualify, the last one in list order wins: targets "1" at positions 0 and 3
            // leave pendingMenuIndex at 3.
            if(action.getTarget().equals("1"))
            {
                ( (BizBaseActivity)getActivity()).lastModId = action.getReason();
                ( (BizBaseActivity)getActivity()).pendingMenuIndex = i1;
            }

            // Must run after the row is inflated, because it looks up notificationTextList inside
            // itemlayout.
            updateNotificationBadge(action,itemlayout);


            textView.setText(action.getKind());

            /*Start loading the item icon image*/
            String svgName = action.getSource();
            // The icon URL joins the themeUrl preference, the theme name and the record's source
            // file. For example, themeUrl "T", theme "blue" and source "home.svg" give
            // "T/templates/blue/home.svg".
            String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
            // Icons are cached per theme, so switching themes uses a separate cache folder.
            String cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());
            // The SVG is tinted with the row's color and sized 27 by 27.
            imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, itemColor, 27, 27);

            // The tag holds the loop index as a boxed Integer; the listener unboxes it with (int)
            // to find the record again.
            itemlayout.setTag(i1);

            itemlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saved first, so handleFuItem and any action opened afterwards can use the
                    // clicked view as an anchor.
                    lastClickedView = v;
                    try
                    {
                        // item, found through the tag, and action, captured from the loop, are the
                        // same element of the same list, so the switch and the open* calls agree.
                        PTAuditRecord item = actions.get((int) v.getTag());

                        ((BizBaseActivity)getActivity()).lastMenuIndex = (int) v.getTag();

                        // btn_menu_click sends this label as biz_mod_mod_name, so it must be set
                        // before openModules or openActions runs.
                        modName = item.getKind();

                        // A target not listed below matches no case, and the click only triggers
                        // refreshLayoutByType.
                        switch (action.getTarget())
                        {
                            case "-1":

                                openHomeScreen();
                                break;

                            case "0":

                                openModules();
                                break;

                            case "1":

                                // For reason "7" in demo mode, a snackbar is shown and the break
                                // leaves the switch without opening anything; refreshLayoutByType
                                // still runs afterwards.
                                if(action.getReason().equals("7"))
                                {
                                    if(AppSettings.isDemoMode())
                                    {
                                        AppUtil.showSnackbar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                                        break;
                                    }
                                }

                                // openModuleItem repeats the demo check on the module id, so the
                                // module is blocked even when reached from other callers.
                                openModuleItem(item);
                                break;

                            case "2":

                                openFunction(item);
                                break;

                            case "3":

                                openActionModule(item);
                                break;

                            case "4":

                                openActions();
                                break;

                        }

                        // Runs after every handled click, including the demo-blocked case, so the
                        // host layout reacts even when nothing opened.
                        refreshLayoutByType();

                    }
                    catch (Exception ex)
                    {
                        // Any exception from dispatch, including a ClassCastException from the
                        // activity casts, is printed and the click is dropped.
                        ex.printStackTrace();

                    }
                }
            });

            // Added before layout params are set; the params set next replace the ones addView
            // assigned.
            mainLayout.addView(itemlayout);

            // With width 0 and equal weights, the rows share the container width evenly: four rows
            // each get a quarter, whatever the 0.2 value.
            itemlayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
        }

        /*Handle the pack menu*/
        ViewGroup container = ( (BizBaseActivity)getActivity()).getContainerMain();
        // Each call replaces the previous pack menu in the activity container with a new one. It starts
        // invisible, so it takes part in layout without being drawn.
        if (packMenuContainer != null && packMenuContainer.getParent() != null)
        {
            ((ViewGroup) packMenuContainer.getParent()).removeView(packMenuContainer);
        }
        // Inflating with container as parent but attachToRoot false gives the view the right
        // layout params without attaching it; the explicit addView at 227 does that.
        packMenuContainer = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.pack_menu, container, false);
        packMenuContainer.setVisibility(View.INVISIBLE);
        // The list view is only looked up here; no adapter is set in this class.
        packMenuList = (ListView)packMenuContainer.findViewById(R.id.pack_menu_list);

        // Added last, so the pack menu sits above the container's earlier children in drawing
        // order.
        container.addView(packMenuContainer);

    }

    /**
     * Restores currentIndex to the text color and gives clickedIndex the selected color, updating
     * both the label and the icon tint. It depends on child position equalling action index, which
     * holds for buildActionMenu and buildCloseMenu. Any exception, such as a null child from
     * getChildAt, is printed and ignored.
     */
    public void highlightSelectedItems(int currentIndex, int clickedIndex)
    {
        /*Reset the current item to the normal color and highlight the clicked one*/

        final ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        PTAuditRecord action;
        View itemlayout;
        ImageView imageView;
        TextView textView;
        String svgName;

        try
        {
            // Out-of-range indices, including the -1 used for no previous selection, skip this
            // step instead of throwing.
            if(currentIndex<actions.size() && currentIndex>-1)
            {

                action = actions.get(currentIndex);

                // getChildAt returns null when the position has no child, which leads to the
                // NullPointerException caught below.
                itemlayout = mainLayout.getChildAt(currentIndex);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();
                // Passes an empty URL subpath together with the theme cache path, unlike the
                // builders, which pass the full theme URL.
                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getTextColor(), 27, 27);
            }

            // Checked separately, so a valid clicked index is highlighted even when the current
            // index was out of range.
            if(clickedIndex<actions.size() && clickedIndex>-1)
            {

                action = actions.get(clickedIndex);

                itemlayout = mainLayout.getChildAt(clickedIndex);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getSelectedColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();

                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getSelectedColor(), 27, 27);

            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /* Menu actions */

    public void openModules()
    {
        // btn_menu_click reads viewType as ms_view_type, so this must be assigned before that
        // call.
        viewType = "Modules";
        btn_menu_click();

    }

    /* Opens the home screen */
    public void openHomeScreen()
    {
        // Opening a PTBizModData with id "0" and an empty name and picture is how this class asks
        // for the home screen.
        PTBizModData item = new PTBizModData();
        item.setBizModId("0");
        item.setBizModName("");
        item.setBizModPic("");

        // A new BizMenuActions is created for each call, with this fragment passed alongside the
        // activity.
        BizMenuActions menuActions = new BizMenuActions(activity,this);
        menuActions.openModule(item, "0");
    }

    public void openModuleItem(PTAuditRecord item)
    {
        // The record's reason is used as the module id for lookup.
        PTBizModData modItem = AppSettings.getModuleById(item.getReason());

        // For module id "7" in demo mode, the snackbar replaces navigation and the method returns
        // without opening anything.
        if(modItem.getBizModId().equals("7"))
        {
            if(AppSettings.isDemoMode())
            {
                AppUtil.showSnackbar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                return;
            }
        }

        BizMenuActions menuActions = new BizMenuActions(activity,this);
        menuActions.openModule(modItem, "0");

    }

    public void openFunction(PTAuditRecord menuItem)
    {
        BizMenuActions menuActions = new BizMenuActions(activity,this);

        // An owner of "openModule" opens the module named by the reason; any other owner string is
        // passed to dispatchAction as an action name.
        if(menuItem.getOwner().equals("openModule"))
        {
            PTBizModData modItem = AppSettings.getModuleById(menuItem.getReason());
            menuActions.openModule(modItem, "0");
        }
        else
        {
            try
            {
                // Failures inside dispatchAction are printed so that one bad action does not break
                // the click handler.
                menuActions.dispatchAction(menuItem.getOwner());

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void openActionModule(PTAuditRecord item)
    {
        // Opens the module named by the reason in the same way as openModuleItem, but without the
        // demo-mode check.
        PTBizModData modItem = AppSettings.getModuleById(item.getReason());

       BizMenuActions menuActions = new BizMenuActions(activity,this);
       menuActions.openModule(modItem, "0");
    }

    /* Get list of actions in module */
    public void openActions()
    {
        // Same route as openModules, differing only in the view type sent to the opened screen.
        viewType = "Actions";
        btn_menu_click();
    }

    public void btn_menu_click()
    {
        // Every extra except biz_id, biz_mod_mod_name and ms_view_type is a fixed value; those
        // three come from AppSettings and the fields last set by a click.
        Bundle bundle = new Bundle();

        bundle.putString("biz_id", AppSettings.BizInfo.getBizId());
        bundle.putString("biz_num_mod", "0");
        bundle.putString("modID", "-1");
        // modName is null until a row has been clicked, so calling this directly sends a null
        // name.
        bundle.putString("biz_mod_mod_name", modName);
        bundle.putString("ms_level_no", "0");
        bundle.putString("md_parent", "0");
        bundle.putString("ms_view_type", viewType);
        bundle.putString("fromMenu", "0");

        // The module id "-1" here matches the modID "-1" placed in the bundle.
        PTBizModData item = new PTBizModData();
        item.setBizModId("-1");
        item.setBizModName("");
        item.setBizModPic("");

        final BizMenuActions menuActions = new BizMenuActions(activity,this);
        // Opens the screen with slide-in and slide-out top animations instead of openModule's
        // default path.
        menuActions.openModuleScreen(item, "0", bundle, R.anim.slide_in_top_animation, R.anim.slide_out_top_animation);
    }

    /*Handles a click on one of the function items of the menu*/
    public void handleFuItem(final int fuIndex)
    {
        // This lookup runs before the try block, so a null fuItems, before any side or rebuilt
        // menu exists, throws out of the method. A missing key yields null and fails inside the
        // try instead.
        JSONObject fuItem = (JSONObject)fuItems.get(String.valueOf(fuIndex));

        try
        {

            // getString throws JSONException for a missing key. The fields below are assigned one
            // by one, so an error part-way leaves some of them holding the new item's values and
            // others the previous one's.
            final String fuID = fuItem.getString("fu_id").trim();

            final String fuSelector = fuItem.getString("fuselector").trim();

            /*Read the item's values, so they can be passed to the menu actions*/
            fuLabel = fuItem.getString("fu_label").trim();
            // The stored values stay in the fields after this call and are read only by the
            // dispatch branch below.
            fuInfo = fuItem.getString("fu_info").trim();
            fuBool1 = fuItem.getString("fu_bool1").trim();
            fuBool2 = fuItem.getString("fu_bool2").trim();
            fuBool3 = fuItem.getString("fu_bool3").trim();
            fuBool4 = fuItem.getString("fu_bool4").trim();
            // Refresh happens before the item is dispatched, unlike the action listeners, which
            // refresh after dispatch.
            refreshLayoutByType();

            // fu_id "11" opens module id "32" with structure included. fu_info must be an integer
            // string; otherwise parseInt throws NumberFormatException, which the outer catch
            // prints.
            if(fuID.equals("11"))
            {
                PTBizModData item = new PTBizModData();

                item.setIncludesStructure(true);
                item.setBizModId("32");
                item.setBizModName(fuItem.getString("fu_label"));
                // fu_info becomes the row id and fuselector becomes the module's view type.
                item.setRowId(Integer.parseInt(fuItem.getString("fu_info")));
                item.setViewType(fuItem.getString("fuselector"));

                BizMenuActions menuActions = new BizMenuActions(activity,this);
                menuActions.openModule(item, "0");

            }
            else if(fuID.equals("9") || fuID.equals("10"))
            {
                // fu_id "9" or "10" opens module id "35", using fu_info as both the row id and the
                // instance id.
                PTBizModData item = new PTBizModData();

                item.setIncludesStructure(true);
                item.setBizModId("35");
                item.setBizModName(fuItem.getString("fu_label"));
                item.setRowId(Integer.parseInt(fuItem.getString("fu_info")));
                item.setViewType(fuItem.getString("fuselector"));
                // A non-numeric fu_info fails here as well as at the row id, and the module is not
                // opened.
                item.setBizModInstanceId(Integer.parseInt(fuItem.getString("fu_info")));

                BizMenuActions menuActions = new BizMenuActions(activity,this);
                menuActions.openModule(item, "0");
            }
            else
            {
                // Every other fu_id is dispatched by its selector, with the stored fields passed
                // as context through the setters.
                BizMenuActions menuActions = new BizMenuActions(activity,this);
                // lastClickedView is set by the click listener just before handleFuItem, so the
                // anchor is the tapped row.
                menuActions.setAnchorView(lastClickedView);
                menuActions.setModuleName(fuLabel);
                menuActions.setSubtitle(fuBool1);
                menuActions.setActionLabel(fuBool2);
                menuActions.setLayoutName(fuBool3);
                // fuBool4 goes in as the row id as a plain string, unlike the integer parsing used
                // in the branches above.
                menuActions.setRowId(fuBool4);

                menuActions.setContextName(fuValue);
                menuActions.setShareMessage(fuInfo);

                // The selector string chooses which action BizMenuActions runs; its effect depends
                // on code in BizMenuActions.
                menuActions.dispatchAction(fuSelector);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /*Values of the last clicked function item, passed to the menu actions*/
    private String fuBool1;
    /**
     * These fields hold values from the most recent handleFuItem call and are read only in its
     * dispatch branch.
     */
    private String fuBool2;
    private String fuBool3;
    private String fuBool4;
    private String fuLabel;
    private String fuInfo;
    private String fuValue="";
    /**
     * Written by every row listener in all four builders before they dispatch.
     */
    private View lastClickedView;

    private boolean isBusy = false;
    private int counter=0;

    /*UI method for building the side menu inside the app*/
    public void buildSideMenu(int clickedIndex)
    {
        /* Instantiate and declare the image loader */
        imageLoader = new ImageManager(activity);

        // The side menu shares menuLayoutInner and actionsContainer with the other builders, so
        // only one style can show in a root view at a time.
        LinearLayout menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLayoutInner);

        menuLayout.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getBackgroundColor()));

        RelativeLayout sideMenuHeaderWrapper = (RelativeLayout) rootView.findViewById(R.id.sideMenuHeaderWrapper);
        // The header swaps the theme colors: the wrapper takes the selected color and the app name
        // takes the background color.
        sideMenuHeaderWrapper.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getSelectedColor()));

        /* Instantiate the sidemenu icon and attempt to load the image */
        ImageView sideMenuIcon =  (ImageView) rootView.findViewById(R.id.sideMenuIcon);

        TextView sideMenuAppName = (TextView) rootView.findViewById(R.id.sideMenuAppName);
        // The app name text uses the background color so that it appears on the selected-color
        // header.
        sideMenuAppName.setTextColor(Color.parseColor(AppSettings.ThemeColors.getBackgroundColor()));
        sideMenuAppName.setText(AppSettings.BizInfo.getBizName());

        /* Load the side menu icon */
        String secureUrl = String.format("%s/icon/%s", AppUtil.getPreference("paptapUrl", activity), AppSettings.BizInfo.getIconName());
        String unsecureUrl = AppSettings.BizInfo.getIconName();
        // Which of the two URLs is used is decided inside AppUtil.chooseUrl.
        String iconUrl = AppUtil.chooseUrl(secureUrl, unsecureUrl);
        // The icon is cached under bizImages/<bizId> and sized 70 by 70.
        imageLoader.displayImageDefault(iconUrl, activity, sideMenuIcon, String.format("bizImages/%s", AppSettings.BizInfo.getBizId()), 70, 70);

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        // Clearing removes both action rows and function rows from any earlier build.
        mainLayout.removeAllViews();

        // Not declared final, but it is never reassigned, so the anonymous listeners below can
        // still capture it.
        ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        int actionsSize = actions.size();

        for (int i = 0; i < actionsSize; i++)
        {
            // The side menu uses action_layout3 for action rows.
            View itemlayout = inflater.inflate(R.layout.action_layout3, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            String textColor = AppSettings.ThemeColors.getTextColor();

            if (i == clickedIndex)
            {
                textColor = AppSettings.ThemeColors.getSelectedColor();
            }

            final String itemColor = textColor;

            textView.setTextColor(Color.parseColor(itemColor));

            // Fetched after the color is chosen; the color depends only on the index, not on the
            // record.
            final PTAuditRecord action = actions.get(i);

            // Like the other builders, the last target-"1" record in the list sets lastModId and
            // pendingMenuIndex.
            if(action.getTarget().equals("1"))
            {
                ( (BizBaseActivity)getActivity()).lastModId = action.getReason();
                ( (BizBaseActivity)getActivity()).pendingMenuIndex = i;
            }

            textView.setText(action.getKind());

            updateNotificationBadge(action,itemlayout);

            /* Attempt to load SVG icon*/
            String svgName = action.getSource();
            String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
            String cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());

            imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, itemColor, 27, 27);

            // Stores the action index; it still matches the action list even though some rows are
            // not added to the container.
            itemlayout.setTag(i);

            itemlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    lastClickedView = v;
                    try
                    {
                        // The listener does the same as in buildActionMenu and also updates
                        // lastMenuIndex.
                        PTAuditRecord item = actions.get((int) v.getTag());

                        ((BizBaseActivity)getActivity()).lastMenuIndex = (int) v.getTag();

                        modName = item.getKind();

                        switch (action.getTarget())
                        {
                            case "-1":
                                openHomeScreen();
                                break;

                            case "0":
                                openModules();
                                break;

                            case "1":

                                if(action.getReason().equals("7"))
                                {
                                    if(AppSettings.isDemoMode())
                                    {
                                        AppUtil.showSnackbar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                                        break;
                                    }
                                }

                                openModuleItem(item);
                                break;

                            case "2":

                                openFunction(item);
                                break;

                            case "3":

                                openActionModule(item);
                                break;

                            case "4":

                                openActions();
                                break;

                        }

                        refreshLayoutByType();

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                    }
                }
            });

            /*
            *
            * If this value is target 4, unlike the rest of the items this should be listed as a section to describe the next item
            *
            * */
            if(action.getTarget().equals("4") || action.getStamp().equals("function"))
            {
                // Target "4" rows are shown only as a section header, and rows with stamp
                // "function" that are not target "4" are not shown at all. In both cases the built
                // row is discarded, so child positions in actionsContainer stop matching action
                // indices.
                if(action.getTarget().equals("4"))
                {
                    // The section header has its own layout and no click listener.
                    View itemlayoutSec = inflater.inflate(R.layout.action_layout4_section, null);

                    TextView textVieww = (TextView) itemlayoutSec.findViewById(R.id.actionText);

                    textVieww.setTextColor(Color.parseColor(itemColor));

                    // The header text is the label followed by a colon, so a kind of "Shop" shows
                    // "Shop:".
                    textVieww.setText(String.format("%s:", action.getKind()));

                    mainLayout.addView(itemlayoutSec);
                }
            }
            else
            {
                // Only ordinary actions reach the container as clickable rows.
                mainLayout.addView(itemlayout);
            }


        }

        /*Stores the list of static items to be displayed in the side bar */
        ArrayList<String> fuFilter = new ArrayList<>();
        // The function items are requested with a filter list holding the single value "3".
        fuFilter.add("3");

        // Replaces the map that handleFuItem reads, so function rows always refer to the latest
        // fetch.
        fuItems = AppSettings.getFunctionItems(fuFilter,activity);

        int fuItemsSize = fuItems.size();

        // The keys must run from "0" to size minus one, because each pass looks up
        // String.valueOf(i).
        for (int i = 0; i < fuItemsSize; i++)
        {
            View itemlayout = inflater.inflate(R.layout.action_layout4, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            String textColor = AppSettings.ThemeColors.getTextColor();

            // Function rows always use the plain text color; clickedIndex does not apply to them.
            final String itemColor = textColor;

            textView.setTextColor(Color.parseColor(itemColor));

            // The key matches the index stored in the tag below, which handleFuItem uses for its
            // own lookup.
            JSONObject fuItem =  (JSONObject)fuItems.get(String.valueOf(i));

            try
            {
                textView.setText(fuItem.getString("fu_label"));

                /* Attempt to load SVG icon */

                String svgName = String.format("%s.svg", fuItem.getString("fu_id"));

                // The icon file is named after fu_id, so fu_id "12" loads "12.svg" from the theme
                // templates.
                String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
                String cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());

                imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, itemColor, 27, 27);

                // This tag is the fuItems key, not an action index.
                itemlayout.setTag(i);

                itemlayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        lastClickedView = v;
                        // Tapping a function row dispatches it by fuItems key instead of going
                        // through the action target switch.
                        handleFuItem((int)v.getTag());

                    }
                });

                // Reached only when both JSON reads succeed, so an item with no fu_label or fu_id
                // is left out of the menu.
                mainLayout.addView(itemlayout);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

       // Declared final so the layout listener can reach it after this method returns.
       final ScrollView verticalScroll = (ScrollView) rootView.findViewById(R.id.actionsVerticalScroll);
        // On the first layout pass, shake the actions if they do not fit in the scroll view
        verticalScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag is a field shared by buildSideMenu, buildCloseMenu and rebuildMenu, and
                // each listener removes itself after its first call. The shake check therefore runs on the first
                // global layout of the fragment only, and later rebuilds never shake again.
                verticalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Only the first listener to fire while the flag is true measures and possibly
                // shakes.
                if(firstLayoutPending) {
                    LinearLayout horizontalScroll = (LinearLayout) rootView.findViewById(R.id.actionsContainer);
                    int horizontalScrollWidth = horizontalScroll.getWidth();
                    int verticalScrollAvailableWidth = verticalScroll.getWidth();
                    // The actions overflow when the scroll view's width is smaller than the
                    // content width plus horizontal padding. For example, a 360-pixel scroll view
                    // with 8-pixel padding on each side and a 400-pixel container gives 360 < 416,
                    // so the shake plays.
                    boolean areButtonsNotVisibleAtStart = (verticalScrollAvailableWidth < horizontalScrollWidth
                            + verticalScroll.getPaddingLeft()
                            + verticalScroll.getPaddingRight());

                    if(areButtonsNotVisibleAtStart) {
                        // The shake animation is applied to actionsContainer, not to the scroll
                        // view.
                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        horizontalScroll.startAnimation(shakeAnim);
                    }
                    // Cleared whether or not the shake played, so a menu that fit the first time
                    // never shakes on later builds.
                    firstLayoutPending = false;
                }
            }
        });

    }

    /**
     * Builds the action rows with action_layout2 beside a close icon that calls onEmpty on a
     * Layout2 host. Unlike the side menu, it adds every action and no function items, so child
     * positions match action indices.
     */
    public void buildCloseMenu(int clickedIndex)
    {
        imageLoader = new ImageManager(activity);
        // The theme name is held in color and used as the path segment for the close icon.
        String color = AppSettings.ThemeColors.getThemeName();

        /* SVG icons load from server */

        LinearLayout menuLayout = (LinearLayout) rootView.findViewById(R.id.menuLayoutInner);
        menuLayout.setBackgroundColor(Color.parseColor(AppSettings.ThemeColors.getBackgroundColor()));

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        // The close icon sits outside actionsContainer, so clearing the container later leaves it
        // in place.
        ImageView closeMenuIcon = (ImageView) rootView.findViewById(R.id.closeImage);

        String svgName = "close.svg";
        String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), color, svgName);
        String cacheSubPath = String.format("theme/%s", color);
        // The close icon is always tinted with the plain text color.
        imageLoader.loadSvg(urlSubPath, svgName, closeMenuIcon, cacheSubPath, AppSettings.ThemeColors.getTextColor(), 27, 27);

        closeMenuIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // On a host that is not a Layout2, the cast throws ClassCastException, which is
               // printed and the tap does nothing.
               try
               {
                   ( (Layout2)getActivity()).onEmpty();

               }
               catch (Exception ex)
               {
                   ex.printStackTrace();
               }
            }
        });

        // Cleared after the close icon is set up; only the action rows are rebuilt.
        mainLayout.removeAllViews();

        final ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        int actionsSize = actions.size();

        for (int i = 0; i < actionsSize; i++)
        {
            // The close menu uses action_layout2 for its rows.
            View itemlayout = inflater.inflate(R.layout.action_layout2, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            String textColor = AppSettings.ThemeColors.getTextColor();

            if (i == clickedIndex)
            {
                textColor = AppSettings.ThemeColors.getSelectedColor();
            }

            final String itemColor = textColor;

            textView.setTextColor(Color.parseColor(itemColor));

            final PTAuditRecord action = actions.get(i);

            if(action.getTarget().equals("1"))
            {
                ( (BizBaseActivity)getActivity()).lastModId = action.getReason();
                ( (BizBaseActivity)getActivity()).pendingMenuIndex = i;
            }

            textView.setText(action.getKind());

            /* Attempt to load SVG icon */
            svgName = action.getSource();
            urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
            cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());
            imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, itemColor, 27, 27);

            // The badge is checked after the icon load here; the order has no effect because each
            // works on separate views.
            updateNotificationBadge(action,itemlayout);

            itemlayout.setTag(i);

            itemlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    lastClickedView = v;
                    try
                    {
                        PTAuditRecord item = actions.get((int) v.getTag());

                        ( (BizBaseActivity)getActivity()).lastMenuIndex = (int) v.getTag();

                        modName = item.getKind();

                        switch (action.getTarget())
                        {
                            case "-1":

                                openHomeScreen();
                                break;

                            case "0":

                                openModules();
                                break;

                            case "1":

                                if(action.getReason().equals("7"))
                                {
                                    if(AppSettings.isDemoMode())
                                    {
                                        AppUtil.showSnackbar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                                        break;
                                    }
                                }

                                openModuleItem(item);
                                break;

                            case "2":

                                openFunction(item);
                                break;

                            case "3":

                                openActionModule(item);
                                break;

                            case "4":

                                openActions();
                                break;

                        }

                        refreshLayoutByType();

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                    }
                }
            });

            // Every action is added in order, so highlight methods can address rows by action
            // index.
            mainLayout.addView(itemlayout);
        }

        // Shares firstLayoutPending with the other builders, so if an earlier build already ran
        // the check, this listener just removes itself.
        final ScrollView verticalScroll = (ScrollView) rootView.findViewById(R.id.actionsVerticalScroll);
        // On the first layout pass, shake the actions if they do not fit in the scroll view
        verticalScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so later layout passes do not run this check
                // again.
                verticalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Uses the same overflow test as buildSideMenu.
                if(firstLayoutPending) {
                    LinearLayout horizontalScroll = (LinearLayout) rootView.findViewById(R.id.actionsContainer);
                    int horizontalScrollWidth = horizontalScroll.getWidth();
                    int verticalScrollAvailableWidth = verticalScroll.getWidth();
                    boolean areButtonsNotVisibleAtStart = (verticalScrollAvailableWidth < horizontalScrollWidth
                            + verticalScroll.getPaddingLeft()
                            + verticalScroll.getPaddingRight());

                    if(areButtonsNotVisibleAtStart) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        horizontalScroll.startAnimation(shakeAnim);
                    }
                    firstLayoutPending = false;
                }
            }
        });

    }

    /**
     * Uses the same per-index reset-and-highlight steps as highlightSelectedItems, with the same
     * bounds checks and the same reliance on child position matching action index.
     */
    public void highlightItemsAfterSwitch(int i, int j)
    {
        /*Reset item i to the normal color and highlight item j*/

        ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        PTAuditRecord action;
        View itemlayout;
        ImageView imageView;
        TextView textView;
        String svgName;

        try
        {
            // The bounds check lets -1 or any stale index through without highlighting anything.
            if(i<actions.size() && i>-1)
            {
                action = actions.get(i);

                // A null child here ends in the exception printed by the catch below.
                itemlayout = mainLayout.getChildAt(i);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();
                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getTextColor(), 27, 27);
            }

            if(j<actions.size() && j>-1)
            {
                action = actions.get(j);

                itemlayout = mainLayout.getChildAt(j);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getSelectedColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();

                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getSelectedColor(), 27, 27);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Same steps as highlightItemsAfterSwitch, applied to rows after a reload.
     */
    public void highlightItemsAfterReload(int i, int j)
    {
        /*Reset item i to the normal color and highlight item j*/

        ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        PTAuditRecord action;
        View itemlayout;
        ImageView imageView;
        TextView textView;
        String svgName;

        try
        {
            // Each index is range-checked separately, so one invalid index does not stop the other
            // from updating.
            if(i<actions.size() && i>-1)
            {
                action = actions.get(i);

                itemlayout = mainLayout.getChildAt(i);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();
                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getTextColor(), 27, 27);
            }

            if(j<actions.size() && j>-1)
            {
                action = actions.get(j);

                itemlayout = mainLayout.getChildAt(j);

                textView = (TextView) itemlayout.findViewById(R.id.actionText);
                textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getSelectedColor()));

                imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

                svgName = action.getSource();

                imageLoader.loadSvg("", svgName, imageView, String.format("theme/%s", AppSettings.ThemeColors.getThemeName()), AppSettings.ThemeColors.getSelectedColor(), 27, 27);
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts at -1, so the first setSelectedItem call has no earlier row to reset;
     * highlightSelectedItems skips the out-of-range value.
     */
    private int selectedPosition=-1;

    /**
     * Highlights the row at position and resets the row selected before it.
     */
    public void setSelectedItem(int position)
    {
        // For example, setSelectedItem(2) then setSelectedItem(4) resets row 2 to the text color
        // and highlights row 4, leaving selectedPosition at 4.
        highlightSelectedItems(selectedPosition, position);
        selectedPosition = position;
    }

    /**
     * Rebuilds the same rows as buildSideMenu without touching the header or background. Every row
     * takes the plain text color, and target-"1" rows do not update lastModId or pendingMenuIndex
     * here.
     */
    public void rebuildMenu()
    {
        imageLoader = new ImageManager(activity);

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.actionsContainer);

        mainLayout.removeAllViews();

        /* Retrieve the list of main actions */
        final ArrayList<PTAuditRecord> actions = AppSettings.getMenuActions();

        int actionsSize = actions.size();

        for (int i1 = 0; i1 < actionsSize; i1++)
        {
            // Action rows and function rows share action_layout4 in this variant.
            View itemlayout = inflater.inflate(R.layout.action_layout4, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            // With no clickedIndex parameter, nothing is highlighted after a rebuild.
            textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

            final PTAuditRecord action = actions.get(i1);

            textView.setText(action.getKind());

            // Badges are refreshed on every rebuild, so the unread count is read again each time.
            updateNotificationBadge(action,itemlayout);

            /* Attempt to load SVG icon*/
            String svgName = action.getSource();
            String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
            String cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());
            imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, AppSettings.ThemeColors.getTextColor(), 27, 27);

            itemlayout.setTag(i1);

            itemlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    lastClickedView = v;
                    try
                    {
                        // Unlike the other builders' listeners, this one does not update
                        // lastMenuIndex.
                        PTAuditRecord item = actions.get((int) v.getTag());

                        modName = item.getKind();

                        switch (action.getTarget())
                        {
                            case "-1":
                                openHomeScreen();
                                break;

                            case "0":
                                openModules();
                                break;

                            case "1":

                                if(action.getReason().equals("7"))
                                {
                                    if(AppSettings.isDemoMode())
                                    {
                                        AppUtil.showSnackbar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers), R.color.white, Color.BLUE);
                                        break;
                                    }
                                }

                                openModuleItem(item);
                                break;

                            case "2":

                                openFunction(item);
                                break;

                            case "3":

                                openActionModule(item);
                                break;

                            case "4":

                                openActions();
                                break;

                        }

                        refreshLayoutByType();

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                    }
                }
            });

            /*
            *
            * If this value is target 4, unlike the rest of the items this should be listed as a section to describe the next item
            *
            * */
            if(action.getTarget().equals("4") || action.getStamp().equals("function"))
            {
                // Same rule as the side menu: target "4" becomes a section header, and stamp
                // "function" rows are left out.
                if(action.getTarget().equals("4"))
                {
                    View itemlayoutSec = inflater.inflate(R.layout.action_layout4_section, null);

                    TextView textVieww = (TextView) itemlayoutSec.findViewById(R.id.actionText);

                    textVieww.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

                    textVieww.setText(String.format("%s:", action.getKind()));

                    mainLayout.addView(itemlayoutSec);
                }
            }
            else
            {
                // Once rows are skipped, child positions no longer follow action indices.
                mainLayout.addView(itemlayout);
            }

        }

         /*Stores the list of static items to be displayed after the main actions */
        ArrayList<String> fuFilter = new ArrayList<>();

        // Same filter value as buildSideMenu, so both menus list the same function items.
        fuFilter.add("3");

        // Replaces fuItems, so function-row taps after a rebuild use the new map.
        fuItems = AppSettings.getFunctionItems(fuFilter,activity);

        int fuItemsSize = fuItems.size();

        for (int i = 0; i < fuItemsSize; i++)
        {
            // Each function row's tag is its fuItems key, as in buildSideMenu.
            View itemlayout = inflater.inflate(R.layout.action_layout4, null);

            ImageView imageView = (ImageView) itemlayout.findViewById(R.id.actionImage);

            TextView textView = (TextView) itemlayout.findViewById(R.id.actionText);

            textView.setTextColor(Color.parseColor(AppSettings.ThemeColors.getTextColor()));

            // A missing key gives null here; the JSONException catch below does not cover that
            // case.
            JSONObject fuItem =  (JSONObject)fuItems.get(String.valueOf(i));

            try
            {
                textView.setText(fuItem.getString("fu_label"));

                /* Attempt to load SVG icon */
                String svgName = String.format("%s.svg", fuItem.getString("fu_id"));

                String urlSubPath = String.format("%s/templates/%s/%s", AppUtil.getPreference("themeUrl", activity), AppSettings.ThemeColors.getThemeName(), svgName);
                String cacheSubPath = String.format("theme/%s", AppSettings.ThemeColors.getThemeName());

                imageLoader.loadSvg(urlSubPath, svgName, imageView, cacheSubPath, AppSettings.ThemeColors.getTextColor(), 27, 27);

                itemlayout.setTag(i);

                itemlayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        lastClickedView = v;
                        handleFuItem((int)v.getTag());
                    }
                });

                // Added only after the label and icon are set and no JSON read failed.
                mainLayout.addView(itemlayout);
            }

            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // The same one-time overflow check as the other builders; it does nothing once
        // firstLayoutPending is false.
        final ScrollView verticalScroll = (ScrollView) rootView.findViewById(R.id.actionsVerticalScroll);
        // On the first layout pass, shake the actions if they do not fit in the scroll view
        verticalScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                verticalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // After any earlier build has cleared the flag, this callback only removes itself.
                if(firstLayoutPending) {
                    LinearLayout horizontalScroll = (LinearLayout) rootView.findViewById(R.id.actionsContainer);
                    int horizontalScrollWidth = horizontalScroll.getWidth();
                    int verticalScrollAvailableWidth = verticalScroll.getWidth();
                    boolean areButtonsNotVisibleAtStart = (verticalScrollAvailableWidth < horizontalScrollWidth
                            + verticalScroll.getPaddingLeft()
                            + verticalScroll.getPaddingRight());

                    if(areButtonsNotVisibleAtStart) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        horizontalScroll.startAnimation(shakeAnim);
                    }
                    firstLayoutPending = false;
                }
            }
        });

    }

    /**
     * Informs the host after a menu click, based on its layoutType string. Types "2" and "3" call
     * onEmpty on Layout2 and Layout3, type "4" calls applyHeaderColor on Layout4, and any other
     * value does nothing.
     */
    private void refreshLayoutByType()
    {
        // layoutType must be non-null, and the host must be the class that matches its type;
        // otherwise the cast throws into the caller's catch.
        if( ((BizBaseActivity)getActivity()).layoutType.equals("2"))
        {
           ( (Layout2)getActivity()).onEmpty();
        }

        if( ((BizBaseActivity)getActivity()).layoutType.equals("3"))
        {
            ( (Layout3)getActivity()).onEmpty();
        }


        // The checks are separate ifs, but only one can match because they compare the same string
        // against different values.
        if( ((BizBaseActivity)getActivity()).layoutType.equals("4"))
        {
            ( (Layout4)getActivity()).applyHeaderColor();
        }

    }

    /**
     * Only request code 1 is handled here; other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                // Cancelled requests deliver empty arrays, so the length check keeps a cancelled
                // or denied request from opening the map.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                   BizMenuActions  menuActions = new BizMenuActions(activity,this);
                   menuActions.openMap();

                }
                // Permission denial falls through to this break, with no message shown.
                break;
            }
        }
    }


}
