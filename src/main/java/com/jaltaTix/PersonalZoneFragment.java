/*
 * Shows a customer's personal area as a row of tabs whose order and titles come from
 * BizDataManager.AppSettings.getPersonalZoneTabs(), with one tab per recognised key; the
 * invite-friends tab appears only when a preference allows it. setupTabs creates the tabs and
 * records the positions of those it may jump to. It then either calls populateCategories, which
 * fetches a payload on a worker thread and hands it to SyncHandler to store section by section in
 * local stores before calling populateTabs, or calls populateTabs directly. populateTabs walks the
 * same tab list, and each build...Tab method reloads its list field from a local store and
 * inflates one card per entry through its add...Item partner. The click handlers on those cards
 * open further screens by passing a Bundle to the hosting BizBaseActivity, while the needsReload
 * flag makes the builders clear earlier rows before adding new ones.
 */
package com.jaltaTix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.DealAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.LayoutRecord;
import com.biz.dataManagement.MembershipObject;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTDocumentObject;
import com.biz.dataManagement.PTIndexedLabel;
import com.biz.dataManagement.PTKeyValue;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTTimeSlot;
import com.biz.dataManagement.PagedItem;
import com.biz.dataManagement.ProductInfo;
import com.global.BizMenuActions;
import com.global.GlobalCallback;
import com.global.MyFirebaseMessagingService;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.admin.elements.ChatManager;
import com.admin.elements.CustomerService;
import com.admin.elements.DocumentManager;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.PushHelper;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.admin.elements.WishListManager;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;
import devTools.apiClass;
import devTools.downloadClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, customer-service responses, badge pushes and helper
 * callbacks. The download and API helpers are given this fragment and report back through onResult
 * with the request code they were created with: 88 for a document download and 617 for the points
 * history.
 */
public class PersonalZoneFragment extends BizBaseFragment implements View.OnClickListener, CustomerService.ResponseListener, MyFirebaseMessagingService.BadgeListener, GlobalCallback, devTools.DownloadListener {
    TabHost tabHost;
    String customerPicture;
    /**
     * Set by the registration button in onClick. While it is true, each build...Tab method empties
     * its container before adding rows, and notifyFragments re-syncs instead of rebuilding the
     * tabs. populateTabs clears it once every builder has run.
     */
    boolean needsReload;
    /**
     * Container of the documents tab, kept as a field because addDocument and addDocumentItem add
     * cards to it after buildDocumentsTab has assigned it; it is null until then.
     */
    LinearLayout documentsLayout;
    ImageManager imageManager;
    /**
     * Filled by loadMembership and read again by showPointsHistory, so the popup relies on the
     * membership tab having been built first; the links that open the popup are wired up inside
     * loadMembership.
     */
    MembershipObject membership;
    /**
     * Results of getModuleIndex for modules 17, 26 and 9. The builders treat -1 as the module
     * being absent, hide the show-all button in that case, and may offer a request for the module.
     */
    int calendarModuleIndex, couponModuleIndex, orderModuleIndex;

    /**
     * Receives message 1 from the populateCategories worker once syncData holds a response, and
     * message 0 after a failure; both are handled in SyncHandler.handleMessage.
     */
    private final SyncHandler handler = new SyncHandler(this);
    /**
     * Payload from PaptapApi.getPersonalZone, written by the worker thread and read by
     * SyncHandler. setupTabs uses a null value here to choose between fetching again and building
     * the tabs from local data.
     */
    JSONObject syncData = null;

    /**
     * Ordered tab definitions: the key picks a tab type in setupTabs and a builder in
     * populateTabs, and the value is the title shown on the indicator and as the tab's heading.
     */
    ArrayList<PTKeyValue> tabList = new ArrayList<>();
    /**
     * Rows behind each tab, each replaced wholesale by its builder. Click handlers read entries by
     * the position captured when the row was built, so an entry's position has to match its card.
     */
    ArrayList<BookInfo> pushList = new ArrayList<>();
    ArrayList<PTOrderObject> orderList = new ArrayList<>();
    ArrayList<PTOrderObject> requestList = new ArrayList<>();
    ArrayList<PTDocumentObject> documentList = new ArrayList<>();
    ArrayList<PTTimeSlot> benefitList = new ArrayList<>();
    ArrayList<PTCouponObject> couponList = new ArrayList<>();
    ArrayList<ProductInfo> eventList = new ArrayList<>();
    ArrayList<LayoutRecord> wishList = new ArrayList<>();
    ArrayList<PTIndexedLabel> friendList = new ArrayList<>();

    /**
     * Value of the push_type argument. "9" makes setupTabs open the documents tab if one exists;
     * any other value leaves the default tab.
     */
    private String pushType = "0";
    /**
     * Positions inside the TabHost recorded by setupTabs, -1 when a tab is absent. currentTab
     * mirrors the selection and is restored in onResume, and selectedDocumentIndex points into
     * documentList for the download in progress.
     */
    int currentTab = 0, documentsTabIndex = -1, requestsTabIndex = -1, notificationsTabIndex = -1, benefitsTabIndex = -1, selectedDocumentIndex = -1, friendsTabIndex = -1;
    /**
     * Document chosen by the last tap on a document card; onResult and openDocument read its id
     * and type when the download finishes.
     */
    PTDocumentObject selectedDocument = new PTDocumentObject();
    /**
     * Position in requestList of the payment request last opened; onRequestPaid consumes it and
     * resets it to -1.
     */
    int selectedRequestIndex = -1;
    /**
     * Tab named by the open_tab argument; setupTabs acts only on "notifications" and "benefits".
     */
    String openTab = "";
    /**
     * Views of the points-history popup, assigned by showPointsHistory before the request starts
     * and filled by loadPointsHistory when result 617 arrives.
     */
    TextView emptyPointsText;
    RecyclerView pointsRecycler;

    /**
     * Registers the fragment for badge updates and creates the database and image helpers before
     * any view exists. It expects an arguments bundle, because getArguments() is dereferenced
     * without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is cached here and used throughout the class, including by the worker threads
        // started later.
        activity = getActivity();
        MyFirebaseMessagingService.setBadgeListener(this);
        viewHelper = new DatabaseHelper(activity);
        imageManager = new ImageManager(activity);
        readArguments();
        Bundle arguments = getArguments();
        // A missing open_tab entry becomes the empty string so that setupTabs can test it with
        // isEmpty().
        openTab = arguments.getString("open_tab") == null ? "" : arguments.getString("open_tab");
    }

    /**
     * Stores the root view, inflater and container in fields before setupTabs runs, because tab
     * creation inflates into them and looks views up through rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.container = container;
        // Inflated without attaching, since the framework adds the returned view to the container
        // itself.
        final View mainFragment = inflater.inflate(R.layout.frame_personal_zone, container, false);
        Bundle arguments = getArguments();
        // push_type keeps its default "0" unless the arguments supply a value.
        if (arguments.getString("push_type") != null) {
            pushType = arguments.getString("push_type");
        }
        rootView = mainFragment;
        this.inflater = inflater;
        this.placeholder = DeviceInfo.deviceId;
        applyThemeGradient(false);
        getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.VISIBLE);
        // Tab definitions are read before setupTabs, which creates the tabs from them;
        // populateTabs later walks the same list to fill them.
        tabList = BizDataManager.AppSettings.getPersonalZoneTabs();
        setupTabs();
        return mainFragment;
    }

    /**
     * Tag from the tabToOpen argument, selected with setCurrentTabByTag after populateTabs has
     * filled every tab. It is matched against TabSpec tags, which differ from the tab-list keys
     * for notifications ("push"), appointments ("calendar") and invitefriends ("friends").
     */
    private String pendingTab = "";

    /**
     * Creates one tab per recognised tab-list entry and applies the theme colours. It then wires
     * the tab-change listener, picks a starting tab from push_type or open_tab, and fills the tabs
     * either from a fresh sync or from local data. The progress shown here is dismissed at the end
     * of populateTabs, or by SyncHandler on failure. notifyFragments also calls this method again
     * after clearing all tabs.
     */
    private void setupTabs() {
        Bundle arguments = getArguments();
        if (arguments.containsKey("tabToOpen")) {
            pendingTab = arguments.getString("tabToOpen");
        }
        // The progress indicator is shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            ((BizBaseActivity) getActivity()).showProgress(getResources().getString(R.string.menu_label_26));
        }

        // setup() has to run before addTab when a TabHost is found with findViewById rather than
        // hosted by a TabActivity; it binds the tab widget and the content frame.
        tabHost = (TabHost) rootView.findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.getTabWidget().setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        // The scrolling strip behind the tabs gets the same main colour as the widget, so no gap
        // shows when the tabs are narrower than the screen.
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.tabsScroll);
        horizontalScrollView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (tabList.size() <= 3) {// with few tabs, center them instead of stretching the strip
            horizontalScrollView.setFillViewport(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            rootView.findViewById(android.R.id.tabs).setLayoutParams(params);
        }

        // counter is the number of tabs added so far, so each stored *TabIndex is the position of
        // its tab and can be passed to setCurrentTab.
        int counter = 0;
        for (PTKeyValue tab : tabList) {
            switch (tab.getKey()) {
                case "membership"://0
                    // Every case follows the same pattern. The tab layout is inflated into the
                    // shared tabcontent frame, and the TabSpec is pointed at the content view's id
                    // inside that frame. The indicator carries the title, the SVG icon name and
                    // the tab-list key used for badges.
                    TabHost.TabSpec tab1 = tabHost.newTabSpec("membership");
                    View tab1Content = inflater.inflate(R.layout.tab_membership, container, false);

                    FrameLayout tab1Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab1Holder.addView(tab1Content);
                    tab1.setContent(R.id.tabMembership);
                    // Tab titles have escaped quotes removed before display.
                    tab1.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod14.svg", "membership"));
                    tabHost.addTab(tab1);
                    break;

                case "wishlist"://1
                    TabHost.TabSpec tab2 = tabHost.newTabSpec("wishlist");
                    View tab2Content = inflater.inflate(R.layout.tab_wish_list, container, false);

                    FrameLayout tab2Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab2Holder.addView(tab2Content);
                    tab2.setContent(R.id.tabWishList);
                    tab2.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod33.svg", "wishlist"));
                    tabHost.addTab(tab2);
                    break;

                case "notifications"://2
                    // Recorded before addTab, while counter still equals the number of tabs
                    // already added, so it is this tab's position.
                    notificationsTabIndex = counter;
                    // The TabSpec tag is "push" while the indicator tag is "notifications";
                    // onTabChanged maps the former back to the latter before touching badges.
                    TabHost.TabSpec tab3 = tabHost.newTabSpec("push");
                    View tab3Content = inflater.inflate(R.layout.tab_push, container, false);

                    FrameLayout tab3Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab3Holder.addView(tab3Content);
                    tab3.setContent(R.id.tabPush);
                    tab3.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod23.svg", "notifications"));
                    tabHost.addTab(tab3);
                    break;

                case "appointments"://3
                    // The TabSpec tag is "calendar" while the indicator tag is "appointments";
                    // onTabChanged maps it back the same way.
                    TabHost.TabSpec tab4 = tabHost.newTabSpec("calendar");
                    View tab4Content = inflater.inflate(R.layout.tab_calendar, container, false);

                    FrameLayout tab4Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab4Holder.addView(tab4Content);
                    tab4.setContent(R.id.tabCalendar);
                    tab4.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod17.svg", "appointments"));
                    tabHost.addTab(tab4);
                    break;

                case "coupons"://4
                    TabHost.TabSpec tab5 = tabHost.newTabSpec("coupons");
                    View tab5Content = inflater.inflate(R.layout.tab_coupons, container, false);

                    FrameLayout tab5Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab5Holder.addView(tab5Content);
                    tab5.setContent(R.id.tabCupons);
                    tab5.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod26.svg", "coupons"));
                    tabHost.addTab(tab5);
                    break;

                case "benefits"://5
                    benefitsTabIndex = counter;
                    TabHost.TabSpec tab6 = tabHost.newTabSpec("benefits");
                    View tab6Content = inflater.inflate(R.layout.tab_benefit, container, false);

                    FrameLayout tab6Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab6Holder.addView(tab6Content);
                    tab6.setContent(R.id.tabBenefits);
                    tab6.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod6.svg", "benefits"));
                    tabHost.addTab(tab6);
                    break;

                case "orders"://6
                    TabHost.TabSpec tab7 = tabHost.newTabSpec("orders");
                    View tab7Content = inflater.inflate(R.layout.tab_orders, container, false);

                    FrameLayout tab7Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab7Holder.addView(tab7Content);
                    tab7.setContent(R.id.tabOrders);
                    tab7.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod9.svg", "orders"));
                    tabHost.addTab(tab7);
                    break;

                case "requests"://7
                    // Stored so that onRequestPaid can switch back to this tab.
                    requestsTabIndex = counter;
                    TabHost.TabSpec tab8 = tabHost.newTabSpec("requests");
                    View tab8Content = inflater.inflate(R.layout.tab_requests, container, false);

                    FrameLayout tab8Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab8Holder.addView(tab8Content);
                    tab8.setContent(R.id.tabRequests);
                    tab8.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod8.svg", "requests"));
                    tabHost.addTab(tab8);
                    break;

                case "documents"://8
                    // Stored so that push type "9", onTabChanged and onResume can recognise the
                    // documents tab.
                    documentsTabIndex = counter;
                    TabHost.TabSpec tab9 = tabHost.newTabSpec("documents");
                    View tab9Content = inflater.inflate(R.layout.tab_documents, container, false);

                    FrameLayout tab9Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                    tab9Holder.addView(tab9Content);
                    tab9.setContent(R.id.tabDocuments);
                    tab9.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "mod12.svg", "documents"));
                    tabHost.addTab(tab9);
                    break;

                case "invitefriends"://9
                    // This tab is created only when the biz_x preference is "1". Otherwise
                    // friendsTabIndex stays -1, populateTabs skips buildFriendsTab, and counter
                    // does not advance.
                    if (AppUtils.getPreference("biz_x").equals("1")) {
                        friendsTabIndex = counter;
                        TabHost.TabSpec tab10 = tabHost.newTabSpec("friends");
                        View tab10Content = inflater.inflate(R.layout.tab_friends, container, false);

                        FrameLayout tab10Holder = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
                        tab10Holder.addView(tab10Content);
                        tab10.setContent(R.id.tabFriends);
                        tab10.setIndicator(createTabIndicator(AppUtils.unescapeQuotes(tab.getValue()), "infite_friend.svg", "invitefriends"));
                        tabHost.addTab(tab10);
                    }
                    break;
                // Unrecognised keys add no tab.
                default:
                    break;
            }

            // Read from the widget instead of incremented, so a skipped entry does not shift later
            // positions. For the keys membership, invitefriends (skipped) and documents,
            // documentsTabIndex ends up as 1.
            counter = tabHost.getTabWidget().getTabCount();
        }

        // The listener is installed before the starting tab is chosen below, so any setCurrentTab
        // there that actually changes the tab also runs it.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tags "push" and "calendar" are renamed to their tab-list keys, because badge
                // counts and indicator tags use those keys.
                currentTab = tabHost.getCurrentTab();
                String tag = tabHost.getCurrentTabTag();
                if (tag.equals("push")) {
                    tag = "notifications";
                }
                if (tag.equals("calendar")) {
                    tag = "appointments";
                }
                LoyaltyUtil.zeroBadge(tag);
                // Hides the badge on the newly selected indicator. The stored count is set to "0"
                // just below, so createTabIndicator will not show the badge again on a rebuild.
                tabHost.getCurrentTabView().findViewById(R.id.notificationTextList).setVisibility(View.INVISIBLE);
                // When layoutType is not "1", the activity's badges are refreshed once here with
                // any exception swallowed, and then again after the count is zeroed.
                if (!((BizBaseActivity) activity).layoutType.equals("1")) {
                    try {
                        ((BizBaseActivity) activity).updateNotificationBadges();
                    } catch (Exception ignored) {
                    }
                }
                BizDataManager.AppSettings.badgeCounts.remove(tag);
                BizDataManager.AppSettings.badgeCounts.put(tag, "0");
                ((BizBaseActivity) activity).updateNotificationBadges();
                // Restyling after every change moves the highlight to the new selection.
                styleTabs();
                // The bottom save bar and shade are hidden on every tab change; for layoutType "1"
                // the menu is shown again.
                getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
                getActivity().findViewById(R.id.bottom_shade).setVisibility(View.GONE);
                if (((BizBaseActivity) getActivity()).layoutType.equals("1"))
                    showMenu();
                // Only the documents tab shows the floating add-document button, plus a spacer for
                // layoutType "1". The friends tab instead refreshes the bottom invite button
                // through updateInviteText.
                if (documentsTabIndex == currentTab) {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
                    if (((BizBaseActivity) getActivity()).layoutType.equals("1"))
                        getActivity().findViewById(R.id.floatingspace).setVisibility(View.VISIBLE);
                } else if (friendsTabIndex == currentTab) {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
                    updateInviteText();
                } else {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
                }
            }
        });
        // Initial styling highlights the tab selected by default, before any switch below.
        styleTabs();
        // A push of type "9" opens the documents tab when it exists; a non-empty open_tab checked
        // next can override this choice.
        if (documentsTabIndex > -1 && pushType.equals("9")) {
            tabHost.setCurrentTab(documentsTabIndex);
            tabHost.getTabWidget().focusCurrentTab(documentsTabIndex);
        }

        // Only notifications and benefits are handled. Other values, or a tab that was not created
        // (index -1), leave the selection unchanged.
        if (!openTab.isEmpty()) {
            switch (openTab) {
                case "notifications":
                    if (notificationsTabIndex > -1) {
                        tabHost.setCurrentTab(notificationsTabIndex);
                        tabHost.getTabWidget().focusCurrentTab(notificationsTabIndex);
                    }
                    break;
                case "benefits":
                    if (benefitsTabIndex > -1) {
                        tabHost.setCurrentTab(benefitsTabIndex);
                        tabHost.getTabWidget().focusCurrentTab(benefitsTabIndex);
                    }
                    break;
            }
        }

        setHeaderText(modName);
        setupUserHeader(false);

        // With no payload yet, a sync is started, which ends in populateTabs. Once a payload is
        // held, a rebuild through notifyFragments fills the tabs from local data without fetching
        // again.
        if (syncData == null) {
            populateCategories();
        } else {
            populateTabs();
        }
    }

    /**
     * Chooses the bottom-button text from friendList, which buildFriendsTab fills. Before that
     * list is loaded it is empty, so the start-inviting text is used.
     */
    private void updateInviteText() {
        if (friendList.size() == 0) {
            showBottomButton(getResources().getString(R.string.start_inviting));
        } else {
            showBottomButton(getResources().getString(R.string.invite_more_friends));
        }
    }

    /**
     * Restyles every indicator in two passes. First, all tabs are dimmed to 70% alpha, given a
     * transparent indicator bar, and have their SVG icon reloaded. Then the current tab's text and
     * icon return to full alpha and its bar takes the accent colour.
     */
    private void styleTabs() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // A tab that is focusable in touch mode takes only focus on the first tap; the touch
            // listener below turns that tap into a click.
            tabHost.getTabWidget().getChildAt(i).setFocusableInTouchMode(true);
            // a single tap on an unfocused tab still selects it
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && !v.hasFocus()) {
                        v.performClick();
                    }
                    // Returning false lets the tab's normal touch handling continue after the
                    // forced click.
                    return false;
                }
            });
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
            tv.setAlpha(0.7f);
            ((LinearLayout) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
            ImageView img = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            // The image tag holds the SVG file name stored by createTabIndicator.
            String src = img.getTag().toString();
            imageManager.loadSvg(String.format("%s/templates/%s/%s",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName(), src), src, img, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()), 50, 50);
            img.setAlpha(0.7f);
        }
        // Second pass: only the selected tab is lifted back to full opacity and given the accent
        // bar.
        TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1f);
        tv.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        ((LinearLayout) tabHost.getCurrentTabView().findViewById(R.id.indicator)).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));
        ImageView img = (ImageView) tabHost.getCurrentTabView().findViewById(R.id.imageView);
        img.setAlpha(1f);
    }

    /**
     * Inflates one tab indicator and tags it with the tab-list key, which onBadgeUpdate later
     * finds with findViewWithTag. The icon is not loaded here; its file name goes into the image
     * tag for styleTabs.
     */
    private View createTabIndicator(String text, String src, String tag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout, container, false);
        view.setTag(tag);
        ImageView img = (ImageView) view.findViewById(R.id.imageView);
        LinearLayout bgr = (LinearLayout) view.findViewById(R.id.baseButton);
        if (BizDataManager.AppSettings.badgeCounts != null) {
            String value = BizDataManager.AppSettings.badgeCounts.get(tag);
            // A badge is shown only for a non-null count other than "0": "3" shows 3, while "0" or
            // a missing key shows nothing.
            if (value != null && !value.equals("0")) {
                view.findViewById(R.id.notificationTextList).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.notificationTextList)).setText(value);
            }
        }
        // mutate() gives this indicator its own copy of the background drawable, so recolouring it
        // does not change other views built from the same resource.
        GradientDrawable bgShape = (GradientDrawable) bgr.getBackground().mutate();

        // The button background is the main colour darkened by the factor 0.9.
        bgShape.setColor(AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()), 0.9f));
        img.setTag(src);

        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(text);
        return view;
    }

    /**
     * When online, a worker thread gathers the latest chat message, push and reminder ids plus the
     * saved phone number, fetches the payload into syncData, and posts 1. Any exception records a
     * communication error and posts 0 instead. When offline, the tabs are filled straight from
     * local data. The worker does not touch views; SyncHandler does that work.
     */
    public void populateCategories() {
        if (AppUtils.isNetworkConnected(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // These ids describe what is already stored locally and are sent along
                        // with the request.
                        String lastMsgId = ChatManager.getLastMessageId(BizDataManager.AppSettings.bizInfo.getBizId(), custId);
                        String lastPushId = PushHelper.getLatestPushId(BizDataManager.AppSettings.bizInfo.getBizId());
                        String latestReminderId = PushHelper.getLatestReminderId(BizDataManager.AppSettings.bizInfo.getBizId());
                        String phoneNumber = AppUtils.getPreference("validPhoneNumber", getActivity());
                        syncData = PaptapApi.getPersonalZone(BizDataManager.AppSettings.bizInfo.getBizId(), "", lastMsgId, lastPushId, latestReminderId, phoneNumber, activity);
                        // Sent only after syncData is assigned, so the handler sees the payload.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            Log.e("error", e.getMessage());
                        // errorMessage is read by SyncHandler for the toast shown on message 0.
                        errorMessage = activity.getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            // No network: no payload is fetched, and the tabs show whatever the local stores hold.
            populateTabs();
        }
    }

    /**
     * Fills the tabs in tab-list order by sending each key to its builder. It then clears
     * needsReload, dismisses the progress shown by setupTabs, and selects pendingTab if one was
     * given. After a sync it runs once SyncHandler has stored the payload, so the builders read
     * fresh local data.
     */
    private void populateTabs() {
        for (PTKeyValue tab : tabList) {
            switch (tab.getKey()) {
                case "membership":
                    loadMembership();
                    break;

                case "wishlist":
                    buildWishListTab(tab.getValue());
                    break;

                case "notifications":
                    buildPushTab(tab.getValue());
                    break;

                case "appointments":
                    buildCalendarTab(tab.getValue());
                    break;

                case "coupons":
                    buildCouponsTab(tab.getValue());
                    break;

                case "benefits":
                    buildBenefitsTab(tab.getValue());
                    break;

                case "orders":
                    buildOrdersTab(tab.getValue());
                    break;

                case "requests":
                    buildRequestsTab(tab.getValue());
                    break;

                case "documents":
                    buildDocumentsTab(tab.getValue());
                    break;

                case "invitefriends":
                    // the tab exists only where setupTabs added it (biz_x "1")
                    if (friendsTabIndex != -1)
                        buildFriendsTab(tab.getValue());
                    break;
                default:
                    break;
            }
        }
        // Reset only after every builder has seen it, so a reload clears each container once.
        needsReload = false;
        ((BizBaseActivity) getActivity()).dismissProgress();
        // setCurrentTabByTag matches TabSpec tags, so a value such as "push" selects the
        // notifications tab.
        if (!pendingTab.equals("")) {
            tabHost.setCurrentTabByTag(pendingTab);
        }
    }

    /**
     * Fills the appointments tab from ScheduleApi.loadMeetings, choosing the layout from whether
     * module 17 exists and whether there are meetings. Without the module and without meetings, a
     * missing panel offers to ask the business for the module. When there are meetings, one card
     * is added per meeting whether or not the module exists. With the module but no meetings, an
     * empty panel appears and the show-all button is relabelled. The show-all button opens module
     * 17 and is visible only when the module exists.
     */
    private void buildCalendarTab(String tabTitle) {

        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabCalendarContent);
        if (needsReload)
            mainContent.removeAllViews();
        // eventList is replaced here, and addEventItem reads it by position.
        eventList = ScheduleApi.loadMeetings(true);
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabCalendarLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // -1 means the business has no module 17; both the show-all button and the panel choice
        // below depend on this.
        calendarModuleIndex = BizDataManager.AppSettings.getModuleIndex("17");
        LinearLayout showAllWrapper = (LinearLayout) rootView.findViewById(R.id.showAllWrapper);
        TextView showAllBtn = (TextView) rootView.findViewById(R.id.btn_show_all);
        showAllBtn.setText(getResources().getString(R.string.menu_label_279));
        showAllBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        GradientDrawable bgShape = (GradientDrawable) showAllBtn.getBackground().mutate();
        bgShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (calendarModuleIndex == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);
            showAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("17", true);
                }
            });
        }

        if (calendarModuleIndex == -1) {
            // The missing layout is inflated before the meetings check but attached only when
            // there are no meetings.
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            if (eventList.size() == 0) {
                final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_296).replace("#bizname#", BizDataManager.AppSettings.bizInfo.getBizName()));
                textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                final TextView notifyMissing = (TextView) emptyView.findViewById(R.id.notifyMissing);
                notifyMissing.setText(getResources().getString(R.string.menu_label_301));
                notifyMissing.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
                GradientDrawable bgShape4 = (GradientDrawable) showAllBtn.getBackground().mutate();
                bgShape4.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
                notifyMissing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notify link hides itself and swaps the message on the first tap, so
                        // it cannot be tapped again from this panel. The request runs on a worker
                        // thread, and failures are only logged.
                        notifyMissing.setVisibility(View.GONE);
                        textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PaptapApi.askForModule(BizDataManager.AppSettings.bizInfo.getBizId(), "17", custName, activity);
                                } catch (Exception e) {
                                    if (e.getMessage() != null)
                                        Log.e("error", e.getMessage());
                                }
                            }
                        }).start();
                    }
                });
                mainContent.addView(emptyView);
            } else {
                for (int i = 0; i < eventList.size(); i++) {
                    addEventItem(mainContent, i, false);
                }
            }
        } else {
            if (eventList.size() == 0) {
                View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                // With the module present but no meetings, the show-all button is relabelled
                // (menu_label_292) above the empty panel.
                showAllBtn.setText(getResources().getString(R.string.menu_label_292));
                final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_281));
                textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                mainContent.addView(emptyView);
            } else {
                for (int i = 0; i < eventList.size(); i++) {
                    addEventItem(mainContent, i, false);
                }
            }
        }
    }

    /**
     * Builds one meeting card from eventList at position i and appends it to mainContent. grouped
     * selects event_selector_home, which adds a heading and a show-all link that jumps to tab
     * position 1; otherwise event_selector is used. The card shows getColor() after the "with"
     * label, getOrigin() and getReference() as start and end, getSize() as the event name, and
     * getCode() as the employee picture.
     */
    private void addEventItem(LinearLayout mainContent, final int i, boolean grouped) {

        View view;
        if (grouped) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector_home), null);
            final TextView txtEventLabel = (TextView) view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_421));
            txtEventLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final TextView txtService = (TextView) view.findViewById(R.id.txtService);
            txtService.setText(String.format("%s:", getResources().getString(R.string.menu_label_400)));
            txtService.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final TextView txtShowAll = (TextView) view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_422));
            txtShowAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHost.setCurrentTab(1);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector), null);
        }

        final TextView txtDateFrom = (TextView) view.findViewById(R.id.txtDateFrom);
        final TextView txtEventName = (TextView) view.findViewById(R.id.txtEventName);
        final TextView txtWith = (TextView) view.findViewById(R.id.txtWith);
        final TextView txtWithContent = (TextView) view.findViewById(R.id.txtWithContent);
        final TextView txtFrom = (TextView) view.findViewById(R.id.txtFrom);
        final TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        final TextView txtAddressContent = (TextView) view.findViewById(R.id.txtAddressContent);
        final TextView txtDateTo = (TextView) view.findViewById(R.id.txtDateTo);
        final ImageView employeePic = (ImageView) view.findViewById(R.id.employeePic);
        final LinearLayout employeBorder = (LinearLayout) view.findViewById(R.id.employeBorder);
        final CardView card_view = (CardView) view.findViewById(R.id.card_view);

        txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
        txtWith.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtWithContent.setText(eventList.get(i).getColor().trim());
        txtWithContent.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtFrom.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
        txtFrom.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // getOrigin() and getReference() are parsed with Long.valueOf, so both must hold whole
        // numbers; any other text throws NumberFormatException out of this method.
        String startDate = AppUtils.formatDate(Long.valueOf(eventList.get(i).getOrigin()));
        String startTime = AppUtils.formatTime(Long.valueOf(eventList.get(i).getOrigin()));
        String endDate = AppUtils.formatDate(Long.valueOf(eventList.get(i).getReference()));
        String endTime = AppUtils.formatTime(Long.valueOf(eventList.get(i).getReference()));
        String toHour = "";
        // When both ends fall on the same formatted date, the first line shows the whole range,
        // such as "date, 10:00 - 11:30", and the second line is hidden. Otherwise the first line
        // ends with "start -" and the second line shows the end date and time.
        if (startDate.equals(endDate)) {
            toHour = String.format("%s - %s", startTime, endTime);
            txtDateTo.setVisibility(View.GONE);
        } else {
            toHour = String.format("%s -", startTime);
            txtDateTo.setVisibility(View.VISIBLE);
        }

        txtDateFrom.setText(String.format("%s, %s", startDate, toHour));
        txtDateFrom.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtDateTo.setText(String.format("%s, %s", endDate, endTime));
        txtDateTo.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtAddress.setText(String.format("%s:", getResources().getString(R.string.menu_label_86)));
        txtAddress.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        // Every meeting card shows the business address from AppSettings, not a value from the
        // meeting.
        txtAddressContent.setText(BizDataManager.AppSettings.getAddress());
        txtAddressContent.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

        // Turns a backslash followed by a quote into a plain quote, so Dan, backslash, apostrophe,
        // s becomes Dan's; the same is done for double quotes.
        txtEventName.setText(eventList.get(i).getSize().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtEventName.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        // A failure while loading the employee picture is logged, and the card is still added.
        try {
            imageManager.displayImageWithFallback(eventList.get(i).getCode(), activity, employeePic, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 100, 100, R.drawable.avatar);
            employeBorder.getBackground().setColorFilter(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()), PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        // With a null container the card is built but not attached.
        if (mainContent != null) {
            mainContent.addView(view);
        }
    }

    /**
     * Fills the coupons tab from the activity's queryCoupons. Unlike the calendar and orders tabs,
     * the missing-module panel appears only when module 26 is absent and there are also no
     * coupons; existing coupons are listed even without the module. The show-all button goes
     * through handleMenuSelection("26") and is visible only when the module exists.
     */
    private void buildCouponsTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabCuponContent);
        if (needsReload)
            mainContent.removeAllViews();
        couponList = ((BizBaseActivity) getActivity()).queryCoupons(bizId, "");
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabCuponLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // -1 means module 26 is absent, which hides the show-all button and may select the request
        // panel.
        couponModuleIndex = BizDataManager.AppSettings.getModuleIndex("26");
        LinearLayout showAllWrapper = (LinearLayout) rootView.findViewById(R.id.showAllCuponWrapper);
        TextView showAllBtn = (TextView) rootView.findViewById(R.id.btn_show_all_Cupon);
        showAllBtn.setText(getResources().getString(R.string.menu_label_279));
        showAllBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        GradientDrawable bgShape = (GradientDrawable) showAllBtn.getBackground().mutate();
        bgShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (couponModuleIndex == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);
            showAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMenuSelection("26");
                }
            });
        }

        if (couponModuleIndex == -1 && couponList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_297).replace("#bizname#", BizDataManager.AppSettings.bizInfo.getBizName()));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            final TextView notifyMissing = (TextView) emptyView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
            GradientDrawable bgShape3 = (GradientDrawable) showAllBtn.getBackground().mutate();
            bgShape3.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PaptapApi.askForModule(BizDataManager.AppSettings.bizInfo.getBizId(), "26", custName, activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null)
                                    Log.e("error", e.getMessage());
                            }
                        }
                    }).start();
                }
            });
            mainContent.addView(emptyView);
        } else {
            if (couponList.size() == 0) {
                View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                // Empty list with the module present: the show-all button is relabelled
                // (menu_label_293) above the empty panel.
                showAllBtn.setText(getResources().getString(R.string.menu_label_293));
                final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_282));
                textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                mainContent.addView(emptyView);
            } else {
                ((BizBaseActivity) getActivity()).pendingCount = 1;
                for (int i = 0; i < couponList.size(); i++) {
                    addCouponItem(mainContent, i, false);
                }
            }
        }

    }

    /**
     * Builds one coupon card for couponList at position i. It shows a type badge (hidden when the
     * trimmed type is empty), a redeemed marker, the header with escaped quotes restored, a price
     * button and an image. grouped switches to layout_cupon_home, whose show-all link jumps to tab
     * position 2. Tapping the card opens the coupon screen with the coupon object serialised into
     * the Bundle.
     */
    private void addCouponItem(LinearLayout mainContent, final int i, boolean grouped) {
        View view;
        if (grouped) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon_home), null);
            final CardView card_view = (CardView) view.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

            final TextView txtEventLabel = (TextView) view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_423));
            txtEventLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final TextView txtShowAll = (TextView) view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_114));
            txtShowAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHost.setCurrentTab(2);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon), null);
        }

        final TextView cuponType = (TextView) view.findViewById(R.id.cuponType);
        final TextView cuponClaimed = (TextView) view.findViewById(R.id.cuponClaimed);
        final TextView cuponHeader = (TextView) view.findViewById(R.id.cuponHeader);
        final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        final ImageView cuponImage = (ImageView) view.findViewById(R.id.cuponImage);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

        cuponType.setText(String.format("%s", couponList.get(i).getType().trim()));
        // Any non-empty redeem date marks the coupon as redeemed; an empty one leaves the layout's
        // default text.
        if (!couponList.get(i).getRedeemDate().equals("")) {
            cuponClaimed.setText(getResources().getString(R.string.redeemed));
        }
        cuponHeader.setText(String.format("%s", couponList.get(i).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
        cuponHeader.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        cuponType.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
        cuponType.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        cuponClaimed.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        if (String.format("%s", couponList.get(i).getType().trim()).equals("")) {
            cuponType.setVisibility(View.GONE);
        } else {
            cuponType.setVisibility(View.VISIBLE);
        }

        String topImage = couponList.get(i).getCouponImageName().trim();
        String resource = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), topImage), String.format("cup_%s", topImage));
        String theme = BizDataManager.AppSettings.themeColors.getThemeId();
        // The cache key is cup_<theme id>_<text after the last slash of the chosen value>, so
        // .../bizImages/a.png under theme id 5 gives cup_5_a.png. A value with no slash is used
        // whole, because lastIndexOf returns -1 and the substring starts at 0.
        String cacheKey = String.format("cup_%s_%s", theme, resource.substring(resource.lastIndexOf('/') + 1, resource.length()));
        // A cached bitmap is decoded on the calling thread. Otherwise a worker thread downloads
        // the image, and on the UI thread createCardBitmap applies the coupon mask, receiving the
        // cache folder and key.
        if (imageManager.isCached(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()))) {
            try {
                // Decoding errors are ignored and leave the layout's default image.
                cuponImage.setImageBitmap(imageManager.loadCachedBitmap(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188));
            } catch (Exception ignored) {
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = imageManager.loadIconBitmap(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), couponList.get(i).getCouponImageName().trim()), couponList.get(i).getCouponImageName().trim()), String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                cuponImage.setImageBitmap(AppUtils.createCardBitmap(bitmap, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), cacheKey, R.drawable.coupon_mask_full, getActivity()));
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }).start();
        }

        // The tag holds the list position; the click handler below uses the captured i.
        relativeLayout.setTag(i);
        btn_ok.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
        btn_ok.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));

        // A price of exactly "0" shows menu_label_270 instead of an amount; otherwise the button
        // reads price then currency, such as "25 USD".
        if (couponList.get(i).getPrice().equals("0")) {
            btn_ok.setText(getResources().getString(R.string.menu_label_270));
        } else {
            btn_ok.setText(String.format("%s %s", couponList.get(i).getPrice(), BizDataManager.AppSettings.getCurrency()));
        }
        // Label and biz_mod_mod_name both hold the header, but only biz_mod_mod_name has escaped
        // quotes restored.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle gotobiz = new Bundle();
                gotobiz.putString("Label", couponList.get(i).getHeader().trim());
                gotobiz.putString("Layout", "coupon");
                gotobiz.putString("ms_view_type", "Coupons_Info");
                gotobiz.putInt("workingOnLocal", counter);
                gotobiz.putString("modID", modId);
                gotobiz.putString("biz_id", bizId);
                gotobiz.putString("biz_num_mod", bizNumMod);
                gotobiz.putString("biz_mod_mod_name", couponList.get(i).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                gotobiz.putSerializable("coupon_data", couponList.get(i));

                ((BizBaseActivity) getActivity()).openScreen(gotobiz);

            }
        });

        if (mainContent != null) {
            mainContent.addView(view);
        }
    }

    /**
     * Fills the notifications tab from PushHelper.getPushHistory for this business. The show-all
     * button, which goes through handleMenuSelection("29"), is shown only when there is at least
     * one push. An empty history shows an empty panel with the business name substituted for
     * #bizname#.
     */
    private void buildPushTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabPushContent);
        if (needsReload)
            mainContent.removeAllViews();
        // pushList is replaced here, and the click handlers in addPushItem read it by index.
        pushList = PushHelper.getPushHistory(BizDataManager.AppSettings.bizInfo.getBizId(), 5);
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabPushLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        LinearLayout showAllPushWrapper = (LinearLayout) rootView.findViewById(R.id.showAllPushWrapper);
        TextView btn_show_all = (TextView) rootView.findViewById(R.id.btn_show_all_Push);
        btn_show_all.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        GradientDrawable bgShape2 = (GradientDrawable) btn_show_all.getBackground().mutate();
        bgShape2.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (pushList.size() == 0) {
            showAllPushWrapper.setVisibility(View.GONE);
        } else {
            showAllPushWrapper.setVisibility(View.VISIBLE);
            btn_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMenuSelection("29");
                }
            });
        }

        if (pushList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_280).replace("#bizname#", BizDataManager.AppSettings.bizInfo.getBizName()));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            mainContent.addView(emptyView);
        } else {
            for (int i = 0; i < pushList.size(); i++) {
                addPushItem(mainContent, i, false);
            }
        }

    }

    /**
     * Builds one push card for pushList at index. The BookInfo getters are read as stored:
     * getYear() is the time shown, getLanguage() is the message text, and the others feed the
     * Bundle opened on tap. grouped only changes the layout, and a layout without card_view gets
     * no click handler.
     */
    private void addPushItem(LinearLayout parent, final int index, boolean grouped) {
        View view;
        if (grouped) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_home), null);
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_layout), null);
        }

        final TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
        final TextView txtMess = (TextView) view.findViewById(R.id.txtMess);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) view.findViewById(R.id.card_view);
        if (card_view != null) {
            card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pageIndex = "";
                    // The target page comes from getNote() unless it is empty or "0", in which
                    // case getPageIndex() is used. A note of "17" gives "17", while a note of "0"
                    // with page index 42 gives "42".
                    if (AppUtils.isEmptyOrNull(pushList.get(index).getNote()) || pushList.get(index).getNote().equals("0")) {
                        pageIndex = String.valueOf(pushList.get(index).getPageIndex());
                    } else {
                        pageIndex = pushList.get(index).getNote();
                    }

                    Bundle gotobiz = new Bundle();
                    gotobiz.putString("Layout", "push");
                    // Empty fields fall back to view type "Info", module "29" and level "1".
                    gotobiz.putString("ms_view_type", AppUtils.isEmptyOrNull(pushList.get(index).getLabel()) ? "Info" : pushList.get(index).getLabel());
                    gotobiz.putString("modID", AppUtils.isEmptyOrNull(pushList.get(index).getSummary()) ? "29" : pushList.get(index).getSummary());
                    gotobiz.putString("ms_level_no", AppUtils.isEmptyOrNull(pushList.get(index).getReview()) ? "1" : pushList.get(index).getReview());
                    gotobiz.putString("biz_id", bizId);
                    gotobiz.putString("biz_num_mod", bizNumMod);
                    gotobiz.putString("md_parent", pageIndex);
                    gotobiz.putString("biz_mod_mod_name", pushList.get(index).getLanguage());
                    gotobiz.putString("frompush", "1");

                    // The push is marked as opened only while online.
                    if (AppUtils.isNetworkConnected(activity)) {
                        PushHelper.markPushOpened(pageIndex);
                    }

                    if (AppUtils.isNetworkConnected(activity)) {
                        // Keyword "6" or "7" opens the PopUp activity sliding up, "-1" or "10"
                        // only shows the message text as a toast, and any other keyword opens the
                        // target screen with a back step. When offline, the message text is shown
                        // as a toast instead.
                        if (pushList.get(index).getKeyword().equals("6") || pushList.get(index).getKeyword().equals("7")) {
                            Intent intent = new Intent(activity, PopUp.class);
                            intent.putExtras(gotobiz);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else if (pushList.get(index).getKeyword().equals("-1") || pushList.get(index).getKeyword().equals("10")) {
                            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), pushList.get(index).getLanguage(), "error", false);
                        } else {
                            ((BizBaseActivity) getActivity()).openScreenWithBack(gotobiz, true);
                        }
                    } else {
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), pushList.get(index).getLanguage(), "error", false);
                    }
                }
            });
        }

        if (btn_details != null) {
            btn_details.setText(getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        }

        // The time text is filled only when getYear() is not null and not empty after trimming;
        // its colour is set whenever getYear() is not null.
        if (pushList.get(index).getYear() != null) {
            String pushTime = pushList.get(index).getYear().trim();
            if (!AppUtils.isEmptyOrNull(pushTime)) {
                txtTime.setText(String.format("%s %s", AppUtils.toLocalDate(pushTime), AppUtils.toLocalTime(pushTime)));
            }
            txtTime.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }
        if (pushList.get(index).getLanguage() != null) {
            txtMess.setText(pushList.get(index).getLanguage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            txtMess.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }
        if (parent != null) {
            parent.addView(view);
        }
    }


    /**
     * Fills the benefits tab from AppSettings.getBenefits, adding one card per benefit through
     * addBenefitItem. With no benefits, the missing panel is used with its request wrapper hidden,
     * so there is nothing to ask for.
     */
    private void buildBenefitsTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabBenefitsContent);
        if (needsReload)
            mainContent.removeAllViews();
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabBenefitsLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // benefitList is replaced here, and addBenefitItem reads it by position.
        benefitList = BizDataManager.AppSettings.getBenefits();
        if (benefitList.size() > 0) {
            for (int i = 0; i < benefitList.size(); i++) {
                addBenefitItem(mainContent, i, false);
            }
        } else {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_377));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            LinearLayout missingWrapper = (LinearLayout) emptyView.findViewById(R.id.missingWrapper);
            missingWrapper.setVisibility(View.GONE);
            mainContent.addView(emptyView);
        }
    }

    /**
     * Adds a card for the benefit at position, chosen by its getLabel(). "loyalty" builds a stamp
     * card, while the points_redeem, membership, personal, cust_event and scratch labels build a
     * simpler card without the card-type badge. Any other label adds nothing. grouped adds the
     * home layout's heading, stamp icon, date and a show-all link to tab position 5.
     */
    private void addBenefitItem(LinearLayout parent, int position, boolean grouped) {
        ArrayList<PTLoyaltyObject> loyaltyCards;
        PTLoyaltyObject loyaltyCard;
        View view;
        switch (benefitList.get(position).getLabel()) {
            case "loyalty":
                // The cards are looked up by the benefit's getStartHour() as text, and only the
                // first match is used; with no match, nothing is added.
                loyaltyCards = BizDataManager.getLoyaltyCards(String.valueOf(benefitList.get(position).getStartHour()), getActivity());
                if (loyaltyCards.size() > 0) {
                    loyaltyCard = loyaltyCards.get(0);
                    loyaltyCard.setBenefitType("loyalty");
                    if (grouped) {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        final CardView card_view = (CardView) view.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

                        final TextView txtEventLabel = (TextView) view.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView txtShowAll = (TextView) view.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));

                        final TextView benefitType = (TextView) view.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.menu_label_430));
                        benefitType.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView subType = (TextView) view.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView redeam = (TextView) view.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));

                        final ImageView loImageStamp = (ImageView) view.findViewById(R.id.loImageStamp);
                        imageManager.loadSvg(String.format("%s/templates/%s/stamp.svg",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName()), "stamp.svg", loImageStamp, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()), BizDataManager.AppSettings.themeColors.getMainColor(), 70, 70);

                        final TextView subDate = (TextView) view.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                        subDate.setText(String.format("%s", AppUtils.toLocalDate(loyaltyCard.getBenefitDate())));

                        final ImageView loImage = (ImageView) view.findViewById(R.id.loImage);
                        imageManager.displayImageDefault(loyaltyCard.getImage(), activity, loImage, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 250, 157);

                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tabHost.setCurrentTab(5);
                            }
                        });

                    } else {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }
                    // Badge text depends on the program type, with S for getStampNumber() and R
                    // for getRewardNumber(). "plus" gives "S + R", so 10 and 1 give "10 + 1".
                    // "discount" gives "S + R%", so 10 and 20 give "10 + 20%". "gift" gives "S + "
                    // followed by a prize icon, and any other type leaves the badge blank.
                    switch (loyaltyCard.getProgramType()) {
                        case "plus":
                            ((TextView) view.findViewById(R.id.cardType)).setText(String.format("%s + %s", loyaltyCard.getStampNumber(), loyaltyCard.getRewardNumber()));
                            break;

                        case "discount":
                            ((TextView) view.findViewById(R.id.cardType)).setText(String.format("%s + %s%%", loyaltyCard.getStampNumber(), loyaltyCard.getRewardNumber()));
                            break;

                        case "gift":
                            ((TextView) view.findViewById(R.id.cardType)).setText(String.format("%s + ", loyaltyCard.getStampNumber()));

                            view.findViewById(R.id.presentIcon).setVisibility(View.VISIBLE);
                            imageManager.loadSvg(String.format("%s/templates/%s/prize.svg",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName()), "prize.svg", (ImageView) view.findViewById(R.id.presentIcon), String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()), 36, 36);

                            break;

                        default:
                            ((TextView) view.findViewById(R.id.cardType)).setText("");
                            break;
                    }
                    // Redeemed cards show the redeemed text. Otherwise the card shows getStamps()
                    // over getStampNumber(), such as "3/10", followed by menu_label_386.
                    if (loyaltyCard.getCustomerCardRedeemed().equals("1")) {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    } else {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(String.format("%s/%s %s", loyaltyCard.getStamps(), loyaltyCard.getStampNumber(), getResources().getString(R.string.menu_label_386)));
                    }
                    ((TextView) view.findViewById(R.id.cardHeader)).setText(String.format("%s", loyaltyCard.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) view.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                    ((TextView) view.findViewById(R.id.cardType)).setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
                    view.findViewById(R.id.cardTypeWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
                    ((TextView) view.findViewById(R.id.cardClaimed)).setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                    String resource = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), loyaltyCard.getImage().trim()), String.format("cup_%s", loyaltyCard.getImage().trim()));
                    String theme = BizDataManager.AppSettings.themeColors.getThemeId();
                    final ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
                    // Same cache scheme as coupons but with a card_ prefix and the loyalty mask,
                    // so image b.png under theme id 5 gives card_5_b.png.
                    final String cacheKey = String.format("card_%s_%s", theme, resource.substring(resource.lastIndexOf('/') + 1, resource.length()));
                    if (imageManager.isCached(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()))) {
                        try {
                            cardImage.setImageBitmap(imageManager.loadCachedBitmap(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188));
                        } catch (Exception ignored) {
                        }
                    } else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = imageManager.loadIconBitmap(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), loyaltyCard.getImage().trim()), loyaltyCard.getImage().trim()), String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188);
                                try {
                                    // The worker waits 500 ms after loading before posting to the
                                    // UI thread; a null bitmap leaves the image unchanged.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            cardImage.setImageBitmap(AppUtils.createCardBitmap(bitmap, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), cacheKey, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    // Tapping the card opens the Loyalty_Info screen with the card object
                    // serialised under card_data.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle gotobiz = new Bundle();
                            gotobiz.putString("Label", loyaltyCard.getHeader().trim());
                            gotobiz.putString("Layout", "coupon");
                            gotobiz.putString("ms_view_type", "Loyalty_Info");
                            gotobiz.putInt("workingOnLocal", counter);
                            gotobiz.putString("modID", modId);
                            gotobiz.putString("biz_id", bizId);
                            gotobiz.putString("biz_num_mod", bizNumMod);
                            gotobiz.putString("biz_mod_mod_name", loyaltyCard.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            gotobiz.putSerializable("card_data", loyaltyCard);
                            ((BizBaseActivity) getActivity()).openScreen(gotobiz);

                        }
                    });
                    if (parent != null) {
                        parent.addView(view);
                    }
                }
                break;

            case "points_redeem":
            case "membership":
            case "personal":
            case "cust_event":
            case "scratch":
                loyaltyCards = BizDataManager.getLoyaltyCards(String.valueOf(benefitList.get(position).getStartHour()), getActivity());
                if (loyaltyCards.size() > 0) {
                    loyaltyCard = loyaltyCards.get(0);
                    // The label is copied onto the card as its benefit type. For cust_event, and
                    // for scratch cards whose program type is "points", the header gets the points
                    // word appended, and that changed header is what both the card and its click
                    // Bundle show.
                    loyaltyCard.setBenefitType(benefitList.get(position).getLabel());

                    if (loyaltyCard.getBenefitType().equals("cust_event") || (loyaltyCard.getBenefitType().equals("scratch") && loyaltyCard.getProgramType().equals("points"))) {
                        loyaltyCard.setHeader(String.format("%s %s", loyaltyCard.getHeader(), getResources().getString(R.string.points)));
                    }

                    if (grouped) {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        final CardView card_view = (CardView) view.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

                        final TextView txtEventLabel = (TextView) view.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView txtShowAll = (TextView) view.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));

                        final TextView benefitType = (TextView) view.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.personal_benefit));
                        benefitType.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView subType = (TextView) view.findViewById(R.id.subType);
                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                        final TextView redeam = (TextView) view.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));

                        final ImageView loImageStamp = (ImageView) view.findViewById(R.id.loImageStamp);
                        imageManager.loadSvg(String.format("%s/templates/%s/stamp.svg",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName()), "stamp.svg", loImageStamp, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()), BizDataManager.AppSettings.themeColors.getMainColor(), 70, 70);

                        final TextView subDate = (TextView) view.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                        subDate.setText(String.format("%s", AppUtils.toLocalDate(loyaltyCard.getBenefitDate())));

                        final ImageView loImage = (ImageView) view.findViewById(R.id.loImage);
                        imageManager.displayImageDefault(loyaltyCard.getImage(), activity, loImage, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 250, 157);

                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tabHost.setCurrentTab(5);
                            }
                        });

                    } else {
                        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }
                    String fullText = String.format("%s",
                            loyaltyCard.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                    ((TextView) view.findViewById(R.id.cardHeader)).setText(fullText);
                    ((TextView) view.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                    // These benefit kinds have no stamp badge, so the badge wrapper is hidden.
                    view.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);

                    // Text is set only for a redeemed card; otherwise the claimed line keeps its
                    // layout text.
                    if (loyaltyCard.getCustomerCardRedeemed().equals("1")) {
                        ((TextView) view.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    }
                    ((TextView) view.findViewById(R.id.cardClaimed)).setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                    String resource = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), loyaltyCard.getImage().trim()), String.format("cup_%s", loyaltyCard.getImage().trim()));
                    String theme = BizDataManager.AppSettings.themeColors.getThemeId();
                    final ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
                    final String cacheKey = String.format("card_%s_%s", theme, resource.substring(resource.lastIndexOf('/') + 1, resource.length()));
                    if (imageManager.isCached(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()))) {
                        try {
                            cardImage.setImageBitmap(imageManager.loadCachedBitmap(cacheKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188));
                        } catch (Exception ignored) {
                        }
                    } else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = imageManager.loadIconBitmap(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), loyaltyCard.getImage().trim()), loyaltyCard.getImage().trim()), String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            cardImage.setImageBitmap(AppUtils.createCardBitmap(bitmap, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), cacheKey, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle gotobiz = new Bundle();
                            gotobiz.putString("Label", loyaltyCard.getHeader().trim());
                            gotobiz.putString("Layout", "coupon");
                            gotobiz.putString("ms_view_type", "Loyalty_Info");
                            gotobiz.putInt("workingOnLocal", counter);
                            gotobiz.putString("modID", modId);
                            gotobiz.putString("biz_id", bizId);
                            gotobiz.putString("biz_num_mod", bizNumMod);
                            gotobiz.putString("biz_mod_mod_name", loyaltyCard.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            gotobiz.putSerializable("card_data", loyaltyCard);
                            ((BizBaseActivity) getActivity()).openScreen(gotobiz);

                        }
                    });
                    if (parent != null) {
                        parent.addView(view);
                    }
                }
                break;


        }
    }


    /**
     * Fills the orders tab from AppSettings.getOrders, using the same four cases as the calendar
     * tab but keyed on module 9. A missing module with no orders shows the request panel, and a
     * present module with no orders shows an empty panel and relabels the button. Any orders are
     * listed in either case. The show-all button goes through handleMenuSelection("9").
     */
    private void buildOrdersTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabOrdersContent);
        if (needsReload)
            mainContent.removeAllViews();
        // orderList is replaced here, and addOrderItem and its click handler read it by index.
        orderList = BizDataManager.AppSettings.getOrders("");
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabOrdersLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));


        // -1 means module 9 is absent, which hides the show-all button and selects the missing
        // panel when there are no orders.
        orderModuleIndex = BizDataManager.AppSettings.getModuleIndex("9");
        LinearLayout showAllWrapper = (LinearLayout) rootView.findViewById(R.id.showAllShopWrapper);
        TextView showAllBtn = (TextView) rootView.findViewById(R.id.btn_show_all_Shop);
        showAllBtn.setText(getResources().getString(R.string.menu_label_383));
        showAllBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        GradientDrawable bgShape = (GradientDrawable) showAllBtn.getBackground().mutate();
        bgShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (orderModuleIndex == -1) {
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);
            showAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMenuSelection("9");
                }
            });
        }

        if (orderModuleIndex == -1) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            if (orderList.size() == 0) {
                final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_298).replace("#bizname#", BizDataManager.AppSettings.bizInfo.getBizName()));
                textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                final TextView notifyMissing = (TextView) emptyView.findViewById(R.id.notifyMissing);
                notifyMissing.setText(getResources().getString(R.string.menu_label_301));
                notifyMissing.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
                GradientDrawable bgShape2 = (GradientDrawable) showAllBtn.getBackground().mutate();
                bgShape2.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
                notifyMissing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyMissing.setVisibility(View.GONE);
                        textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PaptapApi.askForModule(BizDataManager.AppSettings.bizInfo.getBizId(), "9", custName, activity);
                                } catch (Exception e) {
                                    if (e.getMessage() != null)
                                        Log.e("error", e.getMessage());
                                }
                            }
                        }).start();
                    }
                });
                mainContent.addView(emptyView);
            } else {
                for (int i = 0; i < orderList.size(); i++) {
                    addOrderItem(mainContent, i, false);
                }
            }
        } else {
            if (orderList.size() == 0) {
                View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
                showAllBtn.setText(getResources().getString(R.string.menu_label_294));
                final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
                textEmptyMessage.setText(getResources().getString(R.string.menu_label_376));
                textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                mainContent.addView(emptyView);
            } else {
                for (int i = 0; i < orderList.size(); i++) {
                    addOrderItem(mainContent, i, false);
                }
            }
        }

    }

    /**
     * Builds one order card showing the date, long order id, total with currency and status name.
     * grouped uses personal_zone_order_home, which adds two dashed separators, a show-all link to
     * tab position 4 and a different status label. Tapping opens the Order_info screen with the
     * order serialised and payment_status set to "1".
     */
    private void addOrderItem(LinearLayout mainContent, final int index, boolean grouped) {
        View view;
        TextView txtStatusLabel;
        if (grouped) {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_home), null);

            final TextView txtEventLabel = (TextView) view.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_427));
            txtEventLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final TextView txtShowAll = (TextView) view.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_429));
            txtShowAll.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));

            txtStatusLabel = (TextView) view.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));

            ImageView dash1 = (ImageView) view.findViewById(R.id.dash1);
            GradientDrawable bgShape = (GradientDrawable) dash1.getBackground().mutate();
            // The dashed outline is 3 px wide with 25 px dashes and 25 px gaps, drawn in the
            // translucent text colour.
            bgShape.setStroke(3, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()), 25, 25);
            ImageView dash2 = (ImageView) view.findViewById(R.id.dash2);
            GradientDrawable bgShape2 = (GradientDrawable) dash2.getBackground().mutate();
            bgShape2.setStroke(3, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()), 25, 25);

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHost.setCurrentTab(4);
                }
            });
        } else {
            view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_layout), null);
            txtStatusLabel = (TextView) view.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_360)));
        }

        final TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        final TextView txtDateLabel = (TextView) view.findViewById(R.id.txtDateLabel);
        final TextView txtID = (TextView) view.findViewById(R.id.txtID);
        final TextView txtIDLabel = (TextView) view.findViewById(R.id.txtIDLabel);
        final TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        final TextView txtTotalLabel = (TextView) view.findViewById(R.id.txtTotalLabel);
        final TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) view.findViewById(R.id.card_view);

        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle gotobiz = new Bundle();
                gotobiz.putString("Label", "");
                gotobiz.putString("Layout", "order");
                gotobiz.putString("ms_view_type", "Order_info");
                gotobiz.putString("modID", modId);
                gotobiz.putString("biz_id", bizId);
                gotobiz.putString("biz_num_mod", bizNumMod);
                // The title is menu_label_375 followed by the long order id.
                gotobiz.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), orderList.get(index).getOrderLongID()));
                gotobiz.putSerializable("order_data", orderList.get(index));
                gotobiz.putString("payment_status", "1");
                ((BizBaseActivity) getActivity()).openScreenWithBack(gotobiz, true);
            }
        });
        btn_details.setText(getResources().getString(R.string.menu_label_397));
        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        // The date line is left blank when the order has no date.
        if (orderList.get(index).getOrderDate() != null) {
            String date = orderList.get(index).getOrderDate().trim();
            txtDate.setText(String.format("%s %s", AppUtils.toLocalDate(date), AppUtils.toLocalTime(date)));
            txtDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtID.setText(orderList.get(index).getOrderLongID());
        txtID.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtTotal.setText(String.format("%s %s", orderList.get(index).getTotal(), orderList.get(index).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtStatus.setText(orderList.get(index).getOrderStatusName());
        txtStatus.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtStatusLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        if (mainContent != null) {
            mainContent.addView(view);
        }

    }

    /**
     * Fills the payment-requests tab from StoreOrderApi.loadPayRequests, with one card per request
     * or an empty panel when there are none. onRequestPaid later rebuilds the same container from
     * requestList.
     */
    private void buildRequestsTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabRequestsContent);
        if (needsReload)
            mainContent.removeAllViews();
        // requestList is replaced here, and the positions used by addRequestItem and onRequestPaid
        // index into it.
        requestList = StoreOrderApi.loadPayRequests("");
        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabRequestsLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (requestList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_payment_requests));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            mainContent.addView(emptyView);
        } else {
            for (int i = 0; i < requestList.size(); i++) {
                addRequestItem(mainContent, i, false);
            }
        }

    }

    /**
     * Builds one payment-request card showing the title, request date, due date, total and payment
     * status. Tapping opens the order screen in payment-request mode, carrying the request's own
     * payment status id.
     */
    private void addRequestItem(LinearLayout mainContent, final int index, boolean grouped) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_request_layout), null);

        final TextView txtTitle = (TextView) view.findViewById(R.id.requestTitle);
        final TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        final TextView txtDateLabel = (TextView) view.findViewById(R.id.txtDateLabel);
        final TextView txtID = (TextView) view.findViewById(R.id.txtID);
        final TextView txtIDLabel = (TextView) view.findViewById(R.id.txtIDLabel);
        final ImageView paymentMethodIcon = (ImageView) view.findViewById(R.id.paymentMethodIcon);
        final TextView txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        final TextView txtTotalLabel = (TextView) view.findViewById(R.id.txtTotalLabel);
        final TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        final TextView txtStatusLabel = (TextView) view.findViewById(R.id.txtStatusLabel);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) view.findViewById(R.id.card_view);

        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle gotobiz = new Bundle();
                gotobiz.putString("Label", "");
                gotobiz.putString("Layout", "order");
                gotobiz.putString("ms_view_type", "Order_info");
                gotobiz.putString("modID", modId);
                gotobiz.putString("biz_id", bizId);
                gotobiz.putString("biz_num_mod", bizNumMod);
                gotobiz.putString("biz_mod_mod_name", requestList.get(index).getOrderTitle());
                gotobiz.putSerializable("order_data", requestList.get(index));
                gotobiz.putString("payment_status", requestList.get(index).getPaymentStatusId());
                gotobiz.putString("payment_request", "1");
                // Remembered so that onRequestPaid knows which entry to update.
                selectedRequestIndex = index;
                ((BizBaseActivity) getActivity()).openScreenWithBack(gotobiz, true);
            }
        });

        txtTitle.setText(requestList.get(index).getOrderTitle());
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (requestList.get(index).getOrderDate() != null) {
            String date = requestList.get(index).getOrderDate().trim();
            txtDate.setText(String.format("%s %s", AppUtils.toLocalDate(date), AppUtils.toLocalTime(date)));
            txtDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }
        txtDateLabel.setText(String.format("%s ", getResources().getString(R.string.request_date)));
        txtDateLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (requestList.get(index).getOrderDueDate() != null) {
            // The due date is held as a date alone, so a midnight time is appended to give
            // toLocalDate a full date-time string.
            String date = AppUtils.toLocalDate(String.format("%s 00:00:00", requestList.get(index).getOrderDueDate().trim()));
            txtID.setText(date);
            txtID.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }

        txtIDLabel.setText(String.format("%s ", getResources().getString(R.string.due_date)));
        txtIDLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtTotal.setText(String.format("%s %s", requestList.get(index).getTotal(), requestList.get(index).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtStatus.setText(requestList.get(index).getPaymentStatus());
        txtStatus.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));
        txtStatusLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        btn_details.setText(getResources().getString(R.string.menu_label_397));
        // A payment status id of "1" shows the tick icon; any other value shows the warning icon.
        if (requestList.get(index).getPaymentStatusId().equals("1")) {
            paymentMethodIcon.setBackgroundResource(R.drawable.v_icon_square);
        } else {
            paymentMethodIcon.setBackgroundResource(R.drawable.warning);
        }
        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        if (mainContent != null) {
            mainContent.addView(view);
        }

    }

    /**
     * Fills the documents tab from DocumentManager.loadDocuments and sets up the activity's
     * floating button, which starts an Add_Document screen. Before adding cards it reads the
     * customer's picture, which is used on documents the user uploaded. Cards are appended in list
     * order, so card position equals list index, and the tap handlers rely on that.
     */
    private void buildDocumentsTab(String tabTitle) {
        documentsLayout = (LinearLayout) rootView.findViewById(R.id.tabDocumentsContent);
        if (needsReload)
            documentsLayout.removeAllViews();
        // documentList is replaced here; addDocument later inserts into it at the front.
        documentList = DocumentManager.loadDocuments("");

        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabDocumentsLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // The floating button belongs to the activity, so this icon and listener are set on a view
        // outside the fragment's layout.
        ImageView floatingIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
        imageManager.loadSvg(String.format("%s/templates/%s/adddoc.svg",  AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName()), "adddoc.svg", floatingIcon, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()), 50, 50);
        floatingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a document needs a connection and a customer phone; without a phone, the
                // activity shows its signup prompt instead.
                if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                    return;
                }
                if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.bizInfo.getBizId())) {
                    ((BizBaseActivity) getActivity()).showSignupRequired();
                    return;
                }
                ((BizBaseActivity) getActivity()).unusedCounter = 0;
                Bundle gotobiz = new Bundle();
                gotobiz.putString("ms_view_type", "Add_Document");
                gotobiz.putString("modID", "12");
                gotobiz.putString("biz_id", bizId);
                gotobiz.putString("biz_num_mod", bizNumMod);
                gotobiz.putString("biz_mod_mod_name", getResources().getString(R.string.send_file));
                ((BizBaseActivity) getActivity()).openScreenWithBack(gotobiz, true);
            }
        });

        try {
            // Reads cust_pic from the customer row; any failure is ignored, and customerPicture
            // keeps its earlier value, which starts as null.
            Cursor cur = CustomerService.queryCustomer(BizDataManager.AppSettings.bizInfo.getBizId(), DeviceInfo.deviceId);
            try {
                customerPicture = cur.getString(cur.getColumnIndex("cust_pic"));
            } finally {
                cur.close();
            }
        } catch (Exception ignored) {
        }

        if (documentList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_documents));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            documentsLayout.addView(emptyView);
        } else {
            for (int i = 0; i < documentList.size(); i++) {
                // Mode -1 appends each card at the end.
                addDocumentItem(i, -1);
            }
        }
    }

    /**
     * Builds the card for documentList at index, with a type icon, title, file name, status line
     * and the uploader's image. It adds the card to documentsLayout at the end (mode -1) or at
     * position mode. The tap handler branches on the document type and reads the list position
     * from the card tag, not from index.
     */
    private void addDocumentItem(final int index, int mode) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_document_layout), null);
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtFileName = (TextView) view.findViewById(R.id.txtFileName);
        final TextView txtReceived = (TextView) view.findViewById(R.id.txtReceived);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final ImageView adminImage = (ImageView) view.findViewById(R.id.adminImage);
        final ImageView userImage = (ImageView) view.findViewById(R.id.userImage);
        final ImageView docStatus = (ImageView) view.findViewById(R.id.docStatus);
        final CardView card_view = (CardView) view.findViewById(R.id.card_view);
        card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
        card_view.setTag(index);
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list position comes from the card tag, renumbered when addDocument inserts a
                // card.
                int docIndex = (int) v.getTag();
                // Both are stored before any download starts, because onResult(88) reads them when
                // the file arrives.
                selectedDocument = documentList.get(docIndex);
                selectedDocumentIndex = docIndex;
                String sourceFile = documentList.get(docIndex).getUrl();
                // The file name is the URL text after the last slash, so .../files/My%20File.pdf
                // gives My%20File.pdf.
                sourceFile = sourceFile.substring(documentList.get(docIndex).getUrl().lastIndexOf('/') + 1, documentList.get(docIndex).getUrl().length());
                switch (documentList.get(docIndex).getType()) {
                    // Images open in the Slider activity as a one-element gallery at position 0.
                    case "img":
                        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
                            String[] imgs = {documentList.get(docIndex).getUrl()};
                            Intent intent = new Intent(activity, Slider.class);
                            intent.putExtra("galleryImages", imgs);
                            intent.putExtra("galleryPosition", 0);
                            startActivityForResult(intent, 1);
                        } else {
                            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    // Forms open module 32 with the document's view type, its external id as
                    // row_id, and its form id.
                    case "form":
                        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
                            Bundle gotobiz = new Bundle();
                            gotobiz.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                            gotobiz.putString("biz_num_mod", "1");
                            gotobiz.putString("modID", "32");
                            gotobiz.putString("biz_mod_mod_name", documentList.get(docIndex).getTitle());
                            gotobiz.putString("ms_view_type", documentList.get(docIndex).getView());
                            gotobiz.putString("fromMenu", "0");
                            gotobiz.putString("row_id", documentList.get(docIndex).getExternalId());
                            gotobiz.putString("form_data_id", documentList.get(docIndex).getFormId());
                            ((BizBaseActivity) activity).openScreenWithBack(gotobiz, true);
                        } else {
                            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    case "pdf":
                    case "exl":
                    case "doc":
                        // PDF, spreadsheet and document files need write access to external
                        // storage. Without it, the permission is requested (code 3), a toast is
                        // shown, and this tap ends there.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            final String docPath = String.format("%s/%s", AppUtils.getDownloadsDir(), sourceFile);
                            // The file is downloaded when no local path is stored or the expected
                            // file is missing from the downloads folder; otherwise the stored
                            // local path is opened.
                            if (documentList.get(docIndex).getLocalPath().equals("") || !AppUtils.fileExists(docPath)) {
                                if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
                                    try {
                                        ((BizBaseActivity) getActivity()).showProgress(getResources().getString(R.string.downloading));
                                        // Request code 88 routes the finished download to
                                        // onResult; if starting the download throws, the progress
                                        // is dismissed.
                                        downloadClass downloader = new downloadClass(88, PersonalZoneFragment.this, PaptapApplication.getAppContext());
                                        downloader.execute(documentList.get(docIndex).getUrl(), docPath);
                                    } catch (Exception e4) {
                                        ((BizBaseActivity) getActivity()).dismissProgress();
                                    }
                                } else {
                                    AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            } else {
                                openDocument(documentList.get(docIndex).getLocalPath());
                            }

                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Info documents open module 12 at level 2 under the document's external id.
                    case "info":
                        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
                            Bundle gotobiz = new Bundle();
                            gotobiz.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                            gotobiz.putString("biz_num_mod", "1");
                            gotobiz.putString("modID", "12");
                            gotobiz.putString("biz_mod_mod_name", documentList.get(docIndex).getTitle());
                            gotobiz.putString("ms_level_no", "2");
                            gotobiz.putString("md_parent", documentList.get(docIndex).getExternalId());
                            gotobiz.putString("ms_view_type", documentList.get(docIndex).getView());
                            gotobiz.putString("fromMenu", "0");
                            gotobiz.putString("row_id", "0");
                            ((BizBaseActivity) activity).openScreenWithBack(gotobiz, true);
                        } else {
                            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    // Any other type is handed to the system as a URL to view.
                    default:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(documentList.get(docIndex).getUrl()));
                        startActivity(intent);
                        break;
                }
            }
        });
        View textureView = view;
        String sourceFile = documentList.get(index).getUrl();
        sourceFile = sourceFile.substring(documentList.get(index).getUrl().lastIndexOf('/') + 1, documentList.get(index).getUrl().length());

        // getIdentifier returns 0 for an unknown drawable name, and types outside the six listed
        // keep resId at 0, so the icon then keeps its layout background.
        int resId = 0;
        switch (documentList.get(index).getType()) {
            case "pdf":
                resId = getResources().getIdentifier("pdf_file", "drawable", getActivity().getPackageName());
                break;
            case "doc":
                resId = getResources().getIdentifier("doc_file", "drawable", getActivity().getPackageName());
                break;
            case "exl":
                resId = getResources().getIdentifier("xls_file", "drawable", getActivity().getPackageName());
                break;
            case "img":
                resId = getResources().getIdentifier("img_file", "drawable", getActivity().getPackageName());
                break;
            case "info":
                resId = getResources().getIdentifier("info_file", "drawable", getActivity().getPackageName());
                break;
            case "form":
                resId = getResources().getIdentifier("form_file", "drawable", getActivity().getPackageName());
                break;
        }
        if (resId != 0)
            icon.setBackgroundResource(resId);

        txtTitle.setText(documentList.get(index).getTitle());
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // %20 is shown as a space, so My%20File.pdf appears as My File.pdf.
        txtFileName.setText(sourceFile.replace("%20", " "));
        txtFileName.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));

        // The status line prefers the received date, then the sent date, then the creation date.
        // Only the received state tints the icon in the main colour; the others use the text
        // colour at 40%.
        String text = "";
        if (!documentList.get(index).getReceiveDate().equals("")) {
            AppUtils.setTint(docStatus, Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
            text = String.format("%s: %s, %s", getResources().getString(R.string.received), AppUtils.toLocalDate(documentList.get(index).getReceiveDate()), AppUtils.toLocalTime(documentList.get(index).getReceiveDate()));
        } else if (!documentList.get(index).getSendDate().equals("")) {
            AppUtils.setTintWithAlpha(docStatus, Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()), 0.4f);
            text = String.format("%s: %s, %s", getResources().getString(R.string.sent), AppUtils.toLocalDate(documentList.get(index).getSendDate()), AppUtils.toLocalTime(documentList.get(index).getSendDate()));
        } else {
            docStatus.setImageResource(R.drawable.created);
            AppUtils.setTintWithAlpha(docStatus, Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()), 0.4f);

            text = String.format("%s: %s, %s", getResources().getString(R.string.created), AppUtils.toLocalDate(documentList.get(index).getCreateDate()), AppUtils.toLocalTime(documentList.get(index).getCreateDate()));
        }

        txtReceived.setText(text);
        txtReceived.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (documentsLayout != null) {
            if (mode == -1) {// -1 appends at the end, any other value is the insert position
                documentsLayout.addView(textureView);
            } else {
                documentsLayout.addView(textureView, mode);
            }
        }

        // Documents uploaded by the user show the customer picture, with vendor-thumbs replaced by
        // vendor in its path, and hide the business image. Other documents show the business icon
        // and hide both the user image and the status icon.
        if (documentList.get(index).getUploadedBy().equals("user")) {
            if (customerPicture != null) {
                imageManager.displayImageWithFallback(AppUtils.chooseUrl(String.format("%s/%s/%s", AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.bizInfo.getBizId(), customerPicture.replace("vendor-thumbs", "vendor")), customerPicture.replace("vendor-thumbs", "vendor")), activity, userImage, String.format("customers/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 30, 30, R.drawable.avatar);
            }
            adminImage.setVisibility(View.GONE);
        } else {
            docStatus.setVisibility(View.GONE);
            imageManager.displayImageWithFallback(AppUtils.chooseUrl(String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", activity), BizDataManager.AppSettings.bizInfo.getIconName()), BizDataManager.AppSettings.bizInfo.getIconName()), activity, adminImage, String.format("customers/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 30, 30, R.drawable.avatar);
            userImage.setVisibility(View.GONE);
        }

    }

    /**
     * Puts a new document at the top of both documentList and documentsLayout, then retags every
     * card with its child position so taps still reach the right entry. With list A, B, adding C
     * gives C, A, B and tags 0, 1, 2. It relies on buildDocumentsTab having set documentsLayout.
     */
    public void addDocument(PTDocumentObject doc) {

        // An empty list means the container holds the empty-state panel, which has to go before
        // the first real card.
        if (documentList.size() == 0) {
            documentsLayout.removeAllViews();
        }
        documentList.add(0, doc);
        addDocumentItem(0, 0);
        // Every card is retagged, because inserting at position 0 shifts all existing cards down
        // by one.
        for (int i = 0; i < documentsLayout.getChildCount(); i++) {
            documentsLayout.getChildAt(i).findViewById(R.id.card_view).setTag(i);
        }
    }

    /**
     * Fills the invite-friends tab from CustomerService.loadFriends with one row per friend and a
     * total of points across them, so counts 10 and 5 give 15. With no friends, an empty panel is
     * shown and the total area is not made visible.
     */
    private void buildFriendsTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabFriendsContent);
        if (needsReload)
            mainContent.removeAllViews();
        // friendList is replaced here, and updateInviteText reads its size to pick the button
        // text.
        friendList = CustomerService.loadFriends(BizDataManager.AppSettings.bizInfo.getBizId());

        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabFriendsLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (friendList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_friends).replace("#bizname#", BizDataManager.AppSettings.bizInfo.getBizName()));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            mainContent.addView(emptyView);
        } else {
            rootView.findViewById(R.id.totalWrapper).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.totalWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));

            ((TextView) rootView.findViewById(R.id.totalLabel)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((TextView) rootView.findViewById(R.id.totalEarned)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            // The total is summed while the rows are added, then written once after the loop.
            int total = 0;
            for (int i = 0; i < friendList.size(); i++) {
                total += friendList.get(i).getCount();
                addFriendItem(mainContent, i, false);
            }

            ((TextView) rootView.findViewById(R.id.totalEarned)).setText(String.valueOf(total));
        }
    }

    /**
     * One friend row, showing getLabel() as the name, getCount() as the points gained, and
     * getHint() as the date.
     */
    private void addFriendItem(LinearLayout parent, int index, boolean grouped) {
        View view;
        view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_friend), null);
        final PTIndexedLabel friend = friendList.get(index);

        final TextView friendsName = (TextView) view.findViewById(R.id.friendsName);
        final TextView pointsTitle = (TextView) view.findViewById(R.id.pointsTitle);
        final TextView pointsData = (TextView) view.findViewById(R.id.pointsData);
        final TextView dateTitle = (TextView) view.findViewById(R.id.dateTitle);
        final TextView dateData = (TextView) view.findViewById(R.id.dateData);

        LinearLayout friendSeparator = (LinearLayout) view.findViewById(R.id.friendSeparator);
        friendSeparator.setBackgroundColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        friendsName.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        pointsData.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        dateData.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        pointsTitle.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        dateTitle.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        friendsName.setText(friend.getLabel());
        pointsData.setText(String.format("%s %s", friend.getCount(), getResources().getString(R.string.points_gained)));
        dateData.setText(AppUtils.toLocalDate(friend.getHint()));
        pointsTitle.setText(String.format("%s:", getResources().getString(R.string.points)));
        if (parent != null) {
            parent.addView(view);
        }
    }

    /**
     * Fills the wish-list tab using four cards that already exist in the layout: products, news,
     * coupons and favorites. Each entry goes to one card by its getTop() value: 9 to products, 3
     * to news, 26 to coupons, and any other value to favorites. A card becomes visible when it
     * receives an entry. Entries with a null hint or the text "null" are skipped.
     */
    private void buildWishListTab(String tabTitle) {
        LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabWishListContent);
        // Clears rows from a previous build so that reloading does not append duplicates: the
        // empty view goes, and each card keeps only its title and is hidden until it has an entry.
        if (needsReload) {
            for (int i = mainContent.getChildCount() - 1; i >= 0; i--) {
                if (mainContent.getChildAt(i) instanceof CardView) {
                    LinearLayout wrapper = (LinearLayout) ((CardView) mainContent.getChildAt(i)).getChildAt(0);
                    // Child 0 of each card's wrapper is its title, so everything from index 1
                    // onward is removed.
                    wrapper.removeViews(1, wrapper.getChildCount() - 1);
                    mainContent.getChildAt(i).setVisibility(View.GONE);
                } else {
                    mainContent.removeViewAt(i);
                }
            }
        }
        // wishList is replaced here; the rows below capture their own LayoutRecord, so later
        // changes to the list do not affect them.
        wishList = WishListManager.getWishList(BizDataManager.AppSettings.bizInfo.getBizId());

        TextView bookNameField = (TextView) rootView.findViewById(R.id.tabWishListLabel);
        bookNameField.setText(tabTitle);
        bookNameField.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        if (wishList.size() == 0) {
            View emptyView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            final TextView textEmptyMessage = (TextView) emptyView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_wish_list));
            textEmptyMessage.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            mainContent.addView(emptyView);
        } else {
            final CardView card_view = (CardView) mainContent.findViewById(R.id.cardProducts);
            card_view.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            TextView txtCardTitle = (TextView) mainContent.findViewById(R.id.txtCardTitle);
            txtCardTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final CardView card_view2 = (CardView) mainContent.findViewById(R.id.cardNews);
            card_view2.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            TextView txtCardTitle2 = (TextView) mainContent.findViewById(R.id.txtCardTitleNews);
            txtCardTitle2.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final CardView card_view3 = (CardView) mainContent.findViewById(R.id.cardCoupons);
            card_view3.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            TextView txtCardTitle3 = (TextView) mainContent.findViewById(R.id.txtCardTitleCoupons);
            txtCardTitle3.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            final CardView card_view4 = (CardView) mainContent.findViewById(R.id.cardFavorites);
            card_view4.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            TextView txtCardTitle4 = (TextView) mainContent.findViewById(R.id.txtCardTitleFavorites);
            txtCardTitle4.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            LinearLayout cardProductsWrapper = (LinearLayout) mainContent.findViewById(R.id.card_view_products);
            LinearLayout cardNewsWrapper = (LinearLayout) mainContent.findViewById(R.id.card_view_news);
            LinearLayout cardCouponWrapper = (LinearLayout) mainContent.findViewById(R.id.card_view_coupons);
            LinearLayout cardFavoritesWrapper = (LinearLayout) mainContent.findViewById(R.id.card_view_favorites);

            for (LayoutRecord item : wishList) {
                if (item.getHint() == null || item.getText().equals("null")) {
                    // skip incomplete entries
                } else if (item.getTop() == 9) {
                    card_view.setVisibility(View.VISIBLE);
                    addWishProduct(cardProductsWrapper, item);
                } else if (item.getTop() == 3) {
                    card_view2.setVisibility(View.VISIBLE);
                    addWishNews(cardNewsWrapper, item);
                } else if (item.getTop() == 26) {
                    card_view3.setVisibility(View.VISIBLE);
                    addWishCoupon(cardCouponWrapper, item);
                } else {
                    card_view4.setVisibility(View.VISIBLE);
                    addWishFavorite(cardFavoritesWrapper, item);
                }
            }
        }
    }

    /**
     * Adds one product row to the products card and tags it with getWidth(), so the delete button
     * can find it again with findViewWithTag. Delete removes the entry from the stored wish list,
     * removes the row, and hides the card once only its title remains. Details opens module
     * getTop() at level 2 under getLeft(), with getHeight() as the business id.
     */
    private void addWishProduct(LinearLayout parent, final LayoutRecord item) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);
        view.setTag(item.getWidth());
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        final ImageView cupon_image = (ImageView) view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    Bundle gotobiz = new Bundle();
                    gotobiz.putString("biz_id", String.valueOf(item.getHeight()));
                    gotobiz.putString("biz_num_mod", "1");
                    gotobiz.putString("modID", String.valueOf(item.getTop()));
                    gotobiz.putString("biz_mod_mod_name", String.valueOf(item.getText()));
                    gotobiz.putString("ms_level_no", "2");
                    gotobiz.putString("md_parent", String.valueOf(item.getLeft()));
                    gotobiz.putString("ms_view_type", "Info");
                    gotobiz.putString("fromMenu", "1");
                    gotobiz.putString("row_id", "0");
                    // The product's level data is stored in AppSettings before the screen opens,
                    // rather than passed in the Bundle.
                    BizDataManager.AppSettings.setSelectedLevel(WishListManager.toProductLevelData(item));

                    ((BizBaseActivity) getActivity()).openScreen(gotobiz);

                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishListManager.removeFromWishList(String.valueOf(item.getHeight()), item.getTop(), item.getLeft());
                View itemToRemove = parent.findViewWithTag(item.getWidth());
                parent.removeView(itemToRemove);
                // A child count of 1 means only the title view is left.
                if (parent.getChildCount() == 1) {
                    rootView.findViewById(R.id.tabWishListContent).findViewById(R.id.cardProducts).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(item.getText().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtLabel.setText(item.getHint().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        try {
            imageManager.displayImageWithFallback(item.getIconPath(), activity, cupon_image, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 220, 150, R.drawable.wish_list_place_holder);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        parent.addView(view);

    }

    /**
     * Same row and delete logic as addWishProduct, but for the news card. The hint is shown as a
     * date and time, and the opened screen receives the entry as parentData.
     */
    private void addWishNews(LinearLayout parent, final LayoutRecord item) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);
        view.setTag(item.getWidth());
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        final ImageView cupon_image = (ImageView) view.findViewById(R.id.wishImage);
        final TextView txtTime = (TextView) view.findViewById(R.id.txtTime);

        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    Bundle gotobiz = new Bundle();
                    gotobiz.putString("biz_id", String.valueOf(item.getHeight()));
                    gotobiz.putString("biz_num_mod", "1");
                    gotobiz.putString("modID", String.valueOf(item.getTop()));
                    gotobiz.putString("biz_mod_mod_name", String.valueOf(item.getText()));
                    gotobiz.putString("ms_level_no", "2");
                    gotobiz.putString("md_parent", String.valueOf(item.getLeft()));
                    gotobiz.putString("ms_view_type", "Info");
                    gotobiz.putString("fromMenu", "1");
                    gotobiz.putString("row_id", "0");
                    // The entry goes along as parentData instead of being stored in AppSettings as
                    // the product rows do.
                    gotobiz.putSerializable("parentData", WishListManager.toLevelData(item));

                    ((BizBaseActivity) getActivity()).openScreen(gotobiz);

                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishListManager.removeFromWishList(String.valueOf(item.getHeight()), item.getTop(), item.getLeft());
                View itemToRemove = parent.findViewWithTag(item.getWidth());
                parent.removeView(itemToRemove);
                if (parent.getChildCount() == 1) {
                    rootView.findViewById(R.id.tabWishListContent).findViewById(R.id.cardNews).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(item.getText().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // The time line is shown only when the hint is not the text "null"; otherwise it keeps its
        // layout visibility.
        if (!item.getHint().equals("null")) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(String.format("%s %s", AppUtils.toLocalDate(item.getHint()), AppUtils.toLocalTime(item.getHint())));
            txtTime.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }
        try {
            imageManager.displayImageWithFallback(item.getIconPath(), activity, cupon_image, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 220, 150, R.drawable.wish_list_place_holder);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        parent.addView(view);

    }

    /**
     * Coupon variant: details opens the Coupons_Info view with frompush "1", and removing the last
     * row hides the coupons card.
     */
    private void addWishCoupon(LinearLayout parent, final LayoutRecord item) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);
        view.setTag(item.getWidth());
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        final ImageView cupon_image = (ImageView) view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle gotobiz = new Bundle();
                    gotobiz.putString("biz_id", String.valueOf(item.getHeight()));
                    gotobiz.putString("biz_num_mod", "1");
                    gotobiz.putString("modID", String.valueOf(item.getTop()));
                    gotobiz.putString("biz_mod_mod_name", String.valueOf(item.getText()));
                    gotobiz.putString("ms_level_no", "2");
                    gotobiz.putString("md_parent", String.valueOf(item.getLeft()));
                    // Coupon rows open the Coupons_Info view type rather than Info, and send no
                    // parentData.
                    gotobiz.putString("ms_view_type", "Coupons_Info");
                    gotobiz.putString("fromMenu", "1");
                    gotobiz.putString("frompush", "1");
                    gotobiz.putString("row_id", "0");
                    ((BizBaseActivity) getActivity()).openScreen(gotobiz);
                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishListManager.removeFromWishList(String.valueOf(item.getHeight()), item.getTop(), item.getLeft());
                View itemToRemove = parent.findViewWithTag(item.getWidth());
                parent.removeView(itemToRemove);
                if (parent.getChildCount() == 1) {
                    rootView.findViewById(R.id.tabWishListContent).findViewById(R.id.cardCoupons).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(item.getText().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtLabel.setText(item.getHint().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        try {
            imageManager.displayImageWithFallback(item.getIconPath(), activity, cupon_image, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 220, 150, R.drawable.wish_list_place_holder);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        parent.addView(view);

    }

    /**
     * Favorite variant: the level comes from getBottom() instead of a fixed 2, the label line is
     * hidden, and the entry goes along as parentData.
     */
    private void addWishFavorite(LinearLayout parent, final LayoutRecord item) {
        View view = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_wish_list), null);
        view.setTag(item.getWidth());
        final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        final TextView txtLabel = (TextView) view.findViewById(R.id.txtLabel);
        final TextView btn_details = (TextView) view.findViewById(R.id.btn_details);
        final TextView btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        final ImageView cupon_image = (ImageView) view.findViewById(R.id.wishImage);

        btn_details.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    Bundle gotobiz = new Bundle();
                    gotobiz.putString("biz_id", String.valueOf(item.getHeight()));
                    gotobiz.putString("biz_num_mod", "1");
                    gotobiz.putString("modID", String.valueOf(item.getTop()));
                    gotobiz.putString("biz_mod_mod_name", String.valueOf(item.getText()));
                    // The level is read from the entry, so favorites can open at any level.
                    gotobiz.putString("ms_level_no", String.valueOf(item.getBottom()));
                    gotobiz.putString("md_parent", String.valueOf(item.getLeft()));
                    gotobiz.putString("ms_view_type", "Info");
                    gotobiz.putString("fromMenu", "1");
                    gotobiz.putString("row_id", "0");
                    gotobiz.putSerializable("parentData", WishListManager.toLevelData(item));

                    ((BizBaseActivity) getActivity()).openScreen(gotobiz);

                }
            }
        });
        btn_delete.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishListManager.removeFromWishList(String.valueOf(item.getHeight()), item.getTop(), item.getLeft());
                View itemToRemove = parent.findViewWithTag(item.getWidth());
                parent.removeView(itemToRemove);
                if (parent.getChildCount() == 1) {
                    rootView.findViewById(R.id.tabWishListContent).findViewById(R.id.cardFavorites).setVisibility(View.GONE);
                }
            }
        });

        txtTitle.setText(item.getText().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtTitle.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        txtLabel.setVisibility(View.GONE);
        try {
            imageManager.displayImageWithFallback(item.getIconPath(), activity, cupon_image, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 220, 150, R.drawable.wish_list_place_holder);

        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        parent.addView(view);

    }

    /**
     * Fills the membership tab from BizDataManager.loadMembership in one of three states. Without
     * a customer phone, it shows the not-a-member layout with a register button and a
     * points-history link. With a phone and hasCustomerWithPhoneFlag, it shows points, level, next
     * level and benefit lines. With a phone but without that flag, it shows only the
     * registered-member name. Taps on the register button and the points-history links come back
     * to onClick.
     */
    private void loadMembership() {
        // The loaded object is kept in the membership field for showPointsHistory.
        membership = BizDataManager.loadMembership(getContext());

        ((TextView) rootView.findViewById(R.id.membershipProposl)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipName)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipNext)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipNotes)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipTotalLabel)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipTotalPoints)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipBalanceLabel)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));
        ((TextView) rootView.findViewById(R.id.membershipBalancePoints)).setTextColor(Color.parseColor(membership.getMembershipTextColor()));

        ((TextView) rootView.findViewById(R.id.membershipTotalLabel)).setText(getResources().getString(R.string.total_gained));
        ((TextView) rootView.findViewById(R.id.membershipBalanceLabel)).setText(getResources().getString(R.string.points_balance));

        // No customer phone: member-only sections are hidden, and the register button and the
        // not-a-member points area are shown.
        if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.bizInfo.getBizId())) {
            rootView.findViewById(R.id.membershipGradient).setVisibility(View.GONE);
            rootView.findViewById(R.id.membershipNext).setVisibility(View.GONE);
            rootView.findViewById(R.id.membershipTotalWrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.membershipBalanceWrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.pointsHistoryWrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.membershipRegButtonWrapper).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.membershipProposl)).setText(getResources().getString(R.string.become_a_member));
            ((TextView) rootView.findViewById(R.id.membershipName)).setText(getResources().getString(R.string.not_a_member));
            rootView.findViewById(R.id.notMemberPointsWrapper).setVisibility(View.VISIBLE);
            // This link opens the same points-history popup as the member link, through onClick.
            TextView pointsHistory = (TextView) rootView.findViewById(R.id.notAMemberPointsHistory);
            pointsHistory.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getMainColor()));
            pointsHistory.setOnClickListener(this);
            ((TextView) rootView.findViewById(R.id.notAMemberTotalPoints)).setText(String.format("%s%s", activity.getString(R.string.total_points), membership.getTotalPoints()));
        } else {
            // A phone alone is not enough for the full view; the flag checked here decides between
            // details and a bare registered-member label.
            if (CustomerService.hasCustomerWithPhoneFlag(BizDataManager.AppSettings.bizInfo.getBizId())) {
                rootView.findViewById(R.id.membershipTotalWrapper).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.membershipBalanceWrapper).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pointsHistoryWrapper).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.membershipTotalPoints)).setText(String.valueOf(membership.getTotalPoints()));
                ((TextView) rootView.findViewById(R.id.membershipBalancePoints)).setText(String.valueOf(membership.getCurrentPoints()));
                ((TextView) rootView.findViewById(R.id.pointsHistory)).setTextColor(Color.parseColor(AppUtils.pickContrastColor("#FFFFFF", false, BizDataManager.AppSettings.themeColors.getMainColor(), BizDataManager.AppSettings.themeColors.getTextColor())));
                rootView.findViewById(R.id.pointsHistory).setOnClickListener(this);
                // Without a membership level, the gradient is hidden, and if a next level exists
                // the proposal text says how many points are left. A next level of Gold with 120
                // points replaces #membership# with GOLD and #points# with 120.
                if (membership.getMembershipName().isEmpty()) {
                    rootView.findViewById(R.id.membershipGradient).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.membershipName)).setText(getResources().getString(R.string.registered_member));
                    if (!membership.getNextMembershipName().isEmpty()) {
                        // The next level's name is upper-cased before substitution.
                        String text = getResources().getString(R.string.left_for_next).replace("#membership#", membership.getNextMembershipName().toUpperCase()).replace("#points#", String.valueOf(membership.getNextMembershipPointLeft()));
                        ((TextView) rootView.findViewById(R.id.membershipProposl)).setText(text);
                    }
                } else {
                    ImageView gradient = (ImageView) rootView.findViewById(R.id.membershipGradient);
                    gradient.setVisibility(View.VISIBLE);
                    AppUtils.setTint(gradient, Color.parseColor(membership.getMembershipColor()));
                    LinearLayout membershipBack = (LinearLayout) rootView.findViewById(R.id.membershipBack);
                    // Top-to-bottom fade from white to the level colour at alpha 0x80 (about 50%)
                    // and then at 0xE6 (about 90%).
                    GradientDrawable bgDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, AppUtils.parseColorWithAlpha(membership.getMembershipColor(), "80"), AppUtils.parseColorWithAlpha(membership.getMembershipColor(), "E6")});
                    bgDraw.setCornerRadius(0);
                    AppUtils.setBackgroundCompat(membershipBack, bgDraw);

                    ((TextView) rootView.findViewById(R.id.membershipName)).setText(membership.getMembershipName());
                    if (membership.getNextMembershipName().isEmpty()) {
                        rootView.findViewById(R.id.membershipNext).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.membershipNext).setVisibility(View.VISIBLE);
                        String text = getResources().getString(R.string.to_become).replace("#membership#", membership.getNextMembershipName().toUpperCase()).replace("#points#", String.valueOf(membership.getNextMembershipPointLeft()));
                        ((TextView) rootView.findViewById(R.id.membershipNext)).setText(text);
                    }
                    JSONArray benefits = membership.getMembershipBenefits();
                    LinearLayout textWrapper = (LinearLayout) rootView.findViewById(R.id.membershipTextWrapper);
                    // Earlier benefit lines are found by their benefitLine tag and removed before
                    // the current benefits are added. The loop walks backwards so that removals do
                    // not skip children.
                    for (int c = textWrapper.getChildCount() - 1; c >= 0; c--) {
                        if ("benefitLine".equals(textWrapper.getChildAt(c).getTag()))
                            textWrapper.removeViewAt(c);
                    }
                    for (int b = 0; b < benefits.length(); b++) {
                        // Each line is tagged so that the next call can remove it.
                        View view = inflater.inflate(R.layout.membership_benefit_line, container, false);
                        view.setTag("benefitLine");
                        TextView fldLabel = (TextView) view.findViewById(R.id.fldLabel);
                        fldLabel.setTextColor(Color.parseColor(membership.getMembershipTextColor()));
                        try {
                            // A benefit without a text field is logged, and its line keeps the
                            // layout's text.
                            fldLabel.setText(((JSONObject) benefits.get(b)).getString("text"));
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        ((LinearLayout) rootView.findViewById(R.id.membershipTextWrapper)).addView(view);
                    }
                    // Notes become visible only when non-empty, but the text is set in either
                    // case.
                    if (!membership.getMembershipNotes().isEmpty()) {
                        rootView.findViewById(R.id.membershipNotes).setVisibility(View.VISIBLE);
                    }
                    ((TextView) rootView.findViewById(R.id.membershipNotes)).setText(membership.getMembershipNotes());
                }
            } else {
                ((TextView) rootView.findViewById(R.id.membershipName)).setText(getResources().getString(R.string.registered_member));
                rootView.findViewById(R.id.membershipProposl).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.membershipRegButtonWrapper).setVisibility(View.GONE);
        }
        // The register button takes the accent colour for its fill and a 1 px stroke; its taps are
        // handled in onClick.
        TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok_register);
        btn_ok.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        GradientDrawable bgShape = (GradientDrawable) btn_ok.getBackground().mutate();
        bgShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));
        bgShape.setStroke(1, Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));

        btn_ok.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        btn_ok.setOnClickListener(this);
    }

    /**
     * Opens a downloaded file using the type of selectedDocument. A null or empty path, such as
     * the empty result of a failed download, shows the communication-error toast instead.
     */
    private void openDocument(String path) {
        if (path == null || path.isEmpty()) {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            return;
        }
        DocumentManager.openFile(path, selectedDocument.getType(), getActivity());
    }

    /**
     * When a request was opened and the requestPayd preference is "1", marks that request as paid
     * and saves it. This means status id "1", the paid label and the stored method type. It then
     * rebuilds the requests container and resets the preference to "0". In every case it
     * afterwards switches to the requests tab if one exists.
     */
    public void onRequestPaid() {
        if (selectedRequestIndex != -1) {
            if (AppUtils.getPreference("requestPayd", getActivity()).equals("1")) {
                requestList.get(selectedRequestIndex).setPaymentStatusId("1");
                requestList.get(selectedRequestIndex).setPaymentStatus(getActivity().getResources().getString(R.string.menu_label_404));
                requestList.get(selectedRequestIndex).setPaymentMethodType(AppUtils.getPreference("requestPaydType", getActivity()));
                StoreOrderApi.updatePayRequestPayment(requestList.get(selectedRequestIndex));
                LinearLayout mainContent = (LinearLayout) rootView.findViewById(R.id.tabRequestsContent);
                // The whole container is rebuilt so that the paid request's card shows its new
                // status and icon.
                mainContent.removeAllViews();
                for (int i = 0; i < requestList.size(); i++) {
                    addRequestItem(mainContent, i, false);
                }
                selectedRequestIndex = -1;
                AppUtils.saveStringPreference("requestPayd", "0", getActivity());
            } else {
                selectedRequestIndex = -1;
            }
        }
        if (requestsTabIndex > -1) {
            tabHost.setCurrentTab(requestsTabIndex);
            tabHost.getTabWidget().focusCurrentTab(requestsTabIndex);
        }
    }

    /**
     * Opens the activity popup, fills it with the current membership totals, and requests the
     * points history; the reply arrives in onResult under code 617. When offline it only shows a
     * toast.
     */
    private void showPointsHistory() {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((BizBaseActivity) getActivity()).openPopupAnimated("");
            LinearLayout popupLayout = (LinearLayout) getActivity().findViewById(R.id.popupData);
            // inflate with attachToRoot set to true returns popupLayout itself, so lookups through
            // overlayLayout search the whole popup.
            LinearLayout overlayLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.frame_points_history, popupLayout, true);
            ImageView btnMenu = (ImageView) getActivity().findViewById(R.id.btnClosePopUp);
            btnMenu.setVisibility(View.VISIBLE);
            btnMenu.setOnClickListener(this);
            AppUtils.setTint(btnMenu, Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((LayerDrawable) ((LinearLayout) getActivity().findViewById(R.id.roundedLayout)).getBackground()).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()), PorterDuff.Mode.SRC_IN);
            overlayLayout.findViewById(R.id.totalWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getCardColor()));
            ((TextView) overlayLayout.findViewById(R.id.membershipTotalPoints)).setText(String.valueOf(membership.getTotalPoints()));
            ((TextView) overlayLayout.findViewById(R.id.membershipBalancePoints)).setText(String.valueOf(membership.getCurrentPoints()));

            ((TextView) overlayLayout.findViewById(R.id.membershipTotalPoints)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((TextView) overlayLayout.findViewById(R.id.membershipBalancePoints)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((TextView) overlayLayout.findViewById(R.id.totalLabel)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((TextView) overlayLayout.findViewById(R.id.balanceLabel)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            ((TextView) overlayLayout.findViewById(R.id.header)).setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            pointsRecycler = (RecyclerView) overlayLayout.findViewById(R.id.listBtnList);
            emptyPointsText = (TextView) overlayLayout.findViewById(R.id.noContent);
            emptyPointsText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            // Request code 617 ties the reply to loadPointsHistory in onResult.
            apiClass apiClass = new apiClass(617, PersonalZoneFragment.this, getContext());
            ((BizBaseActivity) getActivity()).showProgress("");
            apiClass.execute(String.format("%s/api/user_api.php?action=getPointsHistory&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), BizDataManager.AppSettings.bizInfo.getBizId()), BizDataManager.AppSettings.bizInfo.getBizId());
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_230), "error");
        }
    }

    /**
     * Dispatches helper results by request code. For 88, the downloaded path (empty when null) is
     * saved as the document's local path in tbl_documents, copied into documentList at
     * selectedDocumentIndex, and opened. For 617, the progress is dismissed and the points history
     * is parsed.
     */
    @Override
    public void onResult(int what, String result) {
        super.onResult(what, result);
        if (what == 88) {
            String finalResult = "";
            // A null result becomes the empty path, which openDocument answers with an error
            // toast.
            if (result == null) {
                finalResult = "";
            } else {
                finalResult = result;
            }

            DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
            // Quotes in the path are doubled and the id goes through sqlNumber, so the path
            // a'b.pdf is written as 'a''b.pdf'.
            String query = String.format("update tbl_documents set do_local_path='%s' where do_id=%s", finalResult.replace("'", "''"), sqlNumber(selectedDocument.getId()));
            db.executeQuery(query);
            // The list entry is updated as well, so the next tap on this card opens the local file
            // without downloading again, as long as the file is still there.
            documentList.get(selectedDocumentIndex).setLocalPath(finalResult);
            openDocument(finalResult);
        }
        if (what == 617) {
            if (getActivity() != null) {
                ((BizBaseActivity) getActivity()).dismissProgress();
            }
            loadPointsHistory(result);
        }
    }

    /**
     * Formats a value as an SQL literal. null or JSONObject.NULL gives NULL. Text that, after
     * trimming, is an optional minus, digits and an optional decimal part stays unquoted. Anything
     * else is quoted with single quotes doubled. So 42 gives 42, " -3.5 " gives -3.5, 1e5 gives
     * '1e5', and O'Neil gives 'O''Neil'.
     */
    private static String sqlNumber(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "NULL";
        }
        String text = String.valueOf(value).trim();
        if (text.matches("-?\\d+(\\.\\d+)?")) {
            return text;
        }
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Parses the history reply into list items and shows them. An unparsable reply becomes an
     * empty array, so the empty text is shown and the list hidden. The adapter's tap and
     * long-press listeners do nothing.
     */
    private void loadPointsHistory(String result) {
        JSONArray response = new JSONArray();
        try {
            response = new JSONArray(result);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        ArrayList<PagedItem> orders = BizDataManager.parsePointsHistory(response);
        // With no entries, the empty text replaces the list, but the adapter is still attached
        // below.
        if (orders.size() == 0) {
            emptyPointsText.setVisibility(View.VISIBLE);
            pointsRecycler.setVisibility(View.GONE);
        }
        RecyclerView.Adapter mAdapter = new DealAdapter(activity, orders, R.layout.layout_points_history,
                new DealAdapter.DealClickListener() {
                    @Override
                    public void onItemClick(PagedItem data) {
                    }
                },
                new DealAdapter.DealLongClickListener() {
                    @Override
                    public void onItemLongClick(PagedItem data) {
                    }
                });
        // A vertical LinearLayoutManager is set each time, because the popup's RecyclerView is
        // freshly inflated.
        pointsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        pointsRecycler.setAdapter(mAdapter);
    }

    /**
     * Request code 83 sets the showCredentials preference and refreshes the screen. After the
     * register button (needsReload true) it re-syncs from the server; otherwise it tears down the
     * tabs and runs setupTabs again.
     */
    @Override
    public void notifyFragments(int requestCode, Object data) {
        if (requestCode == 83) {
            AppUtils.savePreference("showCredentials", (Object) "1");
            if (needsReload) {
                populateCategories();
            } else {
                // The old listener is removed first so that clearing the tabs does not run it;
                // setupTabs installs a fresh one.
                tabHost.setOnTabChangedListener(null);
                tabHost.clearAllTabs();
                setupTabs();
            }
        }
    }

    /**
     * Takes the badge listener back from the activity, since onPause hands it over, and restores
     * the last selected tab. Tab 0 is the default, so it is not reselected. The floating button is
     * shown only for the documents tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyFirebaseMessagingService.setBadgeListener(this);
        // tabHost is null if the view has not been created, so restoring is skipped then.
        if (currentTab != 0 && tabHost != null) {
            tabHost.setCurrentTab(currentTab);
        }
        if (documentsTabIndex == currentTab) {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
        } else if (friendsTabIndex == currentTab) {
            updateInviteText();
        } else {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes clicks by view id. The register button opens the credentials screen and sets
     * needsReload so that the next refresh re-syncs. The bottom button invites a friend, either
     * points-history link opens the popup, and the popup's close button closes it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_ok_register) {
            if (getActivity() != null) {
                ((BizBaseActivity) getActivity()).showCredentials(false);
                needsReload = true;
            }
        }
        // Fired by the bottom button that updateInviteText labels on the friends tab.
        if (v.getId() == R.id.btnSaveMainLayout) {
            new BizMenuActions(getActivity()).inviteFriend();
        }
        if (v.getId() == R.id.pointsHistory || v.getId() == R.id.notAMemberPointsHistory) {
            showPointsHistory();
        }
        if (v.getId() == R.id.btnClosePopUp) {
            ((BizBaseActivity) getActivity()).closePopup();
        }
    }

    /**
     * Hides the bottom bar and shade and, for layoutType "1", brings the menu back, as
     * onTabChanged does.
     */
    @Override
    public void onDetach() {
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        if (((BizBaseActivity) getActivity()).layoutType.equals("1"))
            showMenu();
        super.onDetach();
    }

    /**
     * The floating button belongs to the activity, so it is hidden here; otherwise it would stay
     * visible on the next screen.
     */
    @Override
    public void onPause() {
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        // hand badge updates back to the hosting activity
        MyFirebaseMessagingService.setBadgeListener((BizBaseActivity) activity);
        super.onPause();
    }

    /**
     * Customer-service responses are not acted on.
     */
    @Override
    public void onResponse(int i, Object response) {
    }

    /**
     * Applies a badge change on the UI thread. Codes 6 and 28 carry a message, which is shown as a
     * toast. Any other code carries a tab-list key: the indicator tagged with that key in
     * createTabIndicator gets the count from badgeCounts, and the activity then refreshes its own
     * badges.
     */
    @Override
    public void onBadgeUpdate(int what, String body) {
        if (what != 6 && what != 28) {
            activity.runOnUiThread(() -> {
                // A key with no indicator, for a tab that is not shown, leaves the tab strip
                // unchanged.
                View badgeView = rootView.findViewWithTag(body);
                if (badgeView != null) {
                    TextView badge = (TextView) badgeView.findViewById(R.id.notificationTextList);
                    badge.setText(BizDataManager.AppSettings.badgeCounts.get(body));
                    badge.setVisibility(View.VISIBLE);
                }
                ((BizBaseActivity) activity).updateNotificationBadges();
            });
        } else {
            activity.runOnUiThread(() -> {
                AppUtils.showToastAutoDismiss(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), body, "error", false);
            });
        }
    }

    /**
     * Applies the sync outcome. It holds the fragment only through a WeakReference, so a message
     * still queued does not keep a discarded fragment alive, and it does nothing once the fragment
     * has been collected.
     */
    private static class SyncHandler extends Handler {
        private final WeakReference<PersonalZoneFragment> zoneRef;

        public SyncHandler(PersonalZoneFragment zone) {
            zoneRef = new WeakReference<PersonalZoneFragment>(zone);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment is gone, in which case the message is ignored.
            PersonalZoneFragment zone = zoneRef.get();
            if (zone != null) {
                // Failure: shows the stored error, closes the progress and calls handleBack(true);
                // exceptions from the activity calls are ignored.
                if (msg.what == 0) {
                    AppUtils.showToastDefault(zone.activity, (ViewGroup) zone.rootView.findViewById(R.id.custom_toast_layout_id), zone.errorMessage, "error");
                    try {
                        ((BizBaseActivity) zone.getActivity()).dismissProgress();
                        ((BizBaseActivity) zone.getActivity()).handleBack(true);

                    } catch (Exception e2) {
                    }
                }
                if (msg.what == 1) {
                    // store every section of the server response locally, then rebuild the tabs
                    Thread customerSave = new Thread(() -> {
                        try {
                            // A section holding the empty string counts as absent, and the same
                            // test guards most sections below; meetings use "0" instead, and
                            // coupons check their first record. The customer section is stored on
                            // its own thread alongside the others.
                            if (!zone.syncData.getString("customer").equals("")) {
                                JSONObject respArray = zone.syncData.getJSONObject("customer");
                                CustomerService.saveCustomerToDb(respArray);
                                // The badge counts nested in the customer object are loaded as
                                // well.
                                LoyaltyUtil.jsonToMap(respArray.getJSONObject("badges"));
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    });
                    customerSave.start();

                    try {
                        if (!zone.syncData.getString("wishlist").equals("")) {
                            JSONArray respArray = new JSONArray(zone.syncData.getString("wishlist"));
                            WishListManager.saveWishListItems(respArray);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        if (!zone.syncData.getString("membership").equals("")) {
                            JSONObject membershipJson = new JSONObject(zone.syncData.getString("membership"));
                            ((BizBaseActivity) zone.getActivity()).bizDataManager.saveMembership(membershipJson, zone.getContext());
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // membershipDiscount is copied without an emptiness check.
                    try {
                        BizDataManager.AppSettings.bizInfo.setMembershipDiscount(zone.syncData.getString("membershipDiscount"));
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        if (!zone.syncData.getString("push").equals("")) {
                            JSONObject pushJson = new JSONObject(zone.syncData.getString("push"));
                            // Only the featured array inside the push section is stored.
                            JSONArray data = pushJson.getJSONArray("featured");
                            PushHelper.storePushes(BizDataManager.AppSettings.bizInfo.getBizId(), data);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        if (!zone.syncData.getString("benefits").equals("")) {
                            JSONArray respArray = new JSONArray(zone.syncData.getString("benefits"));
                            ((BizBaseActivity) zone.getActivity()).bizDataManager.saveBenefits(respArray, zone.getContext());
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        // Meetings are upserted one by one, then every stored meeting of this
                        // business whose id was not in the reply is deleted. A reply with ids 4
                        // and 9 leaves only meetings 4 and 9 for this business, and an empty
                        // featured array skips the delete.
                        if (!zone.syncData.getString("meetings").equals("0")) {
                            JSONObject meetingsJson = new JSONObject(zone.syncData.getString("meetings"));
                            JSONArray meetingsArray = meetingsJson.getJSONArray("featured");
                            List<String> meets = new ArrayList<>();
                            for (int i = 0; i < meetingsArray.length(); i++) {
                                JSONObject jsonObject = meetingsArray.getJSONObject(i);
                                // Every field of the meeting is copied into a map, so an absent
                                // optional field reads as null.
                                Iterator<String> iter = jsonObject.keys();
                                HashMap<String, Object> meeting = new HashMap<>();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    meeting.put(key, jsonObject.get(key));
                                }

                                meets.add(sqlNumber(meeting.get("meet_id")));
                                // Numeric columns go through sqlNumber, and text columns have
                                // single quotes doubled. The device meeting id and the two payment
                                // fields become empty strings when absent.
                                String query = String.format("insert or replace into tbl_events " +
                                                "(meet_id,meet_secondary_id, meet_biz_id, meet_emp_id " +
                                                ", meet_emp_name , meet_type_id , meet_type_name " +
                                                ", meet_start_timestamp , meet_end_timestamp, meet_cust_name," +
                                                "meet_emp_pic," +
                                                "meet_device_meeting_id," +
                                                "meet_payment_source," +
                                                "meet_payment_source_id" +
                                                ") " +
                                                "values " +
                                                "(%s,%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s','%s','%s','%s')",
                                        sqlNumber(meeting.get("meet_id")),
                                        sqlNumber(meeting.get("meet_secondary_id")),
                                        sqlNumber(zone.bizId),
                                        sqlNumber(meeting.get("meet_emp_id")),
                                        meeting.get("meet_emp_name").toString().replace("'", "''"),
                                        sqlNumber(meeting.get("meet_type_id")),
                                        meeting.get("meet_type_name").toString().replace("'", "''"),
                                        String.valueOf(meeting.get("meet_start_timestamp")).replace("'", "''"),
                                        String.valueOf(meeting.get("meet_end_timestamp")).replace("'", "''"),
                                        meeting.get("meet_cust_name").toString().replace("'", "''"),
                                        meeting.get("meet_emp_pic").toString().replace("'", "''"),
                                        meeting.get("meet_device_meeting_id") != null ? meeting.get("meet_device_meeting_id").toString().replace("'", "''") : "",
                                        meeting.get("meet_payment_source") != null ? meeting.get("meet_payment_source").toString().replace("'", "''") : "",
                                        meeting.get("meet_payment_source_id") != null ? meeting.get("meet_payment_source_id").toString().replace("'", "''") : ""
                                );
                                zone.viewHelper.executeQuery(query);
                            }
                            if (meets.size() > 0) {
                                String values = AppUtils.joinWithSeparator(meets, ",");
                                // The kept ids are joined with commas, such as "4,9", into the
                                // not-in list.
                                String query = String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", values, sqlNumber(zone.bizId));
                                zone.viewHelper.executeQuery(query);
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        JSONArray couponsArray = new JSONArray(zone.syncData.getString("coupons"));
                        // A first element with recordID "0" means there are no coupons. Otherwise
                        // each element whose data is not "0" contributes the first row of its rows
                        // array.
                        if (!couponsArray.getJSONObject(0).getString("recordID").equals("0")) {
                            for (int i = 0; i < couponsArray.length(); i++) {
                                JSONObject coupon = couponsArray.getJSONObject(i);
                                if (!coupon.getString("data").equals("0")) {
                                    JSONObject intTable = new JSONObject(coupon.getString("data"));
                                    JSONArray respArray = (JSONArray) intTable.get("rows");
                                    JSONObject couponObj = (JSONObject) respArray.get(0);
                                    PTCouponObject couponItem = new PTCouponObject();
                                    couponItem.setRecordId(couponObj.getString("recordID"));
                                    couponItem.setBizId(couponObj.getString("bizID"));
                                    couponItem.setType(couponObj.getString("cuponType"));
                                    couponItem.setNumberOfClaims(couponObj.getString("cuponClaimed"));
                                    couponItem.setHeader(couponObj.getString("cuponHeader"));
                                    couponItem.setCouponImageName(couponObj.getString("cuponImage"));
                                    couponItem.setShortDescription(couponObj.getString("shortDescription"));
                                    couponItem.setTimeLeft(couponObj.getString("timeLeft"));
                                    couponItem.setHours(couponObj.getString("hours"));
                                    couponItem.setDisclaimer(couponObj.getString("disclaimer"));
                                    couponItem.setFulldescription(couponObj.getString("full_description"));
                                    couponItem.setTermsLink(couponObj.getString("terms"));
                                    couponItem.setEndDate(couponObj.getString("enddate"));
                                    couponItem.setIconImageName(couponObj.getString("bizIcon"));
                                    couponItem.setCategoryName(couponObj.getString("cat_name"));
                                    couponItem.setPrice(couponObj.getString("price"));
                                    couponItem.setVat(couponObj.getString("vat"));
                                    couponItem.setItemId(couponObj.getString("item_id"));
                                    couponItem.setItemType(Integer.parseInt(couponObj.getString("item_type")));
                                    couponItem.setLongi(couponObj.getString("long"));
                                    couponItem.setLati(couponObj.getString("lati"));
                                    couponItem.setSms(couponObj.getString("sms"));
                                    couponItem.setPhone(couponObj.getString("call"));
                                    couponItem.setEmail(couponObj.getString("email"));


                                    // Inserts or replaces the coupon. Backslash-escaped quotes in
                                    // the text fields are turned back into plain quotes and then
                                    // doubled for SQL. price, vat and item_id use sqlNumber, and
                                    // the short-name column takes the business name from
                                    // AppSettings.
                                    String query = String.format("INSERT or replace INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) " +
                                                    "VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                                            couponItem.getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getType().replace("'", "''"),
                                            couponItem.getNumberOfClaims().replace("'", "''"),
                                            couponItem.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getEndDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),

                                            couponItem.getLongi().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getLati().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getPhone().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getSms().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            couponItem.getEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            BizDataManager.AppSettings.bizInfo.getBizName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            sqlNumber(couponItem.getPrice()),
                                            sqlNumber(couponItem.getVat()),
                                            sqlNumber(couponItem.getItemId()),
                                            coupon.getString("redeem_code").replace("'", "''")
                                    );

                                    zone.viewHelper.executeQuery(query);
                                    // The redeem date is applied afterwards, matched by redeem
                                    // code.
                                    query = String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'",
                                            coupon.getString("redeem_date").replace("'", "''"),
                                            coupon.getString("redeem_code").replace("'", "''")
                                    );
                                    zone.viewHelper.executeQuery(query);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Each remaining section is parsed and handed to its store only when
                    // non-empty; a JSON error in one section is logged and does not stop the
                    // others.
                    try {
                        if (!zone.syncData.getString("orders").equals("")) {
                            JSONArray orderResp = new JSONArray(zone.syncData.getString("orders"));
                            StoreOrderApi.saveOrders(orderResp);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        if (!zone.syncData.getString("requests").equals("")) {
                            JSONArray ordersResp = new JSONArray(zone.syncData.getString("requests"));
                            StoreOrderApi.syncOrders(ordersResp);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    try {
                        if (!zone.syncData.getString("documents").equals("")) {
                            JSONArray docArray = new JSONArray(zone.syncData.getString("documents"));
                            DocumentManager.syncDocuments(docArray);

                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    try {
                        if (!zone.syncData.getString("friends").equals("")) {
                            JSONArray friendArray = new JSONArray(zone.syncData.getString("friends"));
                            CustomerService.saveFriends(BizDataManager.AppSettings.bizInfo.getBizId(), friendArray);
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Tabs are rebuilt after the sections above are stored, including the customer
                    // section, whose thread is awaited first.
                    try {
                        customerSave.join();
                    } catch (InterruptedException ignored) {
                    }
                    zone.populateTabs();
                }
                super.handleMessage(msg);
            }
        }
    }
}
