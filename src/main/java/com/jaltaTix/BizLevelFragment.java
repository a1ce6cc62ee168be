/*
 * Shows a business's level screen: a cycling pager of level items, a title and description block
 * that folds to four lines behind a see-more toggle, and a themed action button. When connectivity
 * is present, onCreateView calls readArguments and populateCategories, which either request the
 * levels over the network (request code 607) or read cached ones. Both paths end in bindViews,
 * which needs levels, titleData and actionData to be set first. The action button opens the
 * product menu, a class booking screen or a plain menu entry. Booking replies come back through
 * onResult and onActivityResult, which share calendarDate, bookingData, addToCalendar and comment
 * with handleBookingResult.
 */
package com.jaltaTix;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.DealPagerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.ProductInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.admin.elements.BizLoader;
import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.RoundRectOutlineProvider;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BizLevelFragment extends BizBaseFragment implements View.OnClickListener, DealPagerAdapter.ItemClickListener, LoyaltyPopupView.MeetingActionListener, ScheduleApi.ResultCallback, devTools.ResultListener {
    /**
     * Pager items, taken from the rows whose type filter is 46; handleBookingResult also changes
     * the counts of the item at selectedIndex.
     */
    ArrayList<PTBizLevelData> levels;
    HorizontalInfiniteCycleViewPager pager;
    DealPagerAdapter adapter;
    /**
     * Index into levels of the item whose booked and remaining counts handleBookingResult updates.
     */
    int selectedIndex = 0;
    /**
     * First row of type 47; supplies the header and the long description.
     */
    PTBizLevelData titleData;
    /**
     * First row of type 48; its external type and ids decide the button's text, icon and click
     * target, and onResult adds the extra_data fields to it.
     */
    PTBizLevelData actionData;
    ViewGroup parentContainer;
    /**
     * Class date handed to ScheduleApi.setClassDates and to the booking response handlers.
     */
    PTCalendarClassDate calendarDate;
    /**
     * Booking state kept from the save step until handleBookingResult reads it to add the meeting
     * to the device calendar.
     */
    private ProductInfo bookingData;
    private boolean addToCalendar;
    private String comment;
    /**
     * Whether the description shows all its lines; the layout listener only folds it when this is
     * false.
     */
    boolean expanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view's context is cast to Activity, so the layout must be inflated inside an
        // Activity for this cast to succeed.
        rootView = inflater.inflate(R.layout.frame_layout112, container, false);
        parentContainer = container;
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        applyThemeGradient(false);

        // A zero from checkConnectivity skips loading entirely and backs out through
        // handleBack(true); showSpacer runs in both cases.
        if (checkConnectivity() != 0) {
            readArguments();
            populateCategories();
        } else {
            if (getActivity() != null)
                ((BizBaseActivity) getActivity()).handleBack(true);
        }
        showSpacer();

        return rootView;
    }

    /**
     * Online, it requests levels only while levels is null; once a response has filled it, a later
     * call only binds the views again. Offline, it builds everything from the cache at once.
     */
    private void populateCategories()
    {
        setHeaderText(BizDataManager.AppSettings.getHeaderTitle());
        if(AppUtils.isNetworkConnected(getContext()))
        {
            if(levels == null)
            {
                // The request fixes mod_id 0, level_no 1 and parent 0, and takes the base URL from
                // the paptapUrl preference and the id from the business info.
                String modStr = String.format("%s/api/user_api.php?action=getLevel&bizid=%s&mod_id=0&level_no=1&parent=0",
                        AppUtils.getPreference("paptapUrl",getContext()),BizDataManager.AppSettings.bizInfo.getBizId());
                // The fragment is the listener, so the reply arrives in onResult(int, String) with
                // request code 607.
                apiClass levelsRequest = new apiClass(607, this, getContext());
                levelsRequest.execute(new String[]{modStr, BizDataManager.AppSettings.bizInfo.getBizId()});
            }
            else {
                bindViews();
            }

        }
        else
        {
            // offline: read the cached levels (46 = pager items, 47 = title, 48 = action button)
            levels = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId, 46);
            // get(0) takes the first cached row of each type; an empty list throws
            // IndexOutOfBoundsException here.
            titleData = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId, 47).get(0);
            actionData = BizDataManager.AppSettings.getLevels(modId, levelNo, parentId, 48).get(0);
            bindViews();
        }
    }

    /**
     * Wires the pager, theme colours, texts, button outline, folding description and button icon,
     * then dismisses the host's progress dialog.
     */
    private void bindViews() {

        pager = (HorizontalInfiniteCycleViewPager) rootView.findViewById(R.id.pager);

        // keep the parent from intercepting the pager's swipes
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch unconsumed, so the pager still gets to handle
                // the swipe itself.
                return false;
            }
        });

        // The fragment is the item click listener; onItemClick is empty, so taps on pager items do
        // nothing here.
        adapter = new DealPagerAdapter(getActivity(), levels, R.layout.main_layout_112, this);
        pager.setAdapter(adapter);


        TextView title = (TextView) rootView.findViewById(R.id.contentTitle);
        TextView description = (TextView) rootView.findViewById(R.id.contentDescription);
        TextView seeMore = (TextView) rootView.findViewById(R.id.btnSeeMore);
        TextView buttonText = (TextView) rootView.findViewById(R.id.actionButtonText);
        RelativeLayout buttonLayout = (RelativeLayout) rootView.findViewById(R.id.actionButton);
        ImageView icon = (ImageView) rootView.findViewById(R.id.actionButtonIcon);
        ImageView arrow = (ImageView) rootView.findViewById(R.id.actionButtonBack);
        buttonLayout.setOnClickListener(this);

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // theme colour must be a valid colour string.
        title.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        description.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        seeMore.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));
        buttonText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
        buttonLayout.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));

        title.setText(titleData.getHeader());
        description.setText(titleData.getBigInfo());

        buttonText.setText(actionData.getDesc());

        // View outlines, clipping to an outline and elevation exist from API 21 on; older devices
        // keep a plain rectangular button.
        if(Build.VERSION.SDK_INT >=21)
        {
            buttonLayout.setOutlineProvider(new RoundRectOutlineProvider(
                    3,
                    .5f,
                    2,2,2));
            buttonLayout.setClipToOutline(true);
            buttonLayout.setElevation(AppUtils.dpToPx(5));
        }

        // collapse long descriptions to four lines and show the "see more" button
        description.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The check runs once, because the listener removes itself after the first
                        // layout pass. Example: a six-line description with expanded false shows
                        // see more and folds to four lines.
                        if(!expanded) {
                            if (description.getLineCount() > 4) {
                                seeMore.setVisibility(View.VISIBLE);
                                // A zero-duration animator simply calls setMaxLines(4) at once.
                                ObjectAnimator.ofInt(description, "maxLines", 4).setDuration(0).start();
                            }
                        }
                        description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!expanded) {
                    expanded = true;
                    // 999 serves as an effectively unlimited line count, reached over 100 ms; the
                    // second tap folds the text back to four lines and restores the label.
                    ObjectAnimator.ofInt(description, "maxLines", 999).setDuration(100).start();
                    seeMore.setText(getResources().getString(R.string.menu_label_380));
                }
                else
                {
                    expanded = false;
                    ObjectAnimator.ofInt(description, "maxLines", 4).setDuration(100).start();
                    seeMore.setText(getResources().getString(R.string.menu_label_325));
                }
            }
        });
        // The icon is mod<N>.svg from the theme folder: product gives N = 9, service gives 17, and
        // any other type uses the external id. For example, a service button loads mod17.svg,
        // tinted with the button text colour at 100 by 100.
        if(actionData != null) {
            int externalId = 0;
            switch (actionData.getExternalType()) {
                case "product":
                    externalId = 9;
                    break;
                case "service":
                    externalId = 17;
                    break;
                default:
                    externalId = actionData.getExternalId();
                    break;
            }
            imageLoader = new ImageManager(getActivity());
            String themeName = BizDataManager.AppSettings.themeColors.getThemeName();
            imageLoader.loadSvgDrawable(String.format("%s/templates/%s/mod%s.svg", AppUtils.getPreference("themeUrl", activity), themeName, externalId), String.format("mod%s.svg", externalId), icon, String.format("theme/%s", themeName), BizDataManager.AppSettings.themeColors.getButtonTextColor(), 100, 100, true);
            AppUtils.setTint(arrow, Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
        }
        if(getActivity() != null)
            ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onResult(int requestCode, String response) {
        // Each request code is tested in its own if, and a response only ever carries one code.
        if(requestCode == 607)
        {
            try
            {
                JSONObject jo = new JSONObject(response);
                // If the fragment is detached, parsing is skipped, and so is bindViews below.
                if(getActivity() != null)
                {
                    // The same rows array is parsed three times, filtered by type 46, 47 and 48; a
                    // missing key or an empty 47 or 48 result ends this branch before bindViews
                    // runs.
                    levels = BizLoader.parseBizLevelsFiltered(jo.getJSONArray("rows"), false, 46);
                    titleData = BizLoader.parseBizLevelsFiltered(jo.getJSONArray("rows"), false, 47).get(0);
                    actionData = BizLoader.parseBizLevelsFiltered(jo.getJSONArray("rows"), false, 48).get(0);
                    JSONObject eData = jo.getJSONObject("extra_data");
                    // be_name becomes BigInfo1, be_pic the icon and bmt_name BigInfo2; the service
                    // case in onClick reads them back as the employee name, picture and meeting
                    // name.
                    actionData.setBigInfo1(eData.getString("be_name"));
                    actionData.setIcon(eData.getString("be_pic"));
                    actionData.setBigInfo2(eData.getString("bmt_name"));

                }
            }
            catch (JSONException e)
            {
                ThrowableExtension.printStackTrace(e);
                if(getActivity() != null)
                    ((BizBaseActivity) getActivity()).dismissProgress();
                return;
            }
            // bindViews is skipped after a JSONException, so it does not run on unset levels,
            // titleData or actionData.
            if(getActivity() != null)
                bindViews();
        }
        if(requestCode == 608)
        {
            if(getActivity() != null)
            {
                try
                {
                    JSONObject jo = new JSONObject(response);
                    // Unlike the 612 branch, the 608 reply is handled with this fragment as
                    // callback and only while it is attached.
                    bookingData = handleBookingResponseWithCallback(jo, calendarDate, this);
                }
                catch (JSONException e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        if (requestCode == 612) {
            try {
                JSONObject responseJson = new JSONObject(response);



                bookingData = handleBookingResponse(responseJson, calendarDate);

            } catch (JSONException error) {
                // A malformed 612 or 611 reply hides the keyboard and keeps the current
                // bookingData.
                hideKeyboard();
                ThrowableExtension.printStackTrace(error);
            }
        }
        if (requestCode == 611) {
            try {
                JSONObject responseJson = new JSONObject(response);
                handleBookingResult(responseJson);

            } catch (JSONException error) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(error);

            }
        }

    }


    /**
     * Code "1" means success. BigInfo5 holds the booked count as a string and int3 the remaining
     * places, so "3" and 5 become "4" and 4. The adapter is then reset on the pager so the item
     * redraws.
     */
    public void handleBookingResult(JSONObject response) {

        try {
            if (response.getString("code").equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225), Toast.LENGTH_LONG).show();

                // BigInfo5 must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException otherwise, and the catch below does not catch that
                // exception.
                int bookedCount = Integer.parseInt(levels.get(selectedIndex).getBigInfo5()) + 1;
                int remainingCount = levels.get(selectedIndex).getInt3() - 1;

                levels.get(selectedIndex).setBigInfo5(String.valueOf(bookedCount));
                levels.get(selectedIndex).setInt3(remainingCount);


                adapter.setItems(levels);
                pager.setAdapter(adapter);

                // The meeting goes to the device calendar only if the user chose it and either
                // calendar permission is granted, using the bookingData and comment stored
                // earlier.
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) && addToCalendar) {
                    ScheduleApi.addMeetingToCalendar(activity.getContentResolver(), bookingData, comment);
                }
                ((BizBaseActivity) getActivity()).dismissProgress();
                // Passing false closes the popup but does not navigate back.
                onDismiss(false);
            } else {
                // Each known error key gets its own toast, and any other error value shows
                // nothing; a reply without an error key raises JSONException, which is caught
                // below.
                if (response.getString("error").equals("no_place")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_221), "error", false);

                }
                if (response.getString("error").equals("already_exist")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_453), "error", false);

                }

            }
        } catch (JSONException error) {
            ThrowableExtension.printStackTrace(error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // Only the action button is registered with this listener in bindViews.
        if(v.getId() == R.id.actionButton)
        {
            switch(actionData.getExternalType())
            {
                // Navigation state comes from actionData: the parent is its external id and the
                // next level is one deeper, so a level 1 button gives levelNo "2". The level is
                // stored as selected before module 9 opens.
                case "product":
                    modName = actionData.getHeader();
                    parentId = String.format("%s", actionData.getExternalId());
                    levelNo = String.valueOf(actionData.getLevelNo() + 1);
                    viewType = actionData.getNextViewType();
                    BizDataManager.AppSettings.setSelectedLevel(actionData);
                    handleMenuSelection("9");
                    break;
                case "service":
                    // The booking screen needs the network; offline, only an error toast is shown.
                    if(AppUtils.isNetworkConnected(getContext())) {
                        Bundle args = new Bundle();
                        args.putString("Label", "");
                        args.putString("Layout", "class");
                        args.putString("ms_view_type", "Class_Set_Meeting");
                        args.putString("modID", "17");
                        args.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                        args.putString("biz_num_mod", "0");
                        args.putString("biz_mod_mod_name", "");
                        // The service action opens the class booking screen for module 17. It
                        // passes the employee as externalSubId, the meeting as
                        // externalId, and the name and picture taken from extra_data.
                        args.putString("emp_id", String.valueOf(actionData.getExternalSubId()));
                        args.putString("meet_id", String.valueOf(actionData.getExternalId()));
                        args.putString("selected_dates", "");
                        args.putString("emp_name", actionData.getBigInfo1());
                        args.putString("meet_name", actionData.getBigInfo2());
                        args.putString("emp_pic", actionData.getIcon());
                        if (getActivity() != null)
                            ((BizBaseActivity) getActivity()).openScreenWithTransition(args, R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else
                    {
                        AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230),"error");
                    }
                    break;
                default:
                    // Other types open the module whose id is the action's external id.
                    handleMenuSelection(String.valueOf(actionData.getExternalId()));
                    break;
            }
            // Reset so the description folds again the next time bindViews lays it out.
            expanded = false;

        }
    }

    @Override
    public void onItemClick(PTBizLevelData calendarDate, int position) {

    }

    /**
     * The data argument is ignored. 609 hides the keyboard and closes the popup, while 610 only
     * hides the keyboard.
     */
    @Override
    public void onResult(int requestCode, Object data) {
        if(requestCode == 609) {
            if(getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide keyboard
                }
                ((BizBaseActivity) getActivity()).closePopup();
            }
        }
        if(requestCode == 610) {
            if(getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // hide keyboard
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These branches test resultCode, not requestCode. 623 clears the booking cart table and
        // refreshes its badge.
        if (resultCode == 623) {
            StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
            if(getActivity() != null)
                ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
        }

        // Result code 620 sends the selected class dates with the user's comment and keeps the
        // calendar choice and comment for handleBookingResult. data must not be null here.
        if (resultCode == 620) {
            if(getActivity() != null) {
                ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
                comment = data.getStringExtra("comment");
                ScheduleApi.setClassDates(calendarDate,comment,this);
                // The extra key "addToCalender" is read exactly as spelled; the default false
                // skips the calendar step in handleBookingResult.
                addToCalendar = data.getBooleanExtra("addToCalender", false);
            }
        }
    }

    /**
     * Online, it shows progress, sends the class dates and stores the booking values that
     * handleBookingResult later reads. Offline, it shows a toast and stores nothing.
     */
    @Override
    public void onMeetingSave(ProductInfo bookingData, boolean addToCalendar, String comment) {
        if (AppUtils.isNetworkConnected(activity)) {
            ((BizBaseActivity) getActivity()).showProgress("");
            ScheduleApi.setClassDates(calendarDate, comment, this);
            this.bookingData = bookingData;
            this.addToCalendar = addToCalendar;
            this.comment = comment;
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * The popup is always closed; only on success is it marked closed on the activity and the
     * screen navigates back.
     */
    @Override
    public void onDismiss(boolean isSuccessful) {
        ((BizBaseActivity) getActivity()).closePopup();
        if(isSuccessful)
        {
            ((BizBaseActivity) getActivity()).isPopupOpen = false;
            ((BizBaseActivity) getActivity()).handleBack(true);
        }
    }
}
