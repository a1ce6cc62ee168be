/*
 * Shows a membership screen: a points panel, a rewards panel, the member's current and next
 * membership, and a swipeable cycle pager of level items that can be point-shop items, classes,
 * coupons or products. On creation, populateCategories themes the views and then gets the
 * membership and levels. Online it requests them from the server, and the reply arrives in
 * onResult with code 607. Offline it reads stored copies. Either way bindPager then builds the
 * pager and fills the membership texts. Tapping an item saves its position and dispatches on its
 * external type. Class bookings go through ScheduleApi, and onRedeemResult handles a code 611
 * reply. The booking fields are shared by onItemClick, onMeetingSave, onActivityResult and
 * onRedeemResult, so a class tap must set calendarClassDate before any booking reply is handled.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.DealPagerAdapter;
import com.admin.elements.BizLoader;
import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.CustomerService;
import com.admin.elements.PointsShopClaimer;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.MembershipObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PagedItem;
import com.biz.dataManagement.ProductInfo;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter, popup, schedule and API listener interfaces, so pager taps, meeting
 * popup actions and both kinds of server replies all come back to this one fragment.
 */
public class MembershipFragment2 extends BizBaseFragment implements View.OnClickListener,
        DealPagerAdapter.ItemClickListener, LoyaltyPopupView.MeetingActionListener, ScheduleApi.ResultCallback, devTools.ResultListener {

    /**
     * Created in bindPager. onRedeemResult pushes the updated levels back into it with setItems.
     */
    DealPagerAdapter pagerAdapter;
    /**
     * Starts empty and is replaced as a whole by parsed server rows or stored levels. Its indices
     * are the pager positions that selectedIndex refers to.
     */
    ArrayList<PTBizLevelData> levels = new ArrayList<>();

    HorizontalInfiniteCycleViewPager pager;

    /**
     * Set by onItemClick for every tapped item. It stays 0 until the first tap.
     */
    int selectedIndex = 0;
    TextView pointsBalanceTotal;
    TextView pointsBalance;

    TextView membershipName, membershipPointsLeft;
    /**
     * Null until a "class" item is tapped. It is then passed to every ScheduleApi call and booking
     * handler.
     */
    PTCalendarClassDate calendarClassDate;
    ViewGroup parentContainer;
    /**
     * Filled by the booking response handlers or by onMeetingSave. onRedeemResult later passes it
     * to addMeetingToCalendar.
     */
    private ProductInfo pendingBooking;
    private boolean addToCalendar;
    private String bookingComment;
    /**
     * Null until loaded. bindPager reads it directly, so it must be set before bindPager runs.
     */
    MembershipObject membership;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentContainer keeps the parent container that was passed to onCreateView.
        rootView = inflater.inflate(R.layout.frame_layout113, container, false);
        parentContainer = container;
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);
        // When checkConnectivity returns 0, nothing is loaded and the hosting BizBaseActivity is
        // asked to go back. Any other value goes on to load the screen.
        int connectivity = checkConnectivity();
        if (connectivity != 0) {
            // readArguments runs first because populateCategories reads modId, levelNo and
            // parentId on its offline path.
            readArguments();
            populateCategories();
        } else {
            if (getActivity() != null)
                ((BizBaseActivity) getActivity()).handleBack(true);
        }

        return rootView;
    }

    private void populateCategories() {
        setHeaderText(AppSettings.getHeaderText());

        membershipName = (TextView) rootView.findViewById(R.id.membership_name);
        membershipPointsLeft = (TextView) rootView.findViewById(R.id.membership_points_left);
        ImageView membershipIcon = (ImageView) rootView.findViewById(R.id.membership_icon);
        ImageView pointsIcon = (ImageView) rootView.findViewById(R.id.points_icon);
        RelativeLayout pointsRl = (RelativeLayout) rootView.findViewById(R.id.points);
        TextView pointsBalanceText = (TextView) rootView.findViewById(R.id.points_balance_label);
        pointsBalanceTotal = (TextView) rootView.findViewById(R.id.points_balance_total);
        pointsBalance = (TextView) rootView.findViewById(R.id.points_balance);
        TextView pointsShopLink = (TextView) rootView.findViewById(R.id.point_shop_link);
        // Removes every colon from the label, so a text like "Balance:" is shown as "Balance".
        pointsBalanceText.setText(getResources().getString(R.string.points_ballance).replace(":", ""));

        RelativeLayout rewardsRl = (RelativeLayout) rootView.findViewById(R.id.rewards);
        rewardsRl.setBackgroundColor(Color.parseColor(AppSettings.themeColors.getPrimaryColor()));
        ImageView rewardsIcon = (ImageView) rootView.findViewById(R.id.rewards_icon);
        TextView rewardsLabel = (TextView) rootView.findViewById(R.id.rewards_name);

        // Icons and labels drawn on the primary-colour panels get the contrast colour computed for
        // that primary colour. Free-standing text uses the theme text colour instead.
        AppUtils.setTint(rewardsIcon, Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getPrimaryColor())));
        rewardsLabel.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getPrimaryColor())));
        pointsRl.setOnClickListener(this);
        rewardsRl.setOnClickListener(this);
        membershipName.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
        membershipPointsLeft.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
        AppUtils.setTint(membershipIcon, Color.parseColor(AppSettings.themeColors.getPrimaryColor()));
        pointsRl.setBackgroundColor(Color.parseColor(AppSettings.themeColors.getPrimaryColor()));
        AppUtils.setTint(pointsIcon, Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getPrimaryColor())));
        pointsBalanceText.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
        // getAlphaColor returns a colour int directly, so unlike the other calls its result is not
        // passed through Color.parseColor.
        pointsBalanceTotal.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getTextColor()));
        pointsBalance.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
        pointsShopLink.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getPrimaryColor())));

        if (AppUtils.isNetworkConnected(getContext())) {
            // Only sends the request while membership is still null. A later view creation rebinds
            // from the membership and levels already held.
            if (membership == null) {
                // The URL is built from the stored paptapUrl preference and the business id, with
                // level_no=1 and parent=0. The reply is routed by request code 607.
                new apiClass(607, this, getContext()).
                        execute(String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0",
                                AppUtils.getPreference("paptapUrl", getContext()), AppSettings.bizInfo.getBizId()), AppSettings.bizInfo.getBizId());
            } else {
                bindPager();
            }
        } else {
            // offline: use the locally stored levels and membership
            levels = AppSettings.getLevels(modId, levelNo, parentId);
            membership = BizDataManager.loadMembership(getContext());
            bindPager();
        }

    }

    /**
     * Builds the pager from levels and writes the points and membership texts. It ends by
     * dismissing the activity's progress indicator.
     */
    private void bindPager() {
        pager = (HorizontalInfiniteCycleViewPager) rootView.findViewById(R.id.pager);
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the parent from stealing the pager's swipes
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the pager's own touch handling after the
                // parent has been told not to intercept.
                return false;
            }
        });

        // This fragment is passed as the click listener, so taps on cards arrive in onItemClick.
        pagerAdapter = new DealPagerAdapter(getActivity(), levels, MembershipFragment2.this);
        pager.setAdapter(pagerAdapter);
        if (levels.size() > 0 && levels != null) {
            // Only the first item's external type picks the layout, and only "coupon" changes it.
            // That case sets the page scale, shows the header and fixes the pager height.
            switch (levels.get(0).getExternalType()) {
                case "coupon":
                    pager.setMinPageScaleOffset(1f);
                    pager.setMaxPageScale(0.98f);
                        TextView header = (TextView) rootView.findViewById(R.id.header);
                        header.setText(getResources().getString(R.string.menu_label_423));
                        header.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
                        header.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams paramsP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsP.height = AppUtils.dpToPx(192);
                        // The new LinearLayout params replace the pager's existing ones: full
                        // width and 192dp converted to pixels by dpToPx.
                        pager.setLayoutParams(paramsP);
                    break;
            }
        }

        pointsBalance.setText(String.valueOf(membership.getCurrentPoints()));
        // The lifetime total is shown in parentheses after the current balance. For example, a
        // total of 1200 is shown as "(1200 " followed by the menu_label_243 text and ")".
        pointsBalanceTotal.setText(String.format("(%s %s)", membership.getTotalPoints(),getResources().getString(R.string.menu_label_243)));
        // Which texts appear depends only on whether a customer phone is stored for this business.
        // Without one, the user is shown as not a member whatever the membership data holds.
        if(!CustomerService.hasCustomerPhone(AppSettings.bizInfo.getBizId())){
            membershipName.setText(getResources().getString(R.string.not_a_member));
        }else{
            // An empty membership name falls back to the registered-member text.
            if(membership.getMembershipName().isEmpty())
                membershipName.setText(getResources().getString(R.string.registered_member));
            else
                membershipName.setText(membership.getMembershipName());

            if(!membership.getNextMembershipName().isEmpty()){
                // Both placeholders in the template are filled. For example, a next membership
                // "Gold" with 150 points left replaces #membership# with Gold and #points# with
                // 150.
                String membershipText = getResources().getString(R.string.left_for_next_membership).replace("#membership#",membership.getNextMembershipName()).replace("#points#",String.valueOf(membership.getNextMembershipPointLeft()));
                membershipPointsLeft.setText(membershipText);
                // The line is only made visible here, so when there is no next membership it keeps
                // the visibility set in the layout.
                membershipPointsLeft.setVisibility(View.VISIBLE);
            }
        }
        if (getActivity() != null)
            ((BizBaseActivity) getActivity()).dismissProgress();
    }

    /**
     * Dispatches server replies by request code. Each block is independent, and no two blocks
     * share a code.
     */
    @Override
    public void onResult(int receivedByte, String result) {
        if (receivedByte == 607) {
            try {
                // Request code 607 is the membership and level load started in populateCategories.
                // bindPager runs even when parsing fails or the activity is gone, as long as a
                // membership is available, so the pager is built from whatever levels hold then.
                JSONObject myJSONObject = new JSONObject(result);
                // The parsed membership and levels are only stored while the fragment is still
                // attached to an activity.
                if (getActivity() != null) {
                    membership = BizDataManager.parseMembership(myJSONObject.getJSONObject("membership"));
                    levels = BizLoader.parseBizLevels(myJSONObject.getJSONArray("rows"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // If the JSON had no "membership" object, membership keeps its earlier value. Without
            // one the pager is not bound and only the progress is dismissed.
            if (membership != null)
                bindPager();
            else if (getActivity() != null)
                ((BizBaseActivity) getActivity()).dismissProgress();
        }

        // Code 608 is the reply for a free class (price 0) started in onItemClick. The booking is
        // handled with this fragment as callback, and the result is kept in pendingBooking.
        if(receivedByte == 608 && getActivity() != null){
            try {
                JSONObject myJSONObject = new JSONObject(result);
                pendingBooking = handleBookingResponseWithCallback(myJSONObject,calendarClassDate,this);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Code 612 is the reply for a priced class. It uses the handler without a callback, and a
        // parse failure also hides the keyboard.
        if(receivedByte == 612)
            try {
                pendingBooking = handleBookingResponse(new JSONObject(result),calendarClassDate);
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }

        // Code 611 goes to onRedeemResult. A reply that is not valid JSON only hides the keyboard
        // and logs the error.
        if (receivedByte == 611) {
            try {
                onRedeemResult(new JSONObject(result));
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * A "code" of "1" counts as success and updates the tapped class item. Any other code shows an
     * error toast chosen by the "error" field.
     */
    public void onRedeemResult(JSONObject json) {
        try {
            if (json.getString("code").equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();
                // The taken count is stored as text in bigInfo5 and the free places as an int in
                // int3. For example, "7" taken and 3 free become "8" and 2.
                int takenSlots = Integer.parseInt(levels.get(selectedIndex).getBigInfo5());
                takenSlots++;
                int availablePlaces = levels.get(selectedIndex).getInt3();
                availablePlaces--;

                levels.get(selectedIndex).setBigInfo5(String.valueOf(takenSlots));
                levels.get(selectedIndex).setInt3(availablePlaces);
                // The adapter gets the updated list, and the visible card is also edited directly.
                pagerAdapter.setItems(levels);
                // This looks up the on-screen card by its tag, which is the pager position stored
                // in selectedIndex by onItemClick. Both views are looked up inside that card.
                TextView txtPlaceLeft = (TextView) (pager.findViewWithTag(selectedIndex).findViewById(R.id.placeLeft));
                TextView txtMore = (TextView) (pager.findViewWithTag(selectedIndex).findViewById(R.id.more));
                txtPlaceLeft.setText(String.format("%s %s", availablePlaces, activity.getResources().getString(R.string.menu_label_450)));
                txtPlaceLeft.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
                // The checks run in order, so the last one that matches sets the text. With 2
                // places left, menu_label_451 is shown with #number# replaced by 2. With 0 places,
                // that text is overwritten by menu_label_454 and the "more" view is hidden.
                if (availablePlaces <= 5) {
                    txtPlaceLeft.setText(activity.getResources().getString(R.string.menu_label_451).replace("#number#", String.valueOf(availablePlaces)));
                }
                if (availablePlaces <= 0) {
                    txtMore.setVisibility(View.GONE);
                    txtPlaceLeft.setText(activity.getResources().getString(R.string.menu_label_454));
                }
                // Set even when the view has just been hidden.
                txtMore.setText(activity.getResources().getString(R.string.menu_label_152));

                // A calendar entry is written only when the user chose to add one and either
                // calendar permission is granted. It uses the pendingBooking and bookingComment
                // saved earlier.
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) && addToCalendar) {
                    ScheduleApi.addMeetingToCalendar(activity.getContentResolver(), pendingBooking, bookingComment);
                }
                ((BizBaseActivity) getActivity()).dismissProgress();
                // Passing false closes any open popup without navigating back.
                onDismiss(false);
            } else {
                // Each of the two known error codes gets its own toast, and any other error the
                // general one.
                ((BizBaseActivity) getActivity()).dismissProgress();
                if (json.getString("error").equals("no_place")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221), "error", false);
                } else if(json.getString("error").equals("already_exist")){
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453), "error", false);
                } else {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the tapped position, then acts by the item's external type. Unknown types do nothing
     * beyond storing the position.
     */
    @Override
    public void onItemClick(PTBizLevelData item, final int pos) {
        selectedIndex = pos;
        switch (item.getExternalType()) {

            case "pointshop":
                if (getActivity() != null) {
                    // Claiming from the point shop requires a stored customer phone. Otherwise the
                    // activity asks the user to sign up.
                    if(CustomerService.hasCustomerPhone(AppSettings.bizInfo.getBizId())){
                        PointsShopClaimer psc = new PointsShopClaimer();
                        PagedItem selectedItem = new PagedItem();
                        selectedItem.setDescription(item.getHeader());
                        selectedItem.setDetails(item.getDesc());
                        // The price text must be a whole number, because Integer.parseInt throws
                        // NumberFormatException on text such as "10.5".
                        selectedItem.setPriority(Integer.parseInt(item.getPrice()));
                        selectedItem.setIndex(item.getExternalId());
                        psc.claimItem(getActivity(), selectedItem);
                    }else{
                        ((BizBaseActivity) getActivity()).showSignupRequired();
                    }

                }
                break;
            case "class":
                // Copies the level item's generic fields into a class date. int1 becomes the start
                // timestamp, int2 both the date and the end timestamp, int3 the places left, and
                // bigInfo1 to bigInfo5 the start time, end time, employee id, service id and taken
                // slots.
                calendarClassDate = new PTCalendarClassDate();
                calendarClassDate.setClassId(String.valueOf(item.getExternalId()));
                calendarClassDate.setClassName(item.getHeader());
                calendarClassDate.setDate(String.valueOf(item.getInt2()));
                calendarClassDate.setEmployeeId(item.getBigInfo3());
                calendarClassDate.setEmployeeName(item.getDesc());
                calendarClassDate.setEmployeePic(item.getIcon());
                calendarClassDate.setEndTime(item.getBigInfo2());
                calendarClassDate.setEndTimeStamp(String.valueOf(item.getInt2()));
                calendarClassDate.setPlacesLeft(item.getInt3());
                calendarClassDate.setRecordID(String.valueOf(item.getRowId()));
                calendarClassDate.setServiceId(item.getBigInfo4());
                calendarClassDate.setServicePrice(Float.parseFloat(item.getPrice()));
                calendarClassDate.setStartTime(item.getBigInfo1());
                calendarClassDate.setStartTimeStamp(String.valueOf(item.getInt1()));
                calendarClassDate.setTakenSlots(Integer.parseInt(item.getBigInfo5()));

                // Priced classes need a merchant; without one an alert is shown and no request is
                // sent. The request code (612 for priced, 608 for free) decides which branch of
                // onResult handles the reply.
                if (calendarClassDate.getServicePrice() > 0) {
                    if (!AppSettings.hasMerchant() && getActivity() != null) {
                        AppUtils.showAlertDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330),
                                getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                        return;
                    }
                    ScheduleApi.checkClassDates(calendarClassDate, 612, this);

                } else {
                    ScheduleApi.checkClassDates(calendarClassDate, 608, this);
                }
                break;
            case "coupon":
                // Opens the coupon screen for this item with a bundle of screen settings. Offline,
                // only an error toast is shown.
                if(AppUtils.isNetworkConnected(getContext())){
                    Bundle bundle = new Bundle();
                    bundle.putString("frompush", "1");
                    bundle.putString("md_parent", String.valueOf(item.getExternalId()));
                    bundle.putString("Label", item.getHeader().trim());
                    bundle.putString("Layout", "coupon");
                    bundle.putString("ms_view_type", "Coupons_Info");
                    bundle.putInt("workingOnLocal", 0);
                    bundle.putString("modID", "26");
                    bundle.putString("biz_id", AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", "0");
                    // The regexes turn an escaped quote into a plain one. For example, a backslash
                    // followed by ' becomes ', and a backslash followed by " becomes ".
                    bundle.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                    if (getActivity() != null)
                        ((BizBaseActivity) getActivity()).openScreen(bundle);
                }else{
                    AppUtils.showToastDefault(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.menu_label_230),"error");
                }

                break;
            // Drills into the product's sub-level. The next level number is the item's level plus
            // one, so level 1 gives "2", and the item's row id becomes the parent.
            case "product":
                modName = item.getHeader();
                parentId = String.format("%s", item.getRowId());
                levelNo = String.valueOf(item.getLevelNo() + 1);
                viewType = item.getNextViewType();
                AppSettings.setSelectedLevel(item);
                handleMenuSelection("9");
                break;
        }
    }

    /**
     * The points panel opens module 18 when the app has it, and module 31 otherwise. The rewards
     * panel opens module 31 with "benefits".
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.points) {
            if (AppSettings.getModuleById("18") == null) {
                handleMenuSelection("31");
            } else {
                handleMenuSelection("18");
            }
        }
        if (v.getId() == R.id.rewards) {
            openModuleWithData("31", false, "benefits");
        }
    }

    /**
     * Codes 609 and 610 only hide the keyboard while attached. All other codes are ignored.
     */
    @Override
    public void onResult(int receivedByte, Object result) {
        if (receivedByte == 609 && getActivity() != null) {
            hideKeyboard();
        }
        if (receivedByte == 610 && getActivity() != null) {
            hideKeyboard();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 623 clears the booking cart. Result code 620 means the booking was confirmed
        // on another screen, so the class is saved with its comment and the calendar choice and
        // comment are kept for onRedeemResult.
        if (resultCode == 623) {
            // Clears the booking cart table, then refreshes the badge so its count matches.
            StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
            if (getActivity() != null)
                ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
        }

        if (resultCode == 620 && getActivity() != null) {
            ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
            bookingComment = data.getStringExtra("comment");
            ScheduleApi.setClassDates(calendarClassDate, bookingComment, this);
            // The extra is read under the key spelled "addToCalender" and defaults to false when
            // absent.
            addToCalendar = data.getBooleanExtra("addToCalender", false);
        }
    }

    /**
     * Offline, only a toast is shown and no booking state is stored. Online, progress is shown
     * until onRedeemResult dismisses it.
     */
    @Override
    public void onMeetingSave(ProductInfo bookingItem, boolean addToCalendar, String commment) {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        } else {
            ((BizBaseActivity) getActivity()).showProgress("");
            ScheduleApi.setClassDates(calendarClassDate, commment, this);
            // These values are kept for onRedeemResult, which writes the calendar entry once the
            // save reply succeeds.
            this.pendingBooking = bookingItem;
            this.addToCalendar = addToCalendar;
            this.bookingComment = commment;
        }
    }

    /**
     * Closes the activity's popup if one is open. With status true it also clears the popup flag
     * and asks the activity to go back.
     */
    @Override
    public void onDismiss(boolean status) {
        if(((BizBaseActivity)getActivity()).isPopupOpen)
            ((BizBaseActivity)getActivity()).closePopup();
        if (status) {
            ((BizBaseActivity)getActivity()).isPopupOpen = false;
            ((BizBaseActivity) getActivity()).handleBack(true);
        }
    }
}
