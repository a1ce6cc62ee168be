/*
 * Builds two popups inside the activity's popupData container and sends the user's choices back to
 * the caller. The first is a meeting-details panel filled from a ProductInfo and the second is a
 * list of loyalty rewards to choose from. Both methods inflate a layout directly into popupData
 * and return nothing, so the calling activity must already contain that container. User actions go
 * back only through the MeetingActionListener and RewardSelectionListener callbacks declared at
 * the end. Text colours, button colours and backgrounds come from the global
 * BizDataManager.AppSettings.themeColors, and the employee image path uses the global biz id.
 * createLabelLayout is a separate helper that returns a centred, themed text label in its own
 * layout.
 */
package com.admin.elements;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.ProductInfo;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

public class LoyaltyPopupView {
    /**
     * Maps the generic ProductInfo fields onto the meeting panel: origin and reference are the
     * start and end times, size is the meeting text, color is the "with" text, and code is the
     * employee image. Nothing is returned. The panel only reports back when the close or save
     * button calls meetingListener.
     */
    public static void showMeetingDetails(Activity mActivity, ProductInfo prInfo, MeetingActionListener meetingListener) {
        LinearLayout popupData = mActivity.findViewById(R.id.popupData);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // With attachToRoot set to true, inflate returns the root it attached to, so data is
        // popupData itself. The details view is then looked up inside it.
        LinearLayout data = (LinearLayout) inflater.inflate(R.layout.app_details, popupData, true);
        LinearLayout appDetails = data.findViewById(R.id.appDetais);

        ImageManager imgManager = new ImageManager(mActivity);

        TextView txtDate = appDetails.findViewById(R.id.txtDateDetails);
        TextView txtTime = appDetails.findViewById(R.id.txtTimeDetails);
        TextView textDetailsMeeting = appDetails.findViewById(R.id.textDetailsMeeting);
        TextView textDetailsWith = appDetails.findViewById(R.id.textDetailsWith);
        TextView edittextRequest = appDetails.findViewById(R.id.edittextRequest);
        TextView btnSetMeet = appDetails.findViewById(R.id.btn_setmeet);
        ImageView detailsEmployeePic = appDetails.findViewById(R.id.detailsEmployeePic);

        // Origin and reference must be decimal long strings. Long.valueOf throws
        // NumberFormatException for anything else, and this call is outside the try block, so such
        // an exception leaves the method.
        txtDate.setText(AppUtils.formatDate(Long.valueOf(prInfo.getOrigin())));
        // Shows the time range as "start - end", with each end formatted separately by
        // AppUtils.formatTime.
        txtTime.setText(String.format("%s - %s", AppUtils.formatTime(Long.valueOf(prInfo.getOrigin())), AppUtils.formatTime(Long.valueOf(prInfo.getReference()))));
        textDetailsMeeting.setText(prInfo.getSize());
        textDetailsWith.setText(prInfo.getColor());
        // Clears the request field, so text typed into an earlier popup does not carry over.
        edittextRequest.setText("");

        // Image loading is wrapped so that a failure, such as missing biz info, only logs and the
        // rest of the panel is still built. The message is checked for null because Android's
        // Log.e throws when given a null message.
        try {
            String bizId = BizDataManager.AppSettings.bizInfo.getBizId();
            // Loads the image named by prInfo.getCode() from "bizImages/<bizId>" at 100 by 100,
            // and shows R.drawable.avatar if it cannot be loaded.
            imgManager.displayImageWithFallback(prInfo.getCode(), mActivity, detailsEmployeePic,
                    String.format("bizImages/%s", bizId), 100, 100, R.drawable.avatar);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("error", ex.getMessage());
            }
        }

        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so each
        // theme colour must be in a form it accepts, such as "#RRGGBB".
        txtDate.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        txtTime.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        textDetailsMeeting.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        textDetailsWith.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        edittextRequest.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // mutate() gives this view its own copy of the drawable state, so recolouring it does not
        // change other views that share the same background resource. The cast requires the
        // background to be a GradientDrawable (a shape), or a ClassCastException is thrown.
        GradientDrawable editTextRequestShape = (GradientDrawable) edittextRequest.getBackground().mutate();
        editTextRequestShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));
        // Draws a 2-pixel border in the alpha-adjusted text colour around the filled request
        // field.
        editTextRequestShape.setStroke(2, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        // The start and end are stored as one "origin,reference" string on the save button's tag,
        // for example "1500,1600". The save click below passes prInfo directly instead of reading
        // this tag.
        btnSetMeet.setTag(String.format("%s,%s", prInfo.getOrigin(), prInfo.getReference()));
        textDetailsMeeting.setTag(prInfo.getMaterial());
        textDetailsWith.setTag(prInfo.getUnit());

        final CheckBox checkBoxSaveLocal = appDetails.findViewById(R.id.checkBoxSaveLocal);
        //check permission to save on device calendar
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Starts the option unchecked whenever either calendar permission is missing, because
            // saving to the device calendar needs both.
            checkBoxSaveLocal.setChecked(false);
            checkBoxSaveLocal.setActivated(false);
        }
        // Runs on every change of the checkbox, including changes made in code.
        checkBoxSaveLocal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking the box triggers the check, so unchecking never asks for permission.
            if (isChecked && (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
                // Asks for both calendar permissions with request code 501, which the activity
                // receives in onRequestPermissionsResult. The box is then unchecked, so the user
                // has to tick it again after granting. That unchecking calls this listener again
                // with isChecked false, which does nothing.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 501);
                checkBoxSaveLocal.setChecked(false);
            }
        });

        // Recolours the whole panel's background. It is mutated for the same reason as the request
        // field.
        GradientDrawable drawableBackground = (GradientDrawable) appDetails.getBackground().mutate();
        drawableBackground.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));

        TextView textDetailsEvents = appDetails.findViewById(R.id.textDetailsEvents);
        // Labels come from string resources through the application context, not the activity, and
        // their text is not stored on prInfo.
        textDetailsEvents.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_218));
        textDetailsEvents.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textDetailsMeetingl = appDetails.findViewById(R.id.textDetailsMeetingLabel);
        // Adds a colon to each field label, so a label resource "X" is shown as "X:". Labels use
        // AppUtils.getAlphaColor of the text colour, while the values above use the plain text
        // colour.
        textDetailsMeetingl.setText(String.format("%s:", PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_400)));
        textDetailsMeetingl.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textDetailsWithl = appDetails.findViewById(R.id.textDetailsWithLabel);
        textDetailsWithl.setText(String.format("%s:", PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_209)));
        textDetailsWithl.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textDetailsDatel = appDetails.findViewById(R.id.txtDateDetailsLabel);
        textDetailsDatel.setText(String.format("%s:", PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_398)));
        textDetailsDatel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textDetailsTimel = appDetails.findViewById(R.id.txtTimeDetailsLabel);
        textDetailsTimel.setText(String.format("%s:", PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_399)));
        textDetailsTimel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textSpecRequest = appDetails.findViewById(R.id.textSpecReq);
        textSpecRequest.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_219));
        textSpecRequest.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView textSaveCal = appDetails.findViewById(R.id.txtAddToCalendar);
        textSaveCal.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_235));
        textSaveCal.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView btnClose = appDetails.findViewById(R.id.btn_close);
        btnClose.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_60));
        btnClose.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
        // Closing only calls onDismiss(true). Removing the inflated views is left to the listener.
        btnClose.setOnClickListener(v -> meetingListener.onDismiss(true));

        btnSetMeet.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_236));
        btnSetMeet.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
        // The checkbox state and the request text are read at click time, not when the panel is
        // built, so later edits are included.
        btnSetMeet.setOnClickListener(v -> meetingListener.onMeetingSave(prInfo, checkBoxSaveLocal.isChecked(), edittextRequest.getText().toString()));
    }

    /**
     * Returns a vertical layout holding one centred TextView with the given label in the theme
     * text colour. The same match_parent, centre-vertical params object is given to both the
     * container and the label. The caller adds the returned layout to a parent.
     */
    public static LinearLayout createLabelLayout(Activity activity, String label) {
        LinearLayout lblLayout = new LinearLayout(activity);
        lblLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fillParams.gravity = Gravity.CENTER_VERTICAL;
        lblLayout.setLayoutParams(fillParams);
        lblLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        //Create the label
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        labelView.setLayoutParams(fillParams);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        lblLayout.addView(labelView);
        return lblLayout;
    }

    /**
     * Inflates the reward list into popupData and adds one cell for each loyalty that is not
     * marked selected. Tapping a cell's choose button calls onRewardChosen with that loyalty and
     * the stocksIndex passed in, unchanged. If the list is empty or every entry is selected, the
     * list stays empty and only the close button does anything.
     */
    public static void showRewardPopup(Activity activity, ArrayList<PTLoyaltyObject> loyalties,
                                       RewardSelectionListener selectionListener, final int stocksIndex) {
        LinearLayout popupData = activity.findViewById(R.id.popupData);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout data = (LinearLayout) inflater.inflate(R.layout.use_reward_layout, popupData,
                true);

        // The close button is looked up in the whole activity, not in the inflated layout, so the
        // first view with that id in the activity is the one wired.
        activity.findViewById(R.id.btnClosePopUp).setOnClickListener(v -> {
            selectionListener.onClose();
        });

        // The close icon is always tinted black, whatever the theme colours are.
        AppUtils.setTint((ImageView) activity.findViewById(R.id.btnClosePopUp), Color.BLACK);

        LinearLayout rewardLayout = data.findViewById(R.id.rewardLayout);

        // One listener is shared by every cell's button. It finds which loyalty was tapped from
        // the view tag set on that button below.
        View.OnClickListener btnClickListener = v -> {
            PTLoyaltyObject selLoyalty = (PTLoyaltyObject) v.getTag();
            selectionListener.onRewardChosen(selLoyalty, stocksIndex);

        };

        int totalLoyalties = loyalties.size();
        PTLoyaltyObject newObj = null;
        for (int n1 = 0; n1 < totalLoyalties; n1++) {
            newObj = loyalties.get(n1);
            // Entries already marked selected (is_selected in tbl_loyalty) are skipped and get no
            // cell.
            if (newObj.isSelected()) {
                continue;
            }
            // Inflates with attachToRoot false so the cell gets layout params suited to
            // rewardLayout. The cell is added explicitly at the end of the loop.
            View rewardUseCell = inflater.inflate(R.layout.use_reward_cell, rewardLayout,
                    false);
            ImageView rewardImageView = rewardUseCell.findViewById(R.id.rewardImageView);

            // Picasso loads the image asynchronously, so the cell is added before its picture
            // appears.
            Picasso.with(activity).load(newObj.getImage()).into(rewardImageView);
            TextView descTextView = rewardUseCell.findViewById(R.id.descTextView);
            descTextView.setText(newObj.getHeader());
            String programType = "";
            // Any type other than "points_redeem" is shown with only its first letter uppercased,
            // for example "card" becomes "Card". The type must be non-empty, because substring(0,
            // 1) throws on an empty string. "points_redeem" is replaced by the points_shop string
            // resource.
            if (!newObj.getLoyaltyType().equals("points_redeem")) {
                programType = newObj.getLoyaltyType().substring(0, 1).toUpperCase()
                        + newObj.getLoyaltyType().substring(1);
            } else {
                programType = activity.getResources().getString(R.string.points_shop);

            }
            TextView typeTextViewValue = rewardUseCell.findViewById(R.id.typeTextViewValue);
            typeTextViewValue.setText(programType);

            TextView rewardTextViewValue = rewardUseCell.findViewById(R.id.rewardTextViewValue);
            // The value "item" gives "<number>  <menu_label_270>" with two spaces. Any other
            // reward type is shown as a percentage, for example number 10 gives "10% <discount>".
            rewardTextViewValue.setText(newObj.getRewardType().equals("item")
                    ? newObj.getRewardNumber() + "  " + activity.getResources().getString(R.string.menu_label_270)
                    : newObj.getRewardNumber() + "% " + activity.getResources().getString(R.string.discount));
            // The loyalty object itself is stored as the button's tag so the shared click listener
            // can recover it.
            rewardUseCell.findViewById(R.id.chooseBtn).setTag(newObj);
            rewardUseCell.findViewById(R.id.chooseBtn).setOnClickListener(btnClickListener);
            rewardLayout.addView(rewardUseCell);
        }
    }

    /**
     * Callbacks from the meeting panel: save, with the meeting, the calendar choice and the
     * request text, and dismiss.
     */
    public interface MeetingActionListener {
        void onMeetingSave(ProductInfo meeting, boolean saveLocal, String request);
        void onDismiss(boolean showTabs);
    }

    /**
     * Callbacks from the reward list: the chosen loyalty with the caller's index, and close.
     */
    public interface RewardSelectionListener {
        void onRewardChosen(PTLoyaltyObject loyaltyObject, int index);
        void onClose();
    }
}
