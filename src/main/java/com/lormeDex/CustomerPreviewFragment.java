/*
 * Shows one customer's profile to a business admin and lets staff act on it from tabs. The tabs
 * cover details, benefits, orders, coupons, history, groups, meetings and reward cards, and
 * several of them are added only depending on BizUtils.hasPermission. On first creation
 * onCreateView asks CustomerService for the customer's data, and onResponse stores the reply in
 * customerData and fills every tab through populateSections. Row clicks open popups on the host
 * activity, and their confirm buttons send redeem, punch, order-status or payment-status requests.
 * The matching replies in onResponse update the lists using the row, position and object saved
 * when the popup opened.
 */
package com.lormeDex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldeto.AppointmentAdapter2;
import com.meldeto.CouponAdapter3;
import com.meldeto.CustomerGroupAdapter;
import com.meldeto.CustomerHistoryAdapter;
import com.meldeto.LoyaltyAdapter;
import com.meldeto.OrderAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.CustomerHistory;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.ProductInfo;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.admin.elements.BizUtils;
import com.admin.elements.CustomerService;
import com.admin.elements.StoreOrderApi;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Acts as the click listener for the save and scan buttons, as the reply listener for both
 * CustomerService and StoreOrderApi, and as the ScrollListener of the stats scroll view. All
 * replies come back into the one onResponse method, told apart by response code.
 */
public class CustomerPreviewFragment extends BaseFormFragment implements View.OnClickListener , CustomerService.ResponseListener , StoreOrderApi.Callback, ScrollListener
{
    //Components
    TabHost tabHost;
    /**
     * The list row passed in by the most recent reward, coupon or reward-card click. A redeem
     * reply with result "1" makes this row visible.
     */
    private LinearLayout rowLayout;

    //Data Objects
    PTCustomerData customerData;
    PTCustomer customer;
    /**
     * The order whose popup was opened last. The status and payment replies write the new values
     * into it.
     */
    private PTOrderObject selectedOrder;
    /**
     * The reward card whose punch popup was opened last. The punch reply reads its stamp count and
     * updates it.
     */
    private PTLoyaltyObject selectedLoyalty;
    /**
     * Holds the chosen order status, or the payment status id, from the latest order popup. It is
     * written to the order only when the reply arrives.
     */
    private String orderStatus;
    /**
     * The text of the chosen radio button. It is written to the order together with orderStatus.
     */
    private String orderStatusLabel;
    /**
     * The same list object that orderAdapter shows, so changing an entry and calling
     * notifyDataSetChanged redraws that row.
     */
    private ArrayList<PTOrderObject> orders;
    /**
     * The text box of the latest redeem popup. Both the popup's confirm button and a returning
     * scan read from it or write to it.
     */
    private EditText codeInput;

    //Adapters
    CustomerHistoryAdapter historyAdapter = null;
    CustomerGroupAdapter groupAdapter = null;
    LoyaltyAdapter rewardAdapter = null;
    CouponAdapter3 couponAdapter = null;
    LoyaltyAdapter rewardCardAdapter = null;
    OrderAdapter orderAdapter = null;
    AppointmentAdapter2 meetingAdapter = null;

    /**
     * Shared by the reward-card and order popups, whichever opened last. The punch reply indexes
     * loyaltyCards with it and the order replies index orders with it.
     */
    private int selectedPosition = 0;
    /**
     * The same list object that rewardCardAdapter shows. A punch reply removes an entry from it or
     * edits one.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCards;

    // Tabs
    int currentTab = 0;
    /**
     * Says which submit call a scanned code goes to: "reward", "coupon" or empty for none. It is
     * set from the tab id each time the tab changes.
     */
    private String pendingRedeemType = "";

    /**
     * Compared against the result code in onActivityResult, not the request code, to recognise a
     * returned scan.
     */
    public static int scanResultCode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is inflated without attaching to the container. rootView and container are both
        // assigned before super.onCreateView runs.
        rootView = inflater.inflate(R.layout.admin_preview_customer_fragment, container, false);

        this.container = container;

        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        args.getString("mType");

        // The customer must be passed under "customer_data". Everything below reads its ids, name,
        // email and picture.
        customer = (PTCustomer)args.getSerializable("customer_data");

        ((MyApp) getActivity()).setToolbarMode(true, false);
        ((MyApp) getActivity()).clearToolbarActions();
        ((MyApp) getActivity()).clearHeader();

        loadCustomerInfo();

        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        // The save bar is styled and wired here, but onClick saves only while the groups tab is
        // current.
        LinearLayout save_form_button = (LinearLayout) rootView.findViewById(R.id.btn_save_form);

        save_form_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        save_form_button.setOnClickListener(this);

        // On finger-up, clicks the view if it is clickable and not focused. It returns false so
        // the view's own touch handling still runs.
        save_form_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus() && v.isClickable()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        AppUtils.setTint((ImageView) getActivity().findViewById(R.id.btnOkPopUp), ContextCompat.getColor(getContext(), R.color.white));
        AppUtils.setTint((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.white));

        tabHost = (TabHost)rootView.findViewById(R.id.tabHost);
        // Must run before any addTab when the TabHost is looked up by id.
        tabHost.setup();

        // Tabs are added in this order: details, benefits, orders, coupons, history, groups,
        // meetings, reward cards, leaving out any whose permission check fails. A tab's index
        // therefore varies; for example, with orders and coupons left out, history is index 2
        // instead of 4.
        TabHost.TabSpec mTabSpec1 = tabHost.newTabSpec("details");
        mTabSpec1.setContent(R.id.tabDetails);
        mTabSpec1.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_397)));
        tabHost.addTab(mTabSpec1);

        TabHost.TabSpec mTabSpec2 = tabHost.newTabSpec("benefits");
        mTabSpec2.setContent(R.id.tabRewards);
        mTabSpec2.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_379)));
        tabHost.addTab(mTabSpec2);

        // The orders tab is added only when hasPermission("shopOrders") returns false.
        // populateSections uses the same check to hide tabOrders instead of filling it.
        if (!BizUtils.hasPermission("shopOrders"))
        {
            TabHost.TabSpec mTabSpecOrders = tabHost.newTabSpec("orders");
            mTabSpecOrders.setContent(R.id.tabOrders);
            mTabSpecOrders.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_277)));
            tabHost.addTab(mTabSpecOrders);
        }

        if (!BizUtils.hasPermission("coupons"))
        {
            TabHost.TabSpec mTabSpecCoupons = tabHost.newTabSpec("coupons");
            mTabSpecCoupons.setContent(R.id.tabCoupons);
            mTabSpecCoupons.setIndicator(createTabIndicator(getResources().getString(R.string.coupons)));
            tabHost.addTab(mTabSpecCoupons);
        }

        TabHost.TabSpec mTabSpec5 = tabHost.newTabSpec("history");
        mTabSpec5.setContent(R.id.tabHistory);
        mTabSpec5.setIndicator(createTabIndicator(getResources().getString(R.string.ricent_activit)));
        tabHost.addTab(mTabSpec5);

        if (!BizUtils.hasPermission("groups"))
        {
            TabHost.TabSpec mTabSpec6 = tabHost.newTabSpec("groups");
            mTabSpec6.setContent(R.id.tabGroups);
            mTabSpec6.setIndicator(createTabIndicator(getResources().getString(R.string.groups)));
            tabHost.addTab(mTabSpec6);
        }

        TabHost.TabSpec mTabSpec7 = tabHost.newTabSpec("meetings");
        mTabSpec7.setContent(R.id.tabMeetings);
        mTabSpec7.setIndicator(createTabIndicator(getResources().getString(R.string.meetings)));
        tabHost.addTab(mTabSpec7);



        if (!BizUtils.hasPermission("loyaltyCards"))
        {
            TabHost.TabSpec mTabSpec72 = tabHost.newTabSpec("reward_cards");
            mTabSpec72.setContent(R.id.tabRewardCards);
            // Line breaks in the label are replaced with spaces so the indicator shows it on one
            // line.
            mTabSpec72.setIndicator(createTabIndicator(getResources().getString(R.string.reward_cards).replace("\n", " ")));
            tabHost.addTab(mTabSpec72);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // The tab index is kept, and the tab id picks the redeem type, since indices
                // shift with permissions.
                currentTab = tabHost.getCurrentTab();

                // Cleared first so that a scan on any tab other than benefits or coupons submits
                // nothing.
                pendingRedeemType = "";

                if ("benefits".equals(tabId)) {
                    pendingRedeemType = "reward";
                }

                if ("coupons".equals(tabId)) {
                    pendingRedeemType = "coupon";
                }

                // Leaving a tab drops any save flag set by the save button on the groups tab.
                saving = false;

                hideAllSections();
            }
        });

        // currentTab is a field, so a rebuilt view reopens the tab that was last selected, by
        // index.
        tabHost.setCurrentTab(currentTab);

        // Applies the save-bar visibility and tab styling for the starting tab, the same work the
        // change listener does on each switch.
        hideAllSections();

        // The stats scroll view reports its movement to onScrollChanged in this class.
        ScrollViewExt scroll = (ScrollViewExt) rootView.findViewById(R.id.statsScroll);

        scroll.setScrollViewListener(this);

        // Data is fetched only the first time. When the view is rebuilt with customerData still
        // held, the sections are filled straight from it. The reply with
        // customerDetailsRequestCode calls populateSections later.
        if (customerData == null)
        {
            // applySpaceHeight runs before the fetch is started. When data is already held, the
            // save bar is set instead by hideAllSections.
            applySpaceHeight();

            CustomerService service = new CustomerService(this);

            service.fetchCustomerDetails(customer.getBizId(), customer.getCustNumber());
        }
        else {
            populateSections();
        }

        ((MyApp)getActivity()).setToolbarLocked(false);

        return rootView;
    }

    /**
     * Shows the save bar on the details and groups tabs and hides it on every other tab, then
     * restyles the tab labels through validateAndSave. Despite its name it hides no section
     * content.
     */
    private void hideAllSections()
    {
        // The save bar is visible only on the details and groups tabs.
        if (!"details".equals(tabHost.getCurrentTabTag()) && !"groups".equals(tabHost.getCurrentTabTag()))
        {
            hideSaveBar();
        }
        else
        {
            showSaveBar();
        }

        validateAndSave();
    }

    /**
     * Fills the header with the customer's first name, email and avatar, then prepares the
     * activity toolbar with the same name and a small avatar. Both are set to alpha 0 here.
     */
    public void loadCustomerInfo() {
        ImageManager imgManager = new ImageManager(getActivity());
        pendingCount = rootView.findViewById(R.id.nameWrapper).getMeasuredHeight();
        TextView businessName = (TextView) rootView.findViewById(R.id.customerName);
        businessName.setText(customer.getCustFirstName());
        TextView businessUrl = (TextView) rootView.findViewById(R.id.emailText);
        businessUrl.setText(customer.getCustEmail());

        //loadCustomerImage
        final ImageView imgButton = (ImageView) rootView.findViewById(R.id.imgButton);

        try {
            // The picture URL is the "paptapUrl" preference, then "/cust_pic/", the business id
            // and the trimmed picture name. For example, base "B", business "12" and picture "
            // a.jpg " give "B/cust_pic/12/a.jpg". AppUtils.chooseUrl then gets this URL and the
            // picture name, and loadImage loads its result at 30 by 30 with the avatar drawable as
            // placeholder.
            String url = String.format("%s/cust_pic/%s/%s", AppUtils.getPreference("paptapUrl", getActivity()), customer.getBizId(), customer.getCustPic().trim());
            url = AppUtils.chooseUrl(url, customer.getCustPic().trim());
            imgManager.loadImage(url, getActivity(), imgButton, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {

            // Any exception while building or loading the URL, such as from a null picture name,
            // is printed and the header keeps its default image.
            ThrowableExtension.printStackTrace(e);
        }

        ((MyApp)getActivity()).toolbarTitle.setAlpha(0);
        ((MyApp)getActivity()).toolbarTitle.setText(customer.getCustFirstName());
        ((MyApp)getActivity()).toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        AppUtils.setTint(((MyApp)getActivity()).toolbarBackButton, ContextCompat.getColor(getContext(), R.color.adminFormLabel));

        // Built with the same formula as the header image. The URL is also stored as the toolbar
        // image's tag.
        final String small_url = AppUtils.chooseUrl(String.format("%s/cust_pic/%s/%s", AppUtils.getPreference("paptapUrl", getContext()), customer.getBizId(), customer.getCustPic().trim()), customer.getCustPic().trim());

        ((MyApp)getActivity()).toolbarImage.setAlpha(0);
        ((MyApp)getActivity()).toolbarImage.setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).toolbarImage.setTag(small_url);

        try {
            imgManager.loadImage(small_url, getActivity(), ((MyApp)getActivity()).toolbarImage, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {

            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Restyles every tab indicator: each label is drawn in black at 40% opacity with a transparent
     * underline bar. The current tab's label is then drawn fully opaque in the dark blue with a
     * dark blue bar. It sends or validates nothing.
     */
    private void validateAndSave()
    {

        for (int x = 0; x < tabHost.getTabWidget().getChildCount(); x++)
        {
            // Each indicator view must contain R.id.textView and R.id.indicator, as made by
            // createTabIndicator.
            TextView tx = (TextView) tabHost.getTabWidget().getChildAt(x).findViewById(R.id.textView);

            tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tx.setAlpha((float) 0.4);

            LinearLayout indicator = (LinearLayout)tabHost.getTabWidget().getChildAt(x).findViewById(R.id.indicator);

            indicator.setBackgroundColor(Color.TRANSPARENT);
        }

        TextView tx = (TextView) tabHost.getCurrentTabView().findViewById(R.id.textView);

        tx.setAlpha(1);
        tx.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        LinearLayout indicator = (LinearLayout)tabHost.getCurrentTabView().findViewById(R.id.indicator);

        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    //region Tabs
    private View createTabIndicator(String text) {
        // Inflates the text-only tab layout against the container without attaching it. TabHost
        // takes the returned view as the indicator.
        View tabLayout = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, container, false);

        TextView textView = (TextView)tabLayout.findViewById(R.id.textView);

        textView.setTypeface(openSansSemiboldFont);
        textView.setText(text);

        return tabLayout;
    }
    //endregion

    private void populateSections()
    {
        //Populate Details
        populateDetails();

        // Each permission check here matches the one used when the tab was added. Where
        // hasPermission returns true, no tab exists, so its content view is set to GONE instead of
        // being filled.
        if (!BizUtils.hasPermission("groups"))
        {
            //Populate Groups
            populateGroups();
        }
        else
        {
            rootView.findViewById(R.id.tabGroups).setVisibility(View.GONE);
        }

        //Populate History
        populateHistory();

        //Populate Rewards
        populateRewards();

        if (!BizUtils.hasPermission("coupons"))
        {
            //Populate Coupons
            populateCoupons();
        }
        else
        {
            rootView.findViewById(R.id.tabCoupons).setVisibility(View.GONE);
        }

        if (!BizUtils.hasPermission("loyaltyCards"))
        {
            //Populate Reward Cards
            populateRewardCards();
        }
        else
        {
            rootView.findViewById(R.id.tabRewardCards).setVisibility(View.GONE);
        }

        if (!BizUtils.hasPermission("shopOrders"))
        {
            //Populate Orders
            populateOrders();
        }
        else
        {
            rootView.findViewById(R.id.tabOrders).setVisibility(View.GONE);
        }

        //Populate Meetings
        populateMeetings();
    }

    private void populateHistory()
    {
        // Must run only after customerData is set, either from the reply with
        // customerDetailsRequestCode or from data kept by an earlier view.
        ArrayList<CustomerHistory> customerHistories = customerData.getCustomerHistories();

        // An empty list hides the RecyclerView and shows the noHistory message. No adapter is
        // made, so historyAdapter stays null.
        if (customerHistories.size() > 0) {
            // Row click and long-click handlers are empty, so history rows are display-only.
            historyAdapter = new CustomerHistoryAdapter(getActivity(), customerHistories, R.layout.admin_preview_history_element, new CustomerHistoryAdapter.OnCustomerHistoryClickListener()
            {
                @Override
                public void onCustomerHistoryClick(CustomerHistory history) {

                }

            }, new CustomerHistoryAdapter.OnCustomerHistoryLongClickListener()
            {
                @Override
                public void onCustomerHistoryLongClick(CustomerHistory history) {

                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listHistory);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            rootView.findViewById(R.id.tabHistoryLabel).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

            lv.setLayoutManager(llm);
            lv.setAdapter(historyAdapter);


            // At scroll offset 0 the history shade fades out and onReset runs. Any other offset
            // fades the shade in and passes the offset to onStatusChanged.
            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
             {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {

                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);


                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade((ImageView) rootView.findViewById(R.id.history_shade));
                        onReset();

                    }
                    else
                    {
                        fadeInShade((ImageView) rootView.findViewById(R.id.history_shade));
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
           rootView.findViewById(R.id.listHistory).setVisibility(View.GONE);
           rootView.findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
        }
    }

    private void populateDetails()
    {
        // The action names are set before populateFields builds the detail fields into
        // tabHomeContent from customerData.getDetails().
        formAction = "customerDetails";
        saveAction = "setCustomerDetails";

        //Populate Customer Details holder
        LinearLayout details = (LinearLayout) rootView.findViewById(R.id.tabHomeContent);

        populateFields(customerData.getDetails(), details);
    }

    private void populateGroups()
    {
        ArrayList<CustomerGroup> customerGroups = customerData.getCustomerGroups();
        if (customerGroups.size() > 0)
        {
            // groupAdapter is set only when the customer has groups. saveCustomerForm sends
            // groupAdapter.groups and does nothing while it is null.
            groupAdapter = new CustomerGroupAdapter(getActivity(), customerGroups, R.layout.admin_preview_group_element, new CustomerGroupAdapter.OnCustomerGroupClickListener()
            {
                @Override
                public void onCustomerGroupClick(CustomerGroup group) {

                }

            }, new CustomerGroupAdapter.OnCustomerGroupLongClickListener()
            {
                @Override
                public void onCustomerGroupLongClick(CustomerGroup group) {
                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listGroups);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(groupAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {

                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);


                    // At offset 0 it calls fadeOutShade and onReset. Otherwise it calls
                    // populateForm and then onStatusChanged with the offset. The reward, coupon,
                    // reward-card, order and meeting lists below use the same two branches.
                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();

                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listGroups).setVisibility(View.GONE);
            rootView.findViewById(R.id.noGroups).setVisibility(View.VISIBLE);
        }
    }

    private void populateRewards()
    {
        ArrayList<PTLoyaltyObject> loyaltyTotalRewards =  customerData.getLoyaltyRewards();

        if (loyaltyTotalRewards.size() > 0)
        {
            // Tapping a reward opens a redeem popup for a code typed in or scanned. The row is
            // remembered so a successful reply can show it.
            rewardAdapter = new LoyaltyAdapter(getActivity(), loyaltyTotalRewards, R.layout.admin_preview_reward_element, new LoyaltyAdapter.OnLoyaltyClickListener()
            {
                @Override
                public void onLoyaltyClick(final PTLoyaltyObject loyalty, final LinearLayout layout, int pos) {

                    ((MyApp)getActivity()).showPopup("", true);

                    LinearLayout holder = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // Inflating with attachToRoot true returns the holder itself, so layout2 is
                    // popupData and the lookups below search the whole popup.
                    LinearLayout layout2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem,holder, true);

                    LinearLayout cuponCut = (LinearLayout) layout2.findViewById(R.id.cuponCut);

                    TextView codeLabel = (TextView) layout2.findViewById(R.id.codeLabel);

                    codeLabel.setText(loyalty.getHeader());

                    GradientDrawable gd = (GradientDrawable) cuponCut.getBackground();
                    // Draws a white dashed border, 3 pixels wide with 25-pixel dashes and gaps, on
                    // the popup's shape background. The background must be a GradientDrawable or
                    // the cast throws.
                    gd.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25 * 1f, 25 * 1f);

                    TextView qr = (TextView) layout2.findViewById(R.id.qr);
                    // The underlined "qr" text routes to onClick, which opens the scanner. The
                    // scan result then lands in codeInput.
                    qr.setOnClickListener(CustomerPreviewFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    codeInput = (EditText) layout2.findViewById(R.id.textBox);

                    // The row is kept so a successful redeem reply (redeemRequestCode) can make
                    // it visible.
                    rowLayout = layout;

                    ImageView canButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                    // The OK button belongs to the activity, so each popup replaces its listener.
                    // Only the latest popup's handler runs.
                    canButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), codeInput.getWindowToken());

                            // The check trims the text, but submitRedeemCode reads codeInput again
                            // and sends the text as typed.
                            if (codeInput.getText().toString().trim().isEmpty()) {
                                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            } else {
                                submitRedeemCode();
                            }
                        }
                    });
                }

            }, new LoyaltyAdapter.OnLoyaltyLongClickListener()
            {
                @Override
                public void onLoyaltyLongClick(PTLoyaltyObject loyalty) {
                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listRewards);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(rewardAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();
                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listRewards).setVisibility(View.GONE);
            rootView.findViewById(R.id.noRewards).setVisibility(View.VISIBLE);
        }
    }

    private void populateCoupons()
    {
        ArrayList<PTCouponObject> coupons =  customerData.getCoupons();

        if (coupons.size() > 0)
        {
            // Same flow as rewards, but confirming calls submitCouponRedeem. The selected coupon
            // object itself is not kept.
            couponAdapter = new CouponAdapter3(getActivity(), coupons, R.layout.admin_preview_reward_element, new CouponAdapter3.OnCouponClickListener()
            {
                @Override
                public void onCouponClick(PTCouponObject coupon, final LinearLayout layout) {


                    ((MyApp)getActivity()).showPopup("", true);

                    LinearLayout holder = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    LinearLayout layout2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem,holder, true);

                    LinearLayout cuponCut = (LinearLayout) layout2.findViewById(R.id.cuponCut);

                    TextView codeLabel = (TextView) layout2.findViewById(R.id.codeLabel);
                    TextView header = (TextView) layout2.findViewById(R.id.header);

                    TextView qr = (TextView) layout2.findViewById(R.id.qr);
                    qr.setOnClickListener(CustomerPreviewFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    codeInput = (EditText) layout2.findViewById(R.id.textBox);

                    rowLayout = layout;

                    codeLabel.setText(coupon.getHeader());
                    // Only the coupon popup sets this header text. The reward popup keeps the
                    // layout's default header.
                    header.setText(getResources().getString(R.string.redeem_coupon_header));

                    GradientDrawable gd = (GradientDrawable) cuponCut.getBackground();
                    gd.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25 * 1f, 25 * 1f);

                    ImageView canButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                    canButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), codeInput.getWindowToken());

                            if (codeInput.getText().toString().trim().isEmpty()) {
                                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            } else {
                                submitCouponRedeem();
                            }
                        }
                    });
                }

                }, new CouponAdapter3.OnCouponLongClickListener()
            {
                @Override
                public void onCouponLongClick(PTCouponObject coupon) {
                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listCoupons);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(couponAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();
                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listCoupons).setVisibility(View.GONE);
            rootView.findViewById(R.id.noCoupons).setVisibility(View.VISIBLE);
        }
    }

    private void populateRewardCards()
    {
        loyaltyCards = customerData.getLoyaltyCards();

        if (loyaltyCards.size() > 0)
        {
            // Tapping a reward card opens a punch confirmation. The popup has no code input, and
            // confirming sends the punch straight to CustomerService.
            rewardCardAdapter = new LoyaltyAdapter(getActivity(), loyaltyCards, R.layout.admin_preview_reward_element, new LoyaltyAdapter.OnLoyaltyClickListener()
            {
                @Override
                public void onLoyaltyClick(final PTLoyaltyObject loyalty, final LinearLayout layout, int pos)
                {
                    // Row, position and object are saved before the popup opens. The punch reply
                    // (punchLoyaltyRequestCode) relies on all three.
                    rowLayout = layout;
                    selectedPosition = pos;
                    selectedLoyalty = loyalty;

                    ((MyApp)getActivity()).showPopup("", true);

                    LinearLayout holder = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    LinearLayout layout2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_punch,holder, true);

                    LinearLayout cuponCut = (LinearLayout) layout2.findViewById(R.id.cuponCut);

                    TextView codeLabel = (TextView) layout2.findViewById(R.id.codeLabel);

                    codeLabel.setText(loyalty.getHeader());

                    GradientDrawable gd = (GradientDrawable) cuponCut.getBackground();
                    gd.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25 * 1f, 25 * 1f);

                    TextView header = (TextView) layout2.findViewById(R.id.header);

                    // Asks about the next stamp. For example, getStamps "4" and getStampNumber
                    // "10" give "... 5/10?". A non-numeric stamp count makes parseInt throw.
                    header.setText(String.format("%s %s/%s?", getResources().getString(R.string.sure_to_punch), Integer.parseInt(loyalty.getStamps()) + 1, loyalty.getStampNumber()));

                    ImageView canButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                    canButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // With no network only a toast is shown and the popup stays open. With
                            // network the loader shows until onResponse hides it.
                            if (AppUtils.isNetworkConnected(getContext()))
                            {
                                ((MyApp)getActivity()).showLoader("");
                                CustomerService service = new CustomerService(CustomerPreviewFragment.this);
                                service.punchLoyalty(((MyApp)getActivity()).bizInfo.getBizId(), loyalty.getCardId(), loyalty.getCardId(), customer.getCustId());
                            }
                            else
                            {
                                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            }
                        }
                    });

                }

            }, new LoyaltyAdapter.OnLoyaltyLongClickListener()
            {
                @Override
                public void onLoyaltyLongClick(PTLoyaltyObject loyalty) {
                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listRewardCards);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(rewardCardAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);


                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();
                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            rootView.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    private void populateOrders()
    {
        orders = customerData.getOrders();

        // The RecyclerView is looked up before the branch because OrderAdapter takes it as a
        // constructor argument.
        RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listOrders);

        if (orders.size() > 0)
        {

            // One listener handles three action strings from a row: "edit" changes order status,
            // "payment_edit" changes payment status, and "details" opens the order screen.
            orderAdapter = new OrderAdapter(getActivity(), orders, R.layout.admin_preview_order_element, new OrderAdapter.OnOrderActionListener()
            {
                @Override
                public void onOrderAction(final PTOrderObject order, final int pos, String action)
                {
                    if (action.equals("edit"))
                    {
                        // The position and order are saved before the popup so the reply with
                        // orderStatusRequestCode can update both the order and the list entry.
                        selectedPosition = pos;
                        selectedOrder = order;

                        ((MyApp) getActivity()).showPopup("", true);

                        LinearLayout holder = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        final LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_order, holder, true);
                        final TextView header = (TextView) popupView.findViewById(R.id.header);

                        header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#", order.getOrderNumber()));
                        final RadioGroup rd = (RadioGroup) popupView.findViewById(R.id.radioGroupBox);

                        // Order status ids start at 1, so the radio button index is the status
                        // minus 1. For example, status "3" checks the third button. A status
                        // outside the group's range gives a null button and setChecked throws.
                        RadioButton selectedBtn = (RadioButton) rd.getChildAt(Integer.parseInt(order.getOrderStatus()) - 1);

                        selectedBtn.setChecked(true);

                        ImageView canButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                        canButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppUtils.isNetworkConnected(getContext())) {

                                    // Turns the checked button's id back into its child index and
                                    // adds 1. For example, the third button (index 2) sends status
                                    // "3".
                                    int selectedId = rd.indexOfChild(popupView.findViewById(rd.getCheckedRadioButtonId()));
                                    String selectedStatus = String.valueOf(selectedId + 1);

                                    // Status and label are kept until the reply.
                                    // orderStatusRequestCode applies them to the order only then.
                                    orderStatus = selectedStatus;
                                    orderStatusLabel = ((RadioButton) rd.getChildAt(selectedId)).getText().toString();

                                    ((MyApp) getActivity()).showLoader("");
                                    StoreOrderApi storeOrderApi = new StoreOrderApi(CustomerPreviewFragment.this);
                                    storeOrderApi.requestOrderStatus(((MyApp) getActivity()).bizInfo.getBizId(), order.getOrderServerID(), selectedStatus);
                                } else {
                                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });

                    }

                    // Same flow as "edit", but for payment status and the edit-paid popup. Its
                    // reply arrives with codeTwentyFive.
                    if (action.equals("payment_edit"))
                    {
                        selectedPosition = pos;
                        selectedOrder = order;

                        ((MyApp) getActivity()).showPopup("", true);

                        LinearLayout holder = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        final LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_paid, holder, true);
                        final TextView header = (TextView) popupView.findViewById(R.id.header);

                        header.setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#", order.getOrderNumber()));
                        final RadioGroup rd = (RadioGroup) popupView.findViewById(R.id.radioGroupBox);

                        // Payment status ids start at 0 and match the radio index directly. For
                        // example, "0" checks the first button.
                        RadioButton selectedBtn = (RadioButton) rd.getChildAt(Integer.parseInt(order.getPaymentStatusId()));

                        selectedBtn.setChecked(true);

                        ImageView canButton = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                        canButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (AppUtils.isNetworkConnected(getContext())) {
                                    int selectedId = rd.indexOfChild(popupView.findViewById(rd.getCheckedRadioButtonId()));
                                    // No offset is added here, unlike order status. The second
                                    // button (index 1) sends "1".
                                    String selectedStatus = String.valueOf(selectedId);

                                    orderStatus = selectedStatus;
                                    orderStatusLabel = ((RadioButton) rd.getChildAt(selectedId)).getText().toString();

                                    ((MyApp) getActivity()).showLoader("");
                                    StoreOrderApi storeOrderApi = new StoreOrderApi(CustomerPreviewFragment.this);
                                    storeOrderApi.requestOrderPaymentStatus(((MyApp) getActivity()).bizInfo.getBizId(), order.getOrderServerID(), selectedStatus);
                                } else {
                                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });
                    }

                    // The toolbar is switched to the order's title and colours before the order
                    // screen opens. onDetach restores the toolbar.
                    if (action.equals("details"))
                    {
                        ((MyApp)getActivity()).toolbarTitle.setText(String.format("%s %s", getResources().getString(R.string.menu_label_375), order.getOrderNumber()));

                        ((MyApp)getActivity()).toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        ((MyApp)getActivity()).toolbarImage.setVisibility(View.GONE);

                        AppUtils.setTint(((MyApp)getActivity()).toolbarBackButton, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

                        // The bundle tells the opened screen which layout and module to show. It
                        // passes the order object and a payment_status of "1".
                        Bundle args = new Bundle();

                        args.putString("Label", "");
                        args.putString("Layout", "order");
                        args.putString("ms_view_type", "Order_info");
                        args.putString("modID", "9");
                        args.putString("biz_id", ((MyApp) getActivity()).bizInfo.getBizId());
                        args.putString("biz_num_mod", ((MyApp) getActivity()).bizInfo.getBizNumMod());
                        args.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), order.getOrderNumber()));
                        args.putSerializable("order_data", order);
                        args.putString("payment_status", "1");

                        ((MyApp)getActivity()).openFragment("Order_info_Fragment", true, args);
                    }
                }

            }, new OrderAdapter.OnOrderLongClickListener()
            {
                @Override
                public void onOrderLongClick(PTOrderObject order) {
                }
            }, lv, new OrderAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                }
            });

            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(orderAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();
                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());

                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listOrders).setVisibility(View.GONE);
            rootView.findViewById(R.id.noOrders).setVisibility(View.VISIBLE);
        }
    }

    private void populateMeetings()
    {
        ArrayList<ProductInfo> productInfoList = customerData.getMeetings();

        if (productInfoList.size() > 0)
        {
            // Meetings are display-only: both click handlers are empty.
            meetingAdapter = new AppointmentAdapter2(getActivity(), productInfoList, R.layout.admin_preview_meeting_element, new AppointmentAdapter2.OnAppointmentClickListener()
            {
                @Override
                public void onAppointmentClick(ProductInfo productInfo, int pos) {

                }

            }, new AppointmentAdapter2.OnAppointmentLongClickListener()
            {
                @Override
                public void onAppointmentLongClick(ProductInfo productInfo, int pos) {

                }
            });

            RecyclerView lv = (RecyclerView) rootView.findViewById(R.id.listMeetings);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            lv.setLayoutManager(llm);
            lv.setAdapter(meetingAdapter);

            lv.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {

                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        fadeOutShade();
                        onReset();

                    }
                    else
                    {
                        populateForm();
                        onStatusChanged(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }
        else
        {
            rootView.findViewById(R.id.listMeetings).setVisibility(View.GONE);
            rootView.findViewById(R.id.noMeetings).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the code from the latest redeem popup together with the customer id. The reply is
     * handled under redeemRequestCode in onResponse.
     */
    private void submitRedeemCode()
    {
        if (AppUtils.isNetworkConnected(getContext()))
        {
            ((MyApp)getActivity()).showLoader("");
            CustomerService service = new CustomerService(this);
            // The second argument is sent as an empty string.
            service.redeemReward(((MyApp)getActivity()).bizInfo.getBizId(), "", codeInput.getText().toString(), customer.getCustId());
        }
        else
        {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The coupon counterpart of submitRedeemCode. It reads the same codeInput field with the same
     * empty second argument.
     */
    private void submitCouponRedeem()
    {
        if (AppUtils.isNetworkConnected(getContext()))
        {
            ((MyApp)getActivity()).showLoader("");
            CustomerService service = new CustomerService(this);
            service.redeemCoupon(((MyApp)getActivity()).bizInfo.getBizId(), "", codeInput.getText().toString(), customer.getCustId());
        }
        else
        {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Shrinks the spacer to 1 and hides both the save bar and its shade. Used on tabs other than
     * details and groups.
     */
    private void hideSaveBar()
    {
        setSpaceHeight(1);

        rootView.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }

    /**
     * Restores the spacer through applySpaceHeight and shows the save bar and its shade.
     */
    private void showSaveBar()
    {
        applySpaceHeight();

        rootView.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Saves the customer's group membership from the group list. It is reached only from the save
     * button on the groups tab.
     */
    private void saveCustomerForm()
    {
        // With no groupAdapter there is nothing to send. The button, disabled by onClick, is made
        // clickable again at once.
        if (groupAdapter == null)
        {
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
            return;
        }

        ((MyApp)getActivity()).showLoader("");

        CustomerService service = new CustomerService(this);
        // The reply arrives with customerGroupsRequestCode, or with code 0 on failure, and both
        // re-enable the save button.
        service.setCustomerGroups(customer.getBizId(), customer.getCustId(), groupAdapter.groups);
    }

    //region Parent Overrides
    @Override
    public void onDetach() {
        // Resets the activity toolbar title to the members string and restores the toolbar changed
        // by loadCustomerInfo and the order details action.
        super.onDetach();

        ((MyApp)getActivity()).setToolbarTitle(getResources().getString(R.string.members));

        ((MyApp)getActivity()).restoreToolbar();
    }
    //endregion

    @Override
    public void onClick(View v) {

        // Saving runs only on the groups tab. The button is disabled until a reply with code 0 or
        // customerGroupsRequestCode enables it again.
        if (v.getId() == R.id.btn_save_form && "groups".equals(tabHost.getCurrentTabTag()))
        {
            // Disabling the button stops a second tap from sending another save before the reply
            // arrives.
            saving = true;

            v.setClickable(false);

            saveCustomerForm();
        }

        // The scanner is started with request code 1. Its reply is recognised in onActivityResult
        // by result code.
        if (v.getId() == R.id.qr)
        {
            startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1);
        }

        // The base class's click handling runs for every click, after the checks above.
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // Scrolled to the top, it calls fadeOutShade and onReset. Otherwise it calls populateForm
        // and passes the vertical offset y to onStatusChanged, as the list listeners do.
        if (y == 0)
        {
            fadeOutShade();
            onReset();
        }
        else
        {
            populateForm();
            onStatusChanged(y);
        }

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // ...get the scroll Y difference
        int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
    }

    //region Response listener
    @Override
    public void onResponse(int responseCode, Object response)
    {
        // Replies that arrive after the fragment has left its activity are dropped without
        // touching any view.
        if (getActivity() != null) {

            ((MyApp)getActivity()).hideLoader();

            // Code 0 carries an error message string. The save button is made clickable again so
            // the user can retry.
            if (responseCode == 0)
            {
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String)response, "error", false);

                rootView.findViewById(R.id.btn_save_form).setClickable(true);

            }

            // Stores the fetched data and fills every tab. Rebuilt views reuse customerData
            // through onCreateView instead of fetching again.
            if (responseCode == customerDetailsRequestCode) {
                customerData = (PTCustomerData)response;

                populateSections();
            }

            if (responseCode == customerGroupsRequestCode)
            {
               AppUtils.showSnackbarColored(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);

               rootView.findViewById(R.id.btn_save_form).setClickable(true);
            }

            if (responseCode == redeemRequestCode)
            {
                try {
                    JSONObject resultObject = new JSONObject(response.toString());

                     // Result "1" means redeemed. The remembered row is shown, the popup closes
                     // and a snackbar confirms. Any other result shows the server message as an
                     // error toast.
                     if (resultObject.getString("result").equals("1"))
                     {
                         if (rowLayout != null) {
                            rowLayout.setVisibility(View.VISIBLE);
                         }

                        ((MyApp) getActivity()).closePopup();

                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.redeemed_successfully));
                     }
                     else
                      {
                         // The message is a resource name resolved at runtime. A name with no
                         // matching string gives id 0, and the raw message is then shown.
                         int stringResId = getActivity().getResources().getIdentifier(resultObject.getString("message"), "string", getActivity().getPackageName());

                         AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), stringResId != 0 ? getResources().getString(stringResId) : resultObject.getString("message"), "error", false);
                      }
                }
                    catch (JSONException ex)
                {
                    ThrowableExtension.printStackTrace(ex);
                }
            }

            if (responseCode == punchLoyaltyRequestCode)
            {
                try
                 {
                      JSONObject resultObject = new JSONObject(response.toString());

                      // Any result other than "0" counts as a punch and closes the popup. Result
                      // "0" leaves the popup open and shows the message.
                      if (!resultObject.getString("result").equals("0"))
                      {
                          // The new count is the saved card's stamps plus one. For example, "4"
                          // gives 5.
                          int currentPunches = Integer.parseInt(selectedLoyalty.getStamps()) + 1;

                          if (resultObject.getString("result").equals("2"))
                          {
                              // Result "2" means the card is fully punched, so it is removed from
                              // the list at the saved position.
                              loyaltyCards.remove(selectedPosition);
                              rewardCardAdapter.notifyDataSetChanged();

                              AppUtils.showSnackbar(rootView, getResources().getString(R.string.fully_punched));
                          }
                          else if (resultObject.getString("result").equals("3"))
                          {
                              // Result "3" stores the new count and the server message as the
                              // description, on both the saved object and the list entry.
                              selectedLoyalty.setPunchCount(String.valueOf(currentPunches));
                              loyaltyCards.get(selectedPosition).setPunchCount(String.valueOf(currentPunches));

                              selectedLoyalty.setDescription(resultObject.getString("message"));
                              loyaltyCards.get(selectedPosition).setDescription(resultObject.getString("message"));

                              rewardCardAdapter.notifyDataSetChanged();

                              AppUtils.showSnackbar(rootView, getResources().getString(R.string.punched_successfully));
                          }
                          else
                          {
                              // Any other non-zero result stores only the new punch count.
                              selectedLoyalty.setPunchCount(String.valueOf(currentPunches));
                              loyaltyCards.get(selectedPosition).setPunchCount(String.valueOf(currentPunches));

                              rewardCardAdapter.notifyDataSetChanged();

                              AppUtils.showSnackbar(rootView, getResources().getString(R.string.punched_successfully));
                          }

                          ((MyApp) getActivity()).closePopup();
                      }
                      else
                      {
                          int stringResId = getActivity().getResources().getIdentifier(resultObject.getString("message"), "string", getActivity().getPackageName());

                          AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), stringResId != 0 ? getResources().getString(stringResId) : resultObject.getString("message"), "error", false);
                      }
                  } catch (JSONException e) {

                      ThrowableExtension.printStackTrace(e);
                  }
            }

            // The status reply is not parsed: the popup closes and the pending status and label
            // are applied to the order and list entry for any reply with this code.
            if (responseCode == orderStatusRequestCode)
            {
                ((MyApp) getActivity()).closePopup();

                selectedOrder.setOrderStatus(orderStatus);
                selectedOrder.setOrderStatusName(orderStatusLabel);

                orders.get(selectedPosition).setOrderStatus(orderStatus);
                orders.get(selectedPosition).setOrderStatusName(orderStatusLabel);

                orderAdapter.notifyDataSetChanged();

                AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
            }

            // The payment reply closes the popup before parsing, so a failure toast shows with the
            // popup already closed.
            if (responseCode == codeTwentyFive) {

                ((MyApp) getActivity()).closePopup();

                try {
                    JSONObject resultObject = new JSONObject(response.toString());

                    // Only result "1" applies the pending payment status id and label. The id is
                    // the radio index sent in the request.
                    if (resultObject.getString("result").equals("1")) {
                        selectedOrder.setPaymentStatusId(orderStatus);
                        selectedOrder.setPaymentStatus(orderStatusLabel);

                        orders.get(selectedPosition).setPaymentStatusId(orderStatus);
                        orders.get(selectedPosition).setPaymentStatus(orderStatusLabel);

                        orderAdapter.notifyDataSetChanged();

                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                    } else {
                        int stringResId = getActivity().getResources().getIdentifier(resultObject.getString("message"), "string", getActivity().getPackageName());

                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), stringResId != 0 ? getResources().getString(stringResId) : resultObject.getString("message"), "error", false);
                    }

                } catch (JSONException e) {

                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned code fills the open popup's input. It is submitted at once only on the
        // benefits tab (reward) or the coupons tab (coupon).
        if (resultCode == scanResultCode)
        {
            Log.v("ff",data.getStringExtra("code"));

            // The code fills the input of the latest redeem popup whatever the tab.
            // pendingRedeemType decides whether it is also submitted.
            codeInput.setText(data.getStringExtra("code"));

            if (pendingRedeemType.equals("coupon")) {
                submitCouponRedeem();
            }

            if (pendingRedeemType.equals("reward")) {
                submitRedeemCode();
            }
        }

        // Result code 3 is handled as a camera-permission refusal and shows a snackbar asking the
        // user to grant it.
        if (resultCode == 3)
        {
            AppUtils.showSnackbar(rootView, getResources().getString(R.string.grant_camera_permission));
        }
    }
}
