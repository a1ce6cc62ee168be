/*
 * Shows a membership screen made of theme-colored tiles and a swipeable carousel of level items,
 * and handles what the user picks from it. onCreateView builds the tiles through
 * populateCategories. Level data comes from a network request whose reply arrives as callback 607,
 * or from local storage when offline, and bindPager then fills the carousel and the membership
 * texts. Tapping a carousel item is routed by its external type to a sub-level, a coupon screen, a
 * point-shop claim or a class booking. For a booking, the tapped index, the class and the booking
 * choices are kept in fields so that later ScheduleApi callbacks, activity results and popup
 * events can complete it.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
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
import com.biz.dataManagement.ProductInfo;
import com.biz.dataManagement.PagedItem;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.apiClass;
import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipFragment extends BizBaseFragment implements View.OnClickListener, DealPagerAdapter.ItemClickListener, LoyaltyPopupView.MeetingActionListener, ScheduleApi.ResultCallback, devTools.ResultListener {
    /**
     * Found in populateCategories and written later by bindPager, so bindPager must not run before
     * populateCategories has looked them up.
     */
    TextView nameView, pointsLeftView, pointsBalanceView;
    MembershipObject membership;
    /**
     * Starts empty, then is replaced by the network parse or by AppSettings.getLevels. The adapter
     * is built over it, and handleRedeemResponse edits the entry at selectedIndex in place.
     */
    ArrayList<PTBizLevelData> levels = new ArrayList<>();
    HorizontalInfiniteCycleViewPager pager;
    DealPagerAdapter adapter;
    ViewGroup parentContainer;
    /**
     * Set by onItemClick before any booking request goes out, so the redeem result can find both
     * the item and its page in the pager.
     */
    int selectedIndex = 0;
    /**
     * Built only in the "class" branch of onItemClick and reused by every later booking step: date
     * checks, setClassDates and the booking responses.
     */
    PTCalendarClassDate selectedClass;
    /**
     * Filled from the booking response or from onMeetingSave, and read when a successful redeem
     * adds the meeting to the calendar.
     */
    private ProductInfo selectedBooking;
    /**
     * Together with bookingComment, set by onMeetingSave or onActivityResult and read only in the
     * success path of handleRedeemResponse.
     */
    private boolean addToCalendar;
    private String bookingComment;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflate, container, savedInstanceState);
        rootView = inflate.inflate(R.layout.frame_layout111, container, false);
        parentContainer = container;
        // The cast requires the inflated view's context to be an Activity.
        activity = ((Activity) rootView.getContext());
        inflater = inflate;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);

        // populateCategories still runs its own isNetworkConnected test, so its offline branch is
        // separate from this check.
        if (checkConnectivity() != 0) {
            readArguments();
            populateCategories();
        } else if (getActivity() != null)
            ((BizBaseActivity) getActivity()).handleBack(true);

        return rootView;

    }

    /**
     * Colors every tile from the theme and wires its click listener, then picks where the level
     * data comes from. Color.parseColor throws IllegalArgumentException if a theme color string
     * cannot be parsed.
     */
    private void populateCategories() {
        setHeaderText(AppSettings.getHeaderTitle());

        nameView = rootView.findViewById(R.id.membership_name);
        pointsLeftView = rootView.findViewById(R.id.membership_points_left);

        ImageView membershipIcon = rootView.findViewById(R.id.membership_icon);
        ImageView pointsIcon = rootView.findViewById(R.id.points_icon);
        ImageView pointShopArrow = rootView.findViewById(R.id.point_shop_arrow);


        LinearLayout members = rootView.findViewById(R.id.membership);
        LinearLayout pointShopLinkWrapper = rootView.findViewById(R.id.pointShopLinkWrapper);
        LinearLayout points = rootView.findViewById(R.id.points);

        TextView pointsBalanceLabel = rootView.findViewById(R.id.points_balance_label);
        pointsBalanceView = rootView.findViewById(R.id.points_balance);
        TextView pointShopLink = rootView.findViewById(R.id.point_shop_link);


        RelativeLayout rewards = rootView.findViewById(R.id.rewards);
        RelativeLayout punchCards = rootView.findViewById(R.id.punchCards);
        RelativeLayout notifications = rootView.findViewById(R.id.notifications);
        rewards.setBackgroundColor(Color.parseColor(AppSettings.theme.getTileBackgroundColor()));
        punchCards.setBackgroundColor(Color.parseColor(AppSettings.theme.getTileBackgroundColor()));
        notifications.setBackgroundColor(Color.parseColor(AppSettings.theme.getTileBackgroundColor()));

        ImageView rewardIcon = rootView.findViewById(R.id.rewards_icon);
        ImageView punchCardsIcon = rootView.findViewById(R.id.punchCards_icon);
        ImageView notificationsIcon = rootView.findViewById(R.id.notifications_icon);
        AppUtils.setTint(rewardIcon, Color.parseColor(AppSettings.theme.getTileTextColor()));
        AppUtils.setTint(punchCardsIcon, Color.parseColor(AppSettings.theme.getTileTextColor()));
        AppUtils.setTint(notificationsIcon, Color.parseColor(AppSettings.theme.getTileTextColor()));


        TextView rewardNameTv = rootView.findViewById(R.id.rewards_name);
        TextView punchCardsNameTv = rootView.findViewById(R.id.punchCards_name);
        TextView notificationsNameTv = rootView.findViewById(R.id.notifications_name);
        rewardNameTv.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        punchCardsNameTv.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        notificationsNameTv.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        members.setOnClickListener(this);
        points.setOnClickListener(this);

        rewards.setOnClickListener(this);
        punchCards.setOnClickListener(this);
        notifications.setOnClickListener(this);

        members.setBackgroundColor(Color.parseColor(AppSettings.theme.getTileBackgroundColor()));
        nameView.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        pointsLeftView.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        AppUtils.setTint(membershipIcon, Color.parseColor(AppSettings.theme.getTileTextColor()));

        points.setBackgroundColor(Color.parseColor(AppSettings.theme.getTileBackgroundColor()));
        AppUtils.setTint(pointsIcon, Color.parseColor(AppSettings.theme.getTileTextColor()));
        AppUtils.setTint(pointShopArrow, Color.parseColor(AppSettings.theme.getTileTextColor()));
        pointsBalanceLabel.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        pointsBalanceView.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        pointShopLink.setTextColor(Color.parseColor(AppSettings.theme.getTileTextColor()));
        // mutate() gives this view its own drawable state, so changing the stroke does not recolor
        // other views that share the same background resource. The cast requires the wrapper's
        // background to be a GradientDrawable.
        GradientDrawable shape = (GradientDrawable) pointShopLinkWrapper.getBackground().mutate();
        shape.setStroke(2, Color.parseColor(AppSettings.theme.getTileTextColor()));


        // There are three paths. Online with no membership yet, a request is sent and bindPager
        // waits for the reply. Online with a membership already held, the pager is bound at once.
        // Offline, levels and membership are loaded locally and the pager is bound.
        if (AppUtils.isNetworkConnected(getContext())) {
            if (membership == null) {
                // Requests the top-level list (level 1, parent 0) from the base URL stored under
                // the "paptapUrl" preference, for the current business id.
                String url = String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0", AppUtils.getPreference("paptapUrl", getContext()), AppSettings.bizInfo.getBizId());

                // The id 607 comes back in onResult(int, String), which parses the reply and calls
                // bindPager.
                apiClass market = new apiClass(607, this, getContext());
                market.execute(url, AppSettings.bizInfo.getBizId());
            } else {
                bindPager();
            }
        } else {
            // Uses the inherited modId, levelNo and parentId values to read the stored levels.
            levels = AppSettings.getLevels(modId, levelNo, parentId);
            membership = BizDataManager.loadMembership(getContext());
            bindPager();

        }

    }

    /**
     * Needs a non-null membership and the views found in populateCategories, because it writes the
     * points balance and the names without null checks.
     */
    private void bindPager() {
        pager = rootView.findViewById(R.id.pager);
        pager.setOnTouchListener((view, motionEvent) -> {
            // Stops parent views from taking over the touch so horizontal swipes stay with the
            // carousel. Returning false lets the pager handle the event itself.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        adapter = new DealPagerAdapter(getActivity(), levels, MembershipFragment.this);
        pager.setAdapter(adapter);

        // Only the type of the first item decides the layout. A "coupon" list gets a visible
        // accent-colored header and a fixed height, and other types keep the pager's default
        // layout.
        if (levels.size() > 0 && levels != null) {
            switch (levels.get(0).getExternalType()) {
                case "coupon":
                    pager.setMinPageScaleOffset(1);
                    pager.setMaxPageScale(0.98f);
                    TextView header = rootView.findViewById(R.id.header);
                    header.setText(getResources().getString(R.string.menu_label_423));
                    header.setTextColor(Color.parseColor(AppSettings.theme.getAccentColor()));
                    header.setVisibility(View.VISIBLE);

                    // These new params replace the pager's existing ones. The height of 192 is
                    // converted from dp to pixels by AppUtils.dpToPx.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    params.height = AppUtils.dpToPx(192);
                    pager.setLayoutParams(params);
                    break;
            }
        }

        pointsBalanceView.setText(String.valueOf(membership.getCurrentPoints()));

        // Without a stored customer phone, only the not-a-member label is shown and the next-tier
        // line stays hidden. With a phone, an empty membership name falls back to the
        // registered-member label.
        if (!CustomerService.hasCustomerPhone(AppSettings.bizInfo.getBizId())) {
            nameView.setText(getResources().getString(R.string.not_a_member));
        } else {
            if (membership.getMembershipName().isEmpty())
                nameView.setText(getResources().getString(R.string.registered_member));
            else
                nameView.setText(membership.getMembershipName());

            // The next-tier line appears only when a next membership name exists. For example, a
            // next name "Gold" with 120 points left turns "#membership#" into Gold and "#points#"
            // into 120.
            if (!membership.getNextMembershipName().isEmpty()) {
                String pointsLeftText = getResources().getString(R.string.left_for_next_membership).
                        replace("#membership#", membership.getNextMembershipName()).
                        replace("#points#", String.valueOf(membership.getNextMembershipPointLeft()));
                pointsLeftView.setText(pointsLeftText);
                pointsLeftView.setVisibility(View.VISIBLE);
            }
        }

        // Ends the progress indicator, whichever path led to binding.
        if (getActivity() != null)
            ((BizBaseActivity) getActivity()).dismissProgress();
    }


    @Override
    public void onResult(int callbackId, String response) {
        // Callback 607 is the level request sent from populateCategories; bindPager runs only when
        // a membership is held, otherwise the progress is just dismissed.
        if (callbackId == 607) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (getActivity() != null) {
                    // Parsing happens only while the fragment is attached. If it is detached,
                    // membership keeps its earlier value, and a JSON failure leaves it as it was.
                    membership = BizDataManager.parseMembership(mainObject.getJSONObject("membership"));
                    levels = BizLoader.parseBizLevels(mainObject.getJSONArray("rows"));
                }
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            if (membership != null) bindPager();
            else if (getActivity() != null) ((BizBaseActivity) getActivity()).dismissProgress();
        }

        // Free class: the response is handled with this fragment as listener, and the returned
        // booking is kept for a later calendar insert.
        if (callbackId == 608) {
            if (getActivity() != null) {
                try {
                    selectedBooking = handleBookingResponseWithCallback(new JSONObject(response), selectedClass, this);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }

        // Priced class: the same response handling but without a listener. A parse failure also
        // hides the keyboard.
        if (callbackId == 612) {
            try {
                selectedBooking = handleBookingResponse(new JSONObject(response), selectedClass);
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);

            }

        }

        // The redeem result updates the tapped carousel item in place.
        if (callbackId == 611) {
            try {
                handleRedeemResponse(new JSONObject(response));
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * A "code" of "1" means success. Any other value dismisses the progress and may show an error
     * toast. A missing key throws JSONException, which is caught below.
     */
    public void handleRedeemResponse(JSONObject data) {
        try {
            if (data.getString("code").equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();

                // Counts one more taken slot (bigInfo5) and one fewer free place (int3). For
                // example, "3" and 6 become "4" and 5. bigInfo5 must be an integer string, because
                // a NumberFormatException is not caught here.
                int taken = Integer.parseInt(levels.get(selectedIndex).getBigInfo5()) + 1;
                int placeLeft = levels.get(selectedIndex).getInt3() - 1;
                levels.get(selectedIndex).setBigInfo5(String.valueOf(taken));
                levels.get(selectedIndex).setInt3(placeLeft);
                adapter.setItems(levels);


                //update placeLeft
                TextView placeLeftTv = this.pager.findViewWithTag(selectedIndex).findViewById(R.id.placeLeft);
                // The page lookup only finds a pager child whose tag equals selectedIndex, and
                // both text views are then taken from that page.
                TextView tookMyPlace = this.pager.findViewWithTag(selectedIndex).findViewById(R.id.more);
                placeLeftTv.setText(String.format("%s %s", placeLeft, activity.getResources().getString(R.string.menu_label_450)));
                placeLeftTv.setTextColor(Color.parseColor(AppSettings.theme.getAccentColor()));

                // The later texts override the first one. For example, 7 places shows the count
                // label, 3 places shows the #number# message with 3, and 0 or fewer shows the full
                // label and hides the action button.
                if (placeLeft <= 5)
                    placeLeftTv.setText(
                            activity.getResources().getString(R.string.menu_label_451).
                                    replace("#number#", String.valueOf(placeLeft))
                    );

                if (placeLeft <= 0) {
                    tookMyPlace.setVisibility(View.GONE);
                    placeLeftTv.setText(activity.getResources().getString(R.string.menu_label_454));
                }
                tookMyPlace.setText(activity.getResources().getString(R.string.menu_label_152));

                // The meeting is added to the calendar only if read or write calendar permission
                // is granted and the user asked for it. It uses the selectedBooking and
                // bookingComment stored earlier.
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) && addToCalendar) {
                    ScheduleApi.addMeetingToCalendar(activity.getContentResolver(), this.selectedBooking, this.bookingComment);
                }

                ((BizBaseActivity) getActivity()).dismissProgress();
                // Passing false closes any open popup without going back a screen.
                onDismiss(false);
            } else {
                ((BizBaseActivity) getActivity()).dismissProgress();
                // Only "no_place" and "already_exist" get a toast, and any other error just ends
                // the progress.
                if (data.getString("error").equals("no_place")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221), "error", false);
                }
                if (data.getString("error").equals("already_exist")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453), "error", false);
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

    @Override
    public void onItemClick(PTBizLevelData item, int index) {
        this.selectedIndex = index;
        switch (item.getExternalType()) {
            case "product":
                // Moves one level deeper under this item before opening menu "9". For example, an
                // item at level 1 with row id 42 sets levelNo to "2" and parentId to "42".
                modName = item.getHeader();
                parentId = String.format("%s", item.getRowId());
                levelNo = String.valueOf(item.getLevelNo() + 1);
                viewType = item.getNextViewType();
                AppSettings.setSelectedLevel(item);
                handleMenuSelection("9");
                break;
            case "coupon":
                // Works only online and opens the coupon screen with a fixed set of arguments
                // taken from the item. The regexes turn a backslash-escaped quote back into a
                // plain quote, so It\'s becomes It's.
                if (AppUtils.isNetworkConnected(getContext())) {
                    Bundle arg = new Bundle();
                    arg.putString("frompush", "1");
                    arg.putString("md_parent", String.valueOf(item.getExternalId()));
                    arg.putString("Label", item.getHeader().trim());
                    arg.putString("Layout", "coupon");
                    arg.putString("ms_view_type", "Coupons_Info");
                    arg.putInt("workingOnLocal", 0);
                    arg.putString("modID", "26");
                    arg.putString("biz_id", AppSettings.bizInfo.getBizId());
                    arg.putString("biz_num_mod", "0");
                    arg.putString("biz_mod_mod_name", item.getHeader().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));

                    if (getActivity() != null) ((BizBaseActivity) getActivity()).openScreen(arg);
                } else
                    AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                break;
            case "pointshop":
                if (getActivity() != null) {
                    // A customer without a stored phone is sent to sign-up instead of claiming.
                    // The price is parsed with Integer.parseInt into the item's priority, so a
                    // non-integer price throws.
                    if (!CustomerService.hasCustomerPhone(AppSettings.bizInfo.getBizId())) {
                        ((BizBaseActivity) getActivity()).showSignupRequired();
                    } else {
                        PointsShopClaimer pointsShopClaimer = new PointsShopClaimer();
                        PagedItem pagedItem = new PagedItem();
                        pagedItem.setDescription(item.getHeader());
                        pagedItem.setDetails(item.getDesc());
                        pagedItem.setPriority(Integer.parseInt(item.getPrice()));
                        pagedItem.setIndex(item.getExternalId());
                        pointsShopClaimer.claimItem(getActivity(), pagedItem);
                    }
                }

                break;
            case "class":
                // Copies the carousel item's generic fields into a class booking. The date and end
                // timestamp both come from int2, and the start timestamp comes from int1.
                selectedClass = new PTCalendarClassDate();
                selectedClass.setClassId(String.valueOf(item.getExternalId()));
                selectedClass.setClassName(item.getHeader());
                selectedClass.setDate(String.valueOf(item.getInt2()));
                selectedClass.setEmployeeId(item.getBigInfo3());
                selectedClass.setEmployeeName(item.getDesc());
                selectedClass.setEmployeePic(item.getIcon());
                selectedClass.setEndTime(item.getBigInfo2());
                selectedClass.setEndTimeStamp(String.valueOf(item.getInt2()));
                selectedClass.setPlacesLeft(item.getInt3());
                selectedClass.setRecordID(String.valueOf(item.getRowId()));
                selectedClass.setServiceId(item.getBigInfo4());
                selectedClass.setServicePrice(Float.parseFloat(item.getPrice()));
                selectedClass.setStartTime(item.getBigInfo1());
                selectedClass.setStartTimeStamp(String.valueOf(item.getInt1()));
                selectedClass.setTakenSlots(Integer.parseInt(item.getBigInfo5()));

                // A priced class needs a merchant configured. Without one, an alert is shown and
                // no date check is sent. Priced classes use callback 612 and free ones use 608,
                // and both answer in onResult(int, String).
                if (selectedClass.getServicePrice() > 0) {
                    if (!AppSettings.hasMerchant() && getActivity() != null) {
                        AppUtils.showAlertDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330), getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                        return;
                    }

                    ScheduleApi.checkClassDates(selectedClass, 612, this);
                } else {
                    ScheduleApi.checkClassDates(selectedClass, 608, this);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.membership)
            handleMenuSelection("31");

        if (v.getId() == R.id.points) {
            if (AppSettings.getModuleById("18") == null)
                handleMenuSelection("31");
            else
                handleMenuSelection("18");
        }
        if (v.getId() == R.id.punchCards) {
            if (AppSettings.getModuleById("6") == null)
                handleMenuSelection("31");
            else
                handleMenuSelection("6");
        }

        if (v.getId() == R.id.rewards) {
            openModuleWithData("31", false, "benefits");
        }
        if (v.getId() == R.id.notifications) {
            openModuleWithData("31", false, "notifications");
        }

    }

    @Override
    public void onResult(int resultCode, Object result) {
        // The other result interface: 609 hides the keyboard and closes the popup while attached,
        // and 610 only hides the keyboard.
        if (resultCode == 609 && getActivity() != null) {
            hideKeyboard();
            ((BizBaseActivity) getActivity()).closePopup();
        }

        if (resultCode == 610)
            hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, not requestCode. 623 empties the booking cart table and
        // refreshes its badge.
        if (resultCode == 623) {
            StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
            if (getActivity() != null)
                ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
        }

        // 620 refreshes the badge, sends setClassDates for the stored class with an empty comment,
        // then keeps the calendar flag and comment from the intent extras. The extra key is
        // spelled "addToCalender".
        if (resultCode == 620 && getActivity() != null) {
            ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
            ScheduleApi.setClassDates(selectedClass, "", this);
            addToCalendar = data.getBooleanExtra("addToCalender", false);
            bookingComment = data.getStringExtra("comment");
        }
    }

    @Override
    public void onMeetingSave(ProductInfo meeting, boolean addToCalendar, String comment) {
        // Works only online. It shows progress, sends setClassDates with the user's comment, and
        // stores the meeting and choices that the redeem success path reads.
        if (AppUtils.isNetworkConnected((Context) activity)) {
            ((BizBaseActivity) getActivity()).showProgress("");
            ScheduleApi.setClassDates(selectedClass, comment, this);
            this.selectedBooking = meeting;
            this.addToCalendar = addToCalendar;
            this.bookingComment = comment;
        } else
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
    }

    @Override
    public void onDismiss(boolean isGoBack) {
        // Closes the popup only if the activity marks one as open. When isGoBack is true, it also
        // clears that flag and navigates back.
        if (((BizBaseActivity) getActivity()).isPopupOpen)
            ((BizBaseActivity) getActivity()).closePopup();

        if (isGoBack) {
            ((BizBaseActivity) getActivity()).isPopupOpen = false;
            ((BizBaseActivity) getActivity()).handleBack(true);
        }
    }

}
