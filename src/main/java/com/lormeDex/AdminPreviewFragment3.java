/*
 * Builds an admin dashboard screen that shows or hides rows according to BizUtils permission
 * checks, labels content module rows from the app data, and routes each tap to another screen.
 * onCreate stores the starting tab in mType. onCreateView then inflates the layout, runs the
 * permission pass in hideAllSections and names module rows through bindSection. It also registers
 * this fragment as the listener for taps and scrolling. onClick either switches the tab, updating
 * mType, which the publish button later reads, or asks the host MyApp activity to open a named
 * fragment; module 1 instead starts the Composer activity. Scroll changes and AdminElementManager
 * error results are handled at the end.
 */
package com.lormeDex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.admin.elements.AdminElementManager;
import com.biz.dataManagement.PTBizModData;
import com.global.ScrollListener;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import ui.objects.ScrollViewExt;

/**
 * Acts as tap, scroll and AdminElementManager result listener at once. The host activity must be a
 * MyApp, because onCreateView, onClick and both module lookups cast getActivity() to it, and any
 * other host throws ClassCastException.
 */
@SuppressWarnings("ResourceAsColor")
public class AdminPreviewFragment3 extends BaseFormFragment implements View.OnClickListener, AdminElementManager.ResultListener, ScrollListener {

    /**
     * Name of the current tab. It starts from the "mType" argument and becomes "promote", "edit"
     * or "engage" when a tab icon is tapped. The publish handler calls equals on it, so it must be
     * non-null by the time publishLabel is tapped.
     */
    String mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A bundle without the "mType" key leaves mType null
        // until a tab icon is tapped.
        mType = getArguments().getString("mType");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is an inherited field, and it is assigned before super.onCreateView is called,
        // so it is already set while the base method runs.
        rootView = inflater.inflate(R.layout.admin_preview_edit_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The floating action button is made visible only when the user has neither the
        // userActionsButton nor the users permission. Otherwise its visibility is left as the
        // activity had it.
        if (!BizUtils.hasPermission("userActionsButton")
                && !BizUtils.hasPermission("users")) {
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
        ((MyApp) getActivity()).updateToolbar(true, false);
        // Applies the tab passed in the arguments. onClick calls the same method again whenever a
        // tab icon is tapped.
        showSection(mType);

        ((ScrollViewExt) rootView.findViewById(R.id.statsScroll)).setScrollViewListener(this);
        hideAllSections();
        // set click listeners
        rootView.findViewById(R.id.ic_promote).setOnClickListener(this);
        rootView.findViewById(R.id.ic_edit).setOnClickListener(this);
        rootView.findViewById(R.id.ic_engage).setOnClickListener(this);
        rootView.findViewById(R.id.contactInfo).setOnClickListener(this);
        rootView.findViewById(R.id.editBrand).setOnClickListener(this);
        rootView.findViewById(R.id.businessAddress).setOnClickListener(this);
        rootView.findViewById(R.id.workingHours).setOnClickListener(this);
        rootView.findViewById(R.id.switchLayout).setOnClickListener(this);
        rootView.findViewById(R.id.switchStyle).setOnClickListener(this);
        rootView.findViewById(R.id.chat).setOnClickListener(this);
        rootView.findViewById(R.id.members).setOnClickListener(this);
        rootView.findViewById(R.id.groups).setOnClickListener(this);
        rootView.findViewById(R.id.employees).setOnClickListener(this);
        rootView.findViewById(R.id.publishLabel).setOnClickListener(this);
        rootView.findViewById(R.id.services).setOnClickListener(this);
        rootView.findViewById(R.id.classes).setOnClickListener(this);
        rootView.findViewById(R.id.products).setOnClickListener(this);
        rootView.findViewById(R.id.prodCategory).setOnClickListener(this);
        rootView.findViewById(R.id.coupons).setOnClickListener(this);
        rootView.findViewById(R.id.rewardCards).setOnClickListener(this);
        rootView.findViewById(R.id.shopOrders).setOnClickListener(this);

        rootView.findViewById(R.id.editAboutAs).setOnClickListener(this);
        rootView.findViewById(R.id.editModule2).setOnClickListener(this);
        rootView.findViewById(R.id.editModule23).setOnClickListener(this);
        rootView.findViewById(R.id.editModule24).setOnClickListener(this);
        rootView.findViewById(R.id.editModule25).setOnClickListener(this);
        rootView.findViewById(R.id.editModule27).setOnClickListener(this);
        rootView.findViewById(R.id.editModule3).setOnClickListener(this);
        rootView.findViewById(R.id.editModule4).setOnClickListener(this);

        rootView.findViewById(R.id.secEditMain).setOnClickListener(this);
        rootView.findViewById(R.id.secPages).setOnClickListener(this);

        // Each module row takes its label from the module with the given id in appData. It is
        // hidden when no such module exists. The ids 1, 2, 23, 24, 25, 27, 3 and 4 match the
        // mod_id values that onClick sends for the editModule rows.
        bindSection(rootView.findViewById(R.id.secAboutAs), (TextView) rootView.findViewById(R.id.edit_AboutAs), 1);
        bindSection(rootView.findViewById(R.id.secModule2), (TextView) rootView.findViewById(R.id.edit_Module2), 2);
        bindSection(rootView.findViewById(R.id.secModule23), (TextView) rootView.findViewById(R.id.edit_Module23), 23);
        bindSection(rootView.findViewById(R.id.secModule24), (TextView) rootView.findViewById(R.id.edit_Module24), 24);
        bindSection(rootView.findViewById(R.id.secModule25), (TextView) rootView.findViewById(R.id.edit_Module25), 25);
        bindSection(rootView.findViewById(R.id.secModule27), (TextView) rootView.findViewById(R.id.edit_Module27), 27);
        bindSection(rootView.findViewById(R.id.secModule3), (TextView) rootView.findViewById(R.id.edit_Module3), 3);
        bindSection(rootView.findViewById(R.id.secModule4), (TextView) rootView.findViewById(R.id.edit_Module4), 4);

        // These marketing and push icons get the admindisabled tint. imageCoupon also appears in
        // the adminBlack block further down, and that call runs second.
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.imageCoupon), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.inviteContactsImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.inviteFriendsImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.postToFacebookImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.imidiatePushImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.scheduledPushImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));


        // Booking, shop and retention icons are tinted adminBlack.
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.imageServices), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.imageEmployee), ContextCompat.getColor(getActivity(), R.color.adminBlack));

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.ic_classes), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.ic_product), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.ic_prod_category), ContextCompat.getColor(getActivity(), R.color.adminBlack));

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.imageCoupon), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.ic_reward), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.ic_shop_orders), ContextCompat.getColor(getActivity(), R.color.adminBlack));

        // All fourteen soon icons share the adminBlueDark tint.
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon1), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon2), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon3), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon4), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon5), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon6), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon7), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon8), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon9), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon10), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon11), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon12), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon13), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.soon14), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // The domain text is replaced only when the DisplayDomain preference is non-empty. When it
        // is empty, the text from the layout stays.
        if (!AppUtils.getPreference("DisplayDomain", getActivity()).isEmpty()) {
            ((TextView) rootView.findViewById(R.id.messDomain)).setText(AppUtils.getPreference("DisplayDomain", getActivity()));
        }
        ((TextView) rootView.findViewById(R.id.messDomain)).setTextColor(Color.parseColor(AppUtils.getPreference("appManagerColor")));

        return rootView;
    }


    /**
     * Looks up moduleCode among the modules of the host's appData. A match puts the module name
     * into textView. No match hides the whole container, for example secModule25 when appData has
     * no module 25.
     */
    private void bindSection(View container, TextView textView, int moduleCode) {
        PTBizModData mData = BizDataHelper.getModuleById(((MyApp) getActivity()).appData.getModules(), moduleCode);
        if (mData != null) {
            textView.setText(mData.getBizModName());
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same lookup as bindSection but returns "" for an absent module, so the mod_name
     * extra that onClick sends is never null. For example, getModuleName(24) with no module 24
     * gives "".
     */
    private String getModuleName(int moduleCode) {
        PTBizModData mData = BizDataHelper.getModuleById(((MyApp) getActivity()).appData.getModules(), moduleCode);
        return mData != null ? mData.getBizModName() : "";
    }

    /**
     * Sorts rows into groups under header labels. Each group flag starts true and is ANDed with
     * the result of setPermissionVisibility for every row in the group. The header is hidden only
     * when every row returned true. Each call sits on the left of &&, so it still runs for later
     * rows after the flag has turned false. This needs rootView inflated and runs once, from
     * onCreateView.
     */
    private void hideAllSections() {
        // marketing
        boolean spreadTheWord = true;
        // Worked example: if inviteContacts returns true, inviteFriends false and postToFacebook
        // true, spreadTheWord ends false and the spread_the_word header stays.
        spreadTheWord = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secInviteContacts), "inviteContacts") && spreadTheWord;
        spreadTheWord = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secInviteFriends), "inviteFriends") && spreadTheWord;
        spreadTheWord = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secPostToFacebook), "postToFacebook") && spreadTheWord;
        // hide section name
        if (spreadTheWord) {
            rootView.findViewById(R.id.spread_the_word).setVisibility(View.GONE);
        }
        // app appearance
        boolean appAppearance = true;
        appAppearance = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secEditBrand), "editBrand") && appAppearance;
        appAppearance = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secTheme), "switchTheme") && appAppearance;
        appAppearance = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secNavigation), "navigationBar") && appAppearance;
        appAppearance = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secEditMain), "editMainScreen") && appAppearance;
        appAppearance = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secPages), "editAppPages") && appAppearance;
        // hide section name
        if (appAppearance) {
            rootView.findViewById(R.id.appearanceLabel).setVisibility(View.GONE);
        }
        // hide content section name
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.contentLabel), "editAppPages");
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.line1_1), "editAppPages");
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.line1_2), "editAppPages");
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.line1_3), "editAppPages");

        //general info section
        boolean generalInfo = true;
        // The general info header depends on the contact info, working hours and business address
        // rows.
        generalInfo = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secContactInfo), "contactInfo") && generalInfo;
        generalInfo = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secWorkingHours), "workingHours") && generalInfo;
        generalInfo = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secBusinesAddress), "businessAddress") && generalInfo;
        // hide section name
        if (generalInfo) {
            rootView.findViewById(R.id.generalInfoLabel).setVisibility(View.GONE);
        }
        // The booking flag combines the services row with the employees row.
        boolean booking = true;
        // services section
        booking = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secServices), "services") && booking;
        // employee section
        boolean employees = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secEmployees), "employees");
        booking = employees && booking;

        // Holding any of the employees, groupBooking or services permissions hides the group
        // booking row and forces employees to true. The booking flag then depends only on the
        // services and employees results already ANDed in above.
        if (BizUtils.hasPermission("employees")
                || BizUtils.hasPermission("groupBooking")
                || BizUtils.hasPermission("services")) {
            rootView.findViewById(R.id.secGroopBooking).setVisibility(View.GONE);
            employees = true;
        }
        booking = employees && booking;
        // Owner status is true only when the isOwner preference equals "1". Any other value,
        // including an empty one, counts as non-owner. The preference is read again before each
        // owner-only row below.
        boolean isOwner = AppUtils.getPreference("isOwner", getContext()).equals("1");
        //subscription section
        if (BizUtils.setAdminVisibility(rootView.findViewById(R.id.secSubscription), isOwner)) {
            rootView.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }
        // hide booking name
        if (booking) {
            rootView.findViewById(R.id.bookingLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.secSubscription).setVisibility(View.GONE);
            rootView.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }
        // The retention header depends on the coupons and loyaltyCards rows. The owner-only saving
        // cards row does not feed the flag, but it is hidden together with the header.
        boolean longTermPromo = true;
        // coupons
        longTermPromo = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secCoupons), "coupons") && longTermPromo;
        // saving cards
        longTermPromo = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secLoyaltyCards), "loyaltyCards") && longTermPromo;
        // save card terminal
        isOwner = AppUtils.getPreference("isOwner", getContext()).equals("1");
        BizUtils.setAdminVisibility(rootView.findViewById(R.id.secSavingCards), isOwner);
        if (longTermPromo) {
            rootView.findViewById(R.id.retationLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.secSavingCards).setVisibility(View.GONE);
        }
        // The shop header depends on the products and productCategory rows. The payment settings
        // row follows its own permission, does not feed the flag, and is hidden together with the
        // header.
        boolean shop = true;
        // products
        shop = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secProducts), "products") && shop;
        shop = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secProductsCategory), "productCategory") && shop;
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secPaymentSettings), "paymentSettings");
        // hide shop name
        if (shop) {
            rootView.findViewById(R.id.shopLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.secPaymentSettings).setVisibility(View.GONE);
        }
        // users
        boolean crm = true;
        // The customer header depends on the users and groups rows.
        crm = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secUsers), "users") && crm;
        boolean groups = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secGroups), "groups");
        crm = groups && crm;
        // chat
        if (BizUtils.hasPermission("users")
                || BizUtils.hasPermission("chat")) {
            rootView.findViewById(R.id.secChat).setVisibility(View.GONE);
            groups = true;
        }
        crm = groups && crm;
        // hide crm name
        if (crm) {
            rootView.findViewById(R.id.vipLabel).setVisibility(View.GONE);
        }

        // Only the shop orders row decides the sales header. The booking and purchase subscription
        // rows are set on their own and then hidden together with the header.
        boolean shopOrders = true;
        // shop Orders
        shopOrders = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secShopOrders), "shopOrders") && shopOrders;
        // orders
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secBooking), "booking");
        //subscription section
        isOwner = AppUtils.getPreference("isOwner", getContext()).equals("1");
        BizUtils.setAdminVisibility(rootView.findViewById(R.id.secPurchaseSubscriptions), isOwner);
        // hide sales name
        if (shopOrders) {
            rootView.findViewById(R.id.salesLabel).setVisibility(View.GONE);
            rootView.findViewById(R.id.secBooking).setVisibility(View.GONE);
            rootView.findViewById(R.id.secPurchaseSubscriptions).setVisibility(View.GONE);
        }
        // promote section
        boolean communication = true;
        // The push header depends on five rows: immediate push, scheduled push, greeting cards,
        // promote coupon and promote loyalty. The owner-only promote subscription row does not
        // feed the flag and is hidden together with the header.
        communication = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secImidiatePush), "imidiateCampaigns") && communication;
        communication = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secSheduledPush), "scheduledCampaigns") && communication;
        communication = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secGreetingCards), "greetingCards") && communication;
        communication = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secPromoteCoupon), "promoteCoupon") && communication;
        communication = BizUtils.setPermissionVisibility(rootView.findViewById(R.id.secPromoteLoyalty), "promoteLoyalty") && communication;
        //subscription section
        isOwner = AppUtils.getPreference("isOwner", getContext()).equals("1");
        BizUtils.setAdminVisibility(rootView.findViewById(R.id.secPromoteSubscription), isOwner);
        // hide name
        if (communication) {
            rootView.findViewById(R.id.pushNotification).setVisibility(View.GONE);
            rootView.findViewById(R.id.secPromoteSubscription).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so the base class also receives every tap. Each branch below
        // compares the id with a different resource id, so one tap runs at most one branch.
        super.onClick(v);

        // Tab icons pass the new tab to showSection and keep it in mType, which the publish branch
        // reads.
        if (v.getId() == R.id.ic_promote) {
            showSection("promote");
            mType = "promote";
        }

        if (v.getId() == R.id.ic_edit) {
            showSection("edit");
            mType = "edit";
        }

        if (v.getId() == R.id.ic_engage) {
            showSection("engage");
            mType = "engage";
        }

        // Each of these rows opens one screen by passing its fragment name to the host's
        // openFragment.
        if (v.getId() == R.id.contactInfo) {
            ((MyApp) getActivity()).openFragment("ContactInfoFragment", true);
        }

        if (v.getId() == R.id.editBrand) {
            ((MyApp) getActivity()).openFragment("BrandFragment", true);
        }

        if (v.getId() == R.id.businessAddress) {
            ((MyApp) getActivity()).openFragment("AddressFragment", true);
        }

        if (v.getId() == R.id.workingHours) {
            ((MyApp) getActivity()).openFragment("WorkingHoursFragment", true);
        }

        if (v.getId() == R.id.switchLayout) {
            ((MyApp) getActivity()).openFragment("SwitchLayoutFragment", true);
        }

        if (v.getId() == R.id.switchStyle) {
            ((MyApp) getActivity()).openFragment("SwitchStyleFragment", true);
        }

        // Chat and members both open CustomersFragment. Only the "module" argument, "chat" or
        // "customers", tells the two apart.
        if (v.getId() == R.id.chat) {
            Bundle args = new Bundle();
            args.putString("module", "chat");
            ((MyApp) getActivity()).openFragment("CustomersFragment", true, args);
        }


        if (v.getId() == R.id.members) {
            Bundle args = new Bundle();
            args.putString("module", "customers");
            ((MyApp) getActivity()).openFragment("CustomersFragment", true, args);
        }

        if (v.getId() == R.id.groups) {
            ((MyApp) getActivity()).openFragment("GroupsFragment", true);
        }

        if (v.getId() == R.id.employees) {
            ((MyApp) getActivity()).openFragment("EmployeesFragment", true);
        }

        if (v.getId() == R.id.services) {
            ((MyApp) getActivity()).openFragment("ServiceFragment", true);
        }

        if (v.getId() == R.id.classes) {
            ((MyApp) getActivity()).openFragment("ClassesFragment", true);
        }

        // In the engage tab, publish always opens PlansFragment. In any other tab, a business
        // status of "0" also opens PlansFragment, and any other status opens SubmissionFragment.
        // For example, mType "edit" with status "2" opens SubmissionFragment.
        if (v.getId() == R.id.publishLabel) {
            if (mType.equals("engage")) {
                ((MyApp) getActivity()).openFragment("PlansFragment", true);
            } else {
                if (((MyApp) getActivity()).appData.getBizStatus().equals("0")) {
                    ((MyApp) getActivity()).openFragment("PlansFragment", true);
                } else {

                    ((MyApp) getActivity()).openFragment("SubmissionFragment", true);

                }
            }
        }

        if (v.getId() == R.id.products) {
            ((MyApp) getActivity()).openFragment("ProductsFragment", true);
        }

        if (v.getId() == R.id.prodCategory) {
            ((MyApp) getActivity()).openFragment("CategoryProductFragment", true);
        }

        if (v.getId() == R.id.coupons) {
            ((MyApp) getActivity()).openFragment("CouponsFragment", true);
        }

        if (v.getId() == R.id.rewardCards) {
            ((MyApp) getActivity()).openFragment("RewardsFragment", true);
        }

        if (v.getId() == R.id.shopOrders) {
            ((MyApp) getActivity()).openFragment("ShopOrdersFragment", true);
        }

        if (v.getId() == R.id.secEditMain) {
            ((MyApp) getActivity()).openFragment("MainPageFragment", true);
        }

        if (v.getId() == R.id.secPages) {
            ((MyApp) getActivity()).openFragment("AppPagesFragment", true);
        }

        // Module 1 is the only module edited in the separate Composer activity, started for a
        // result with request code 0. It alone receives the whole appData under app_data.
        // putSerializable accepts appData, so its type is Serializable.
        if (v.getId() == R.id.editAboutAs) {
            Bundle extras = new Bundle();
            extras.putSerializable("app_data", ((MyApp) getActivity()).appData);
            extras.putInt("mod_id", 1);
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            extras.putString("mod_name", getModuleName(1));
            Intent intent = new Intent(getContext(), Composer.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 0);
        }

        // The other module rows open ListFragment in the same activity. They pass the module id
        // and name with parent 0 and level 1, and no app_data.
        if (v.getId() == R.id.editModule2) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 2);
            extras.putString("mod_name", getModuleName(2));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }

        if (v.getId() == R.id.editModule23) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 23);
            extras.putString("mod_name", getModuleName(23));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }

        if (v.getId() == R.id.editModule24) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 24);
            extras.putString("mod_name", getModuleName(24));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }

        if (v.getId() == R.id.editModule25) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 25);
            extras.putString("mod_name", getModuleName(25));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }


        if (v.getId() == R.id.editModule27) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 27);
            extras.putString("mod_name", getModuleName(27));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }

        if (v.getId() == R.id.editModule3) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 3);
            extras.putString("mod_name", getModuleName(3));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }

        if (v.getId() == R.id.editModule4) {
            Bundle extras = new Bundle();
            extras.putInt("mod_id", 4);
            extras.putString("mod_name", getModuleName(4));
            extras.putInt("parent", 0);
            extras.putInt("level", 1);
            ((MyApp) getActivity()).openFragment("ListFragment", true, extras);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll event is logged with the new and old x and y offsets.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // Only the vertical offset decides the action. At the top (y == 0) fadeOutShade runs. Any
        // other offset calls populateForm, so populateForm runs on every scroll event away from
        // the top.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }

        scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
        scrollView.getHeight();
        scrollView.getScrollY();
    }

    @Override
    public void onResult(int actionType, Object result) {
        // Only the communication error code is handled, with an error toast shown through
        // custom_toast_layout_id. Every other action type and its result are ignored.
        if (actionType == commErrorCode) {
            AppUtils.showToastDefault(getActivity(), ((ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id)), getResources().getString(R.string.comunication_error), "error");
        }
    }
}
