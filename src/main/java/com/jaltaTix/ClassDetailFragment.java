/*
 * Shows one class's details (name, duration and a collapsible description), then fetches its
 * scheduled dates and builds one card per date, each with a booking button. onCreateView reads the
 * class from the fragment arguments and calls populateCategories, which asks ScheduleApi for the
 * dates; onResult with code 625 passes them to showDates. Tapping a card's button stores that date
 * and its seat-count views in fields, then checks the date with code 612 for a priced class or 608
 * for a free one. A booking is sent from onMeetingSave or, after payment, from onActivityResult.
 * onResult routes code 611 to handleBookingResult, which updates the views stored by the last tap.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.ProductInfo;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the callback for the loyalty popup, for devTools results and for
 * ScheduleApi results, so every response lands in the onResult overloads below.
 */
public class ClassDetailFragment extends BizBaseFragment implements LoyaltyPopupView.MeetingActionListener, devTools.ResultListener, ScheduleApi.ResultCallback {

    /**
     * Filled from the "card_data" argument in onCreateView and read by nearly every method here,
     * including the click listener and the booking result.
     */
    PTCalendarClass classData;
    /**
     * Starts true so that the first layout pass truncates the description. After that pass it is
     * false while the text is cut to 4 lines, and each tap on the see-more button flips it.
     */
    boolean descriptionCollapsed = true;
    /**
     * Set by the 612 and 608 responses or by onMeetingSave, and later passed to
     * addMeetingToCalendar in handleBookingResult.
     */
    private ProductInfo bookingData = null;
    /**
     * selectedDate and the three TextViews below are set together by dateClickListener. They
     * always refer to the most recently tapped card, and handleBookingResult updates those views.
     */
    private PTCalendarClassDate selectedDate;
    private TextView remainingSeatsText;
    private TextView selectedBookText;
    private TextView lowSeatsText;
    /**
     * Seeded with the tapped date's taken slots and incremented on each successful booking;
     * remaining seats are the class total minus this count.
     */
    private int bookedCount;
    /**
     * Both this flag and bookingComment are set by onMeetingSave or onActivityResult and read when
     * the booking result arrives.
     */
    private boolean addToCalendar;
    private String bookingComment;

    /**
     * The button's tag is a list built in showDates: index 0 is the date, 1 the remaining-seats
     * text and 2 the low-seats text. The casts here depend on that order.
     */
    private View.OnClickListener dateClickListener = view -> {
        ArrayList<Object> tag = (ArrayList<Object>) view.getTag();
        selectedDate = (PTCalendarClassDate) tag.get(0);
        remainingSeatsText = (TextView) tag.get(1);
        lowSeatsText = (TextView) tag.get(2);
        selectedBookText = (TextView) view;
        // Seeding from the date's own count lets handleBookingResult add one per booking without
        // refetching the dates.
        bookedCount = selectedDate.getTakenSlots();

        // When offline no request is sent and the stored fields keep the new date; only a toast is
        // shown.
        if (AppUtils.isNetworkConnected(activity)) {
            // Any price above zero needs a configured merchant; a price of zero or below goes
            // straight to the 608 check.
            if (classData.getServicePrice() > 0) {
                // paid class needs a merchant
                if (BizDataManager.AppSettings.hasMerchant())
                    ScheduleApi.checkClassDates(selectedDate, 612, this);
                else {
                    // Without a merchant the alert is shown with the "askForMerchant" tag and no
                    // date check is sent.
                    AppUtils.showAlertDialog(getContext(), false, getActivity().getResources().getString(R.string.menu_label_330),
                                             getActivity().getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                }
            } else {
                ScheduleApi.checkClassDates(selectedDate, 608, this);
            }
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                                      activity.getResources().getString(R.string.no_internet), "error");
        }
    };

    /**
     * The inflater and activity are stored before populateCategories runs, because showDates later
     * inflates cards with this inflater and loads pictures with this activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.frame_class_full, container, false);
        this.inflater = inflater;
        activity = (Activity) rootView.getContext();
        viewHelper = new DatabaseHelper(getContext());
        applyThemeGradient(false);
        showBackButton();
        collapseToolbar();
        // populateCategories reads classData right away, so this assignment has to stay ahead of
        // that call.
        classData = (PTCalendarClass) getArguments().getSerializable("card_data");
        populateCategories();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes the toolbar collapse and button changes made in onCreateView, so the screen
     * underneath gets its normal toolbar back.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        showListButtons();
        expandToolbar();
    }

    /**
     * Binds every static label and text from classData with the theme colours, wires up the
     * description toggle, then starts the date fetch. The name is unescaped, so a stored "Yoga
     * \'Flow\'" is shown as "Yoga 'Flow'".
     */
    public void populateCategories() {

        // set header
        setHeaderText(String.format("%s", classData.getClassName().replaceAll("\\\\'", "'")
                                                  .replaceAll("\\\\\"", "\"")));

        TextView header = rootView.findViewById(R.id.cardHeader);
        TextView durationLabel = rootView.findViewById(R.id.durationLabel);
        TextView durationText = rootView.findViewById(R.id.durationText);
        TextView descriptionLabel = rootView.findViewById(R.id.descriptionLabel);
        TextView descriptionText = rootView.findViewById(R.id.descriptionText);
        TextView seeMoreButton = rootView.findViewById(R.id.btnSeeMore);
        TextView datesHeader = rootView.findViewById(R.id.datesHeader);
        LinearLayout mainTransparent = rootView.findViewById(R.id.main_transparent);
        ScrollView mainScroll = rootView.findViewById(R.id.main_scroll);

        // set text and text style class name
        header.setText(classData.getClassName().replaceAll("\\\\'", "'")
                                .replaceAll("\\\\\"", "\""));
        header.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // set text and text style duration label
        durationLabel.setText(getResources().getString(R.string.menu_label_444));
        durationLabel.setTextColor(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // set text and text style duration text
        String[] times = classData.getClassDuration().split(":");

        durationText.setText(String.format("%s%s%s",
                                           times[0].equals("0") ? "" : String.format("%s %s ", times[0],
                                                                                     getResources()
                                                                                             .getString(R.string.menu_label_381)),
                                           times[1].equals("0") ? "" : String.format("%s %s ", times[1],
                                                                                     getResources()
                                                                                             .getString(R.string.menu_label_446)),
                                           times[2].equals("0") ? "" : String.format("%s %s", times[2],
                                                                                     getResources()
                                                                                             .getString(R.string.menu_label_447))));
        durationText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


        // set text and text style description label
        descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        descriptionLabel.setTextColor(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


        // set text and text style description text
        descriptionText.setText(classData.getClassDescription()
                                         .replaceAll("\\\\'", "'")
                                         .replaceAll("\\\\\"", "\""));
        descriptionText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // set text and text style button see more
        seeMoreButton.setText(getResources().getString(R.string.menu_label_325));
        seeMoreButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonTextColor()));

        // The line count is only known after layout, so the check runs in the first global layout
        // callback. The listener removes itself at the end, so it runs once.
        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (descriptionCollapsed) {
                    descriptionCollapsed = false;
                    if (descriptionText.getLineCount() > 4) {
                        seeMoreButton.setVisibility(View.VISIBLE);
                        // A zero-duration animator sets maxLines to 4 at once. Text of 4 lines or
                        // fewer is left whole and keeps the see-more button hidden.
                        ObjectAnimator.ofInt(descriptionText, "maxLines", 4).setDuration(0).start();
                    }
                }

                ViewTreeObserver obs = descriptionText.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });


        // Each tap animates maxLines over 100 ms between 999, which shows the full text, and 4,
        // and swaps the button label to match.
        seeMoreButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (!descriptionCollapsed) {
                    descriptionCollapsed = true;
                    ObjectAnimator.ofInt(descriptionText, "maxLines", 999).setDuration(100).start();
                    seeMoreButton.setText(getResources().getString(R.string.menu_label_380));
                } else {
                    descriptionCollapsed = false;
                    ObjectAnimator.ofInt(descriptionText, "maxLines", 4).setDuration(100).start();
                    seeMoreButton.setText(getResources().getString(R.string.menu_label_325));
                }
            }
        });

        // set text and text style dates title
        datesHeader.setText(getResources().getString(R.string.menu_label_448));
        datesHeader.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


        // The progress dialog shown here is dismissed at the end of showDates, once the 625
        // response has been rendered. When offline it is dismissed right away.
        if (AppUtils.isNetworkConnected(getContext())) {
            ((BizBaseActivity) getActivity()).showProgress(getResources().getString(R.string.menu_label_234));
            // load cards with dates
            ScheduleApi.fetchClassDates(classData.getRecordID(), this);
        } else {
            ((BizBaseActivity) getActivity()).dismissProgress();
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                      getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Turns the fetched JSON into date objects, inflates one class_date_selector card per date
     * into datesWrapper and dismisses the progress dialog. With an empty list no cards are added,
     * but the dialog is still dismissed.
     */
    private void showDates(JSONArray dates) {

        ArrayList<PTCalendarClassDate> dateList = ScheduleApi.parseClassDates(dates, classData);
        LinearLayout datesWrapper = rootView.findViewById(R.id.datesWrapper);

        int datesCount = dateList.size();
        if (datesCount > 0) {

            for (int i = 0; i < datesCount; i++) {


                final PTCalendarClassDate dateData = dateList.get(i);
                @SuppressLint("InflateParams")
                View container = inflater.inflate(R.layout.class_date_selector, datesWrapper, false);
                TextView txtDateFrom = container.findViewById(R.id.txtDateFrom);
                TextView txtPlacesLeft = container.findViewById(R.id.txtPlacesName);
                TextView txtWith = container.findViewById(R.id.txtWith);
                TextView txtName = container.findViewById(R.id.txtWithContent);
                TextView txtLabelName = container.findViewById(R.id.txtName);
                TextView txtLabelAddress = container.findViewById(R.id.txtAddress);
                TextView txtAddress = container.findViewById(R.id.txtAddressContent);
                ImageView employeePic = container.findViewById(R.id.employeePic);
                TextView btnChoose = container.findViewById(R.id.btn_choose);
                TextView textLastLeft = container.findViewById(R.id.LastLeft);
                TextView textAvailable = container.findViewById(R.id.txtDateLabel);
                LinearLayout employeBorder = container.findViewById(R.id.employeBorder);
                CardView cardBackground = container.findViewById(R.id.card_view);

                // set text and text style available label
                textAvailable.setText(String.format("%s:", getResources().getString(R.string.menu_label_210)));
                textAvailable.setTextColor(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                // set text and text style with
                txtWith.setText(String.format("%s:", getResources().getString(R.string.menu_label_209)));
                txtWith.setTextColor(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                txtName.setText(dateData.getEmployeeName());
                txtName.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                // set text and text style name label
                txtLabelName.setText(String.format("%s:", getResources().getString(R.string.menu_label_449)));
                txtLabelName.setTextColor(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                // The date and both times are stored as numeric strings and parsed with
                // Long.valueOf, so a non-numeric value throws here.
                txtDateFrom.setText(String.format("%s, %s-%s", AppUtils.formatDate(Long.valueOf(dateData.getDate())),
                                                  AppUtils.formatTime(Long.valueOf(dateData.getStartTimeStamp())),
                                                  AppUtils.formatTime(Long.valueOf(dateData.getEndTimeStamp()))));
                txtDateFrom.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                cardBackground.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardBackgroundColor()));

                txtPlacesLeft.setText(String.format("%s %s", dateData.getPlacesLeft(),
                                                    getResources().getString(R.string.menu_label_450)));
                txtPlacesLeft.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


                // Remaining seats are the class total minus this date's taken slots. With a total
                // of 20 and 16 taken, left is 4, so the low-seats label shows the template with
                // "#number#" replaced by 4.
                int left = classData.getClassTotalPositions() - dateData.getTakenSlots();

                if (left <= 5) {
                    textLastLeft.setVisibility(View.VISIBLE);
                    String text = getResources().getString(R.string.menu_label_451);
                    text = text.replace("#number#", String.valueOf(left));
                    textLastLeft.setText(text);
                }

                // This check runs after the one above, so at 0 or fewer the low-seats label is
                // hidden again, the booking button is removed and the count text is replaced with
                // the full-class label.
                if (left <= 0) {
                    textLastLeft.setVisibility(View.GONE);
                    btnChoose.setVisibility(View.GONE);
                    txtPlacesLeft.setText(getResources().getString(R.string.menu_label_454));
                }
                // employee picture
                try {
                    if (!dateData.getEmployeePic().isEmpty()) {

                        // The picture is resized to an 18 dp square, converted to pixels for this
                        // device.
                        int dimensions = AppUtils.dpToPx(18);
                        Picasso.with(activity)
                               .load(dateData.getEmployeePic())
                               .resize(dimensions, dimensions).into(employeePic);
                    } else
                        employeePic.setImageResource(R.drawable.avatar);
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("error", e.getMessage());
                    }
                }


                // set color background
                employeBorder.getBackground().setColorFilter(AppUtils.toLabelColor(BizDataManager.AppSettings.ThemeColors.getTextColor()), PorterDuff.Mode.SRC_IN);

                // set text and text style reservation button
                btnChoose.setText(getResources().getString(R.string.menu_label_152));
                btnChoose.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonTextColor()));

                // add listener for booking
                ArrayList<Object> tagList = new ArrayList<>();
                tagList.add(dateData);
                tagList.add(txtPlacesLeft);
                tagList.add(textLastLeft);
                btnChoose.setTag(tagList);
                btnChoose.setOnClickListener(dateClickListener);

                datesWrapper.addView(container);

            }
        }

        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    /**
     * Dispatches ScheduleApi responses by code, and each code is checked separately. 625 carries
     * the date list, 612 and 608 the date check for a paid or free class (608 passes this fragment
     * on as the popup callback), and 611 the booking result. JSON parse failures are printed, and
     * the booking branches also hide the keyboard.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onResult(int code, String json) {

        if (code == 625) {
            JSONArray dates = null;
            try {
                dates = new JSONArray(json);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            showDates(dates);
        }

        if (code == 612) {
            try {
                bookingData = handleBookingResponse(new JSONObject(json), selectedDate);
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (code == 608) {
            try {
                bookingData = handleBookingResponseWithCallback(new JSONObject(json), selectedDate, this);
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (code == 611) {
            try {
                handleBookingResult(new JSONObject(json));
            } catch (JSONException e) {
                hideKeyboard();
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Only request code 610 is handled; it hides the soft keyboard using the root view's window
     * token.
     */
    @Override
    public void onResult(int requestCode, Object data) {
        if (requestCode == 610) {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A "code" of "1" means success. Take a total of 10 with 7 taken at tap time: bookedCount
     * becomes 8, left is 2, and the low-seats label shows 2. Here only a result of exactly 0 hides
     * the booking button.
     */
    @SuppressLint("RestrictedApi")
    public void handleBookingResult(JSONObject json) {

        try {
            String code = json.getString("code");


            if (code.equals("1")) {

                final Toast bookingToast = Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_225),
                                                          Toast.LENGTH_LONG);
                bookingToast.show();
                // update remaining places
                bookedCount++;
                int left = classData.getClassTotalPositions() - bookedCount;
                remainingSeatsText.setText(String.format("%s %s", left,
                                                         getResources().getString(R.string.menu_label_450)));

                // if it is <=5
                if (left <= 5) {
                    lowSeatsText.setVisibility(View.VISIBLE);
                    String text = getResources().getString(R.string.menu_label_451);
                    text = text.replace("#number#", String.valueOf(left));
                    lowSeatsText.setText(text);
                }
                // if it is 0
                if (left == 0) {
                    lowSeatsText.setVisibility(View.GONE);
                    selectedBookText.setVisibility(View.GONE);
                    remainingSeatsText.setText(getResources().getString(R.string.menu_label_454));
                }

                // The local save runs on a separate thread and reads addToCalendar when that
                // thread runs, so the flag must already be set by onMeetingSave or
                // onActivityResult.
                Thread thread = new Thread(() -> {
                    // save locally if the user chose to add the booking to the calendar
                    if (addToCalendar) {
                        ScheduleApi.saveClassDateLocally(selectedDate);
                    }
                });
                thread.start();


                // check for calendar permissions before saving
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    // save calendar
                    ScheduleApi.addMeetingToCalendar(activity.getContentResolver(), bookingData, bookingComment);
                }
                ((BizBaseActivity) getActivity()).dismissProgress();

            } else {
                ((BizBaseActivity) getActivity()).dismissProgress();
                // Only "no_place" and "already_exist" produce a toast; any other error just closes
                // the progress dialog. A missing "error" key throws, and the exception is caught
                // below after the dialog has already been dismissed.
                if (json.getString("error").equals("no_place")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                  getResources().getString(R.string.menu_label_221), "error", false);
                }

                if (json.getString("error").equals("already_exist")) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                  getResources().getString(R.string.menu_label_453), "error", false);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // booking
    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 623) {
            StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
            ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
        }

        if (resultCode == 620) {
            ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");

            String orderId = data.getStringExtra("order_id");
            selectedDate.setPaymentSourceId(orderId);
            // An empty order id marks the booking as unpaid ("none"); any other id links it as an
            // "order" payment source.
            selectedDate.setPaymentSource(orderId.equals("") ? "none" : "order");
            // proceed booking
            ScheduleApi.setClassDates(selectedDate, "", this);
            // These are assigned after setClassDates is called. handleBookingResult reads them, so
            // they must be in place before the 611 response is handled.
            addToCalendar = data.getBooleanExtra("addToCalender", false);
            bookingComment = data.getStringExtra("comment");
        }
    }


    /**
     * Closes the popup if open, shows progress and sends the booking with the entered description.
     * It then resets the date's payment source to "none" and stores the product, flag and comment
     * that handleBookingResult uses later.
     */
    @Override
    public void onMeetingSave(ProductInfo product, boolean addToCalendar, String description) {

        if (AppUtils.isNetworkConnected(activity)) {

            if (((BizBaseActivity) getActivity()).isPopupOpen)
                ((BizBaseActivity) getActivity()).closePopup();
            ((BizBaseActivity) getActivity()).showProgress("");
            // perform booking
            ScheduleApi.setClassDates(selectedDate, description, this);
            // flush data
            selectedDate.setPaymentSourceId("");
            selectedDate.setPaymentSource("none");
            bookingData = product;
            this.addToCalendar = addToCalendar;
            bookingComment = description;
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                                      activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Closes the popup if it is still open. When removePopup is true it also navigates back and
     * clears the activity's popup flag.
     */
    @Override
    public void onDismiss(boolean removePopup) {
        if (((BizBaseActivity) getActivity()).isPopupOpen)
            ((BizBaseActivity) getActivity()).closePopup();
        if (removePopup) {
            ((BizBaseActivity) getActivity()).handleBack(true);
            ((BizBaseActivity) getActivity()).isPopupOpen = false;
        }
    }
}
