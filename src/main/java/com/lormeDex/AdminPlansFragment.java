/*
 * Shows subscription plans as swipeable pages of two plans each and runs the purchase of the
 * chosen plan as a chain of asynchronous calls. The plan list reply reaches onResult and flows
 * through loadPlans, selectPage and showPlanPair, which keep monthPlan and yearPlan on the pair on
 * screen. A purchase runs createInvoice, submitPayment, handleTokenResponse, an optional card
 * registration answered in onPaymentResult, submitCharge, handleChargeResponse and
 * setPurchasePlan. Each step starts from the previous reply, and all of them share the order
 * object. Failures after the invoice exists cancel it. A separate popup cancels the account and
 * finishes the activity.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTProductObject;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.BizDataHelper;
import com.admin.elements.PaymentJsonBuilder;
import com.paptap.pt318311.R;
import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.external.requests.AddPaymentMethod;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;

import devTools.AppUtils;
import devTools.CreditCardValidator;
import devTools.ZoozPostExecute;
import devTools.apiClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Acts as its own click, scroll, gateway and API listener, so every asynchronous reply comes back
 * to onResult or onPaymentResult and is routed there by its request code.
 */
public class AdminPlansFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener, ZoozPostExecute.ZoozPaymentListener, apiClass.ResultListener {
    /**
     * Request codes that onResult uses to tell the plan list reply from the account cancellation
     * reply; the purchase steps use the inherited codeFive to codeTen instead.
     */
    static int PLANS_REQUEST = 1;
    static int CANCEL_REQUEST = 2;
    /**
     * Built in submitPurchase and filled in by each later purchase step with the invoice ID,
     * payment token, payment method and processor references; every failure path reads its invoice
     * ID to decide whether to cancel.
     */
    PTOrderObject order;
    /**
     * Flat list read in pairs: page n shows entries 2n and 2n+1, so four plans make two pages and
     * six plans make three.
     */
    private ArrayList<PTPlan> plans = new ArrayList<>();
    /**
     * Expiry text as it stood after the last watcher run; a two-character text whose previous
     * value ended in a slash means the user has just deleted the slash.
     */
    String lastCardExpiry = "";
    // the payment provider's address as devTools.ZoozAsync takes it (zooz_app_url), without its closing slash
    private String apiBaseUrl = com.global.PaptapApplication.getAppContext().getString(R.string.zooz_app_url).replaceAll("/$", "");
    /**
     * Sent together with clientKey as the last two elements of every gateway request, and given to
     * the card-registration controller.
     */
    private String webSbPackage = "YOUR_ZOOZ_APP_ID";
    private String clientKey = "YOUR_ZOOZ_API_KEY";
    private ViewFlipper planFlipper;
    /**
     * X position of the last ACTION_DOWN, compared at ACTION_UP to get the swipe direction and
     * length.
     */
    private float touchStartX;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    /**
     * The two plans of the page on screen; the left button buys monthPlan and the right one
     * yearPlan, whatever billing period each plan actually has.
     */
    private PTPlan monthPlan;
    private PTPlan yearPlan;
    /**
     * Plan chosen in the cart popup; every later purchase step reads its ID and price from here.
     */
    PTPlan selectedPlan;
    private TextView headerText;
    private TextView amountText;
    private TextView currencyText;
    private TextView acurrencyText;
    private TextView yearlyAmountText;
    private TextView yearlyCurrencyText;
    private TextView yearlyAcurrencyText;
    /**
     * Index of the last flipper page: 2 by default, lowered to 1 in loadPlans when there are
     * exactly four plans.
     */
    private int maxPageIndex = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_plans_fragment, container, false);
        refreshPending = true;
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).configureHeader(false,true);

        // A current plan ID of "0" is treated as having no plan yet, so the title reads as a first
        // purchase rather than a change; the same test picks the buy-now labels below and the
        // first-purchase event in onResult.
        if (((MyApp) getActivity()).bizData.getCurrentPlanId().equals("0")) {
            ((MyApp) getActivity()).setHeaderTitle(getResources().getString(R.string.plans));
        } else {
            ((MyApp) getActivity()).setHeaderTitle(getResources().getString(R.string.change_plan));
        }
        ((MyApp) getActivity()).headerMenuItem.setVisible(false);
        // Starts empty; loadPlans inflates the plan pages into it once the list arrives.
        planFlipper = rootView.findViewById(R.id.manageFlipper);
        headerShade = rootView.findViewById(R.id.header_shade);
        rootView.findViewById(R.id.changePlanMonth).setOnClickListener(this);
        rootView.findViewById(R.id.changePlanYear).setOnClickListener(this);

        rootView.findViewById(R.id.cancelButtonLayout).setOnClickListener(this);

        if (((MyApp) getActivity()).bizData.getCurrentPlanId().equals("0")){
            ((TextView) rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.buy_now));
            ((TextView) rootView.findViewById(R.id.saveTextYearly)).setText(getResources().getString(R.string.buy_now));
        }

        headerText = rootView.findViewById(R.id.planHeader);
        amountText = rootView.findViewById(R.id.planAmount);
        currencyText = rootView.findViewById(R.id.planCurrency);
        acurrencyText = rootView.findViewById(R.id.planAcurrency);

        yearlyAmountText = rootView.findViewById(R.id.planAmountYearly);
        yearlyCurrencyText = rootView.findViewById(R.id.planCurrencyYearly);
        yearlyAcurrencyText = rootView.findViewById(R.id.planAcurrencyYearly);
        firstDot = rootView.findViewById(R.id.dot0);
        secondDot = rootView.findViewById(R.id.dot1);
        thirdDot = rootView.findViewById(R.id.dot2);
        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        // Only installs the swipe handler on the main scroll view; nothing is validated or saved
        // here.
        validateAndSave();
        // The plan list is fetched only when online; offline, the flipper stays empty and only a
        // toast is shown.
        if (AppUtils.isOnline(getContext())) {
            ((MyApp) getActivity()).showLoader("");
            apiClass plans = new apiClass(PLANS_REQUEST, this, getContext());
            // Builds a URL such as <paptapUrl>/api/app_admin.php?action=plans&bizid=<bizId>; the
            // reply returns to onResult under PLANS_REQUEST.
            plans.execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "plans", ((MyApp) getActivity()).bizData.getBizId()), null});
        } else {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }

        applySpaceHeight();

        // The cancel button and its shade are hidden when the cancel lock flag is anything other
        // than "0" or when the paid flag is "0".
        if (( !((MyApp) getActivity()).bizData.getCancelLockFlag().equals("0")) || (((MyApp) getActivity()).bizData.getPaidFlag().equals("0"))){
            rootView.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
            rootView.findViewById(R.id.cancelButtonLayout).setVisibility(View.GONE);
        }

        return rootView;
    }

    // Horizontal swipes on the main scroll switch between plan pages
    private void validateAndSave() {
        final ScrollView mainScroll = rootView.findViewById(R.id.mainScroll);
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float touchEndX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Keeps the parent from intercepting the gesture, and returning true for
                        // ACTION_DOWN claims the event stream so that ACTION_UP arrives here.
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        touchStartX = event.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchEndX = event.getX();
                        // Finger moved right: go back one page unless already on page 0.
                        if (touchStartX < touchEndX) {
                            float difference = touchEndX - touchStartX;
                            Log.i("SCROLL left to right", String.valueOf(difference));
                            if (planFlipper.getDisplayedChild() != 0) {
                                // Swipes shorter than 400 pixels are ignored; this break leaves
                                // the switch, so the reverse-direction check is skipped and false
                                // is returned.
                                if (difference < 400) {
                                    break;
                                }
                                planFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                                planFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                                planFlipper.showPrevious();
                                int currentPage = planFlipper.getDisplayedChild();
                                selectPage(currentPage, true);
                            }
                        }
                        // Finger moved left: go forward one page unless already on maxPageIndex,
                        // using the mirror-image slide animations.
                        if (touchStartX > touchEndX) {
                            float difference = touchStartX - touchEndX;
                            Log.i("SCROLL right to left", String.valueOf(difference));
                            if (planFlipper.getDisplayedChild() != maxPageIndex) {
                                if (difference < 400) {
                                    break;
                                }
                                planFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                                planFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                                planFlipper.showNext();
                                int currentPage = planFlipper.getDisplayedChild();
                                selectPage(currentPage, true);
                            }
                        }
                        break;
                    }
                }
                // Returning false for ACTION_UP and every other event lets the ScrollView also
                // receive them.
                return false;
            }
        });
    }

    /**
     * Moves the flipper to a page and syncs the indicator dots and price texts. All three dots are
     * reset to gray first, then the dot for the position is tinted; with four plans the third dot
     * is hidden because only two pages exist. Position 1, for example, shows plans 2 and 3. A
     * position above 2 changes the page but leaves every dot gray and the texts unchanged.
     */
    private void selectPage(int position, boolean animate) {
        AppUtils.setTint(firstDot, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        AppUtils.setTint(secondDot, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        AppUtils.setTint(thirdDot, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        planFlipper.setDisplayedChild(position);
        if (plans.size() == 4) thirdDot.setVisibility(View.GONE);
        switch (position) {
            case 0:
                AppUtils.setTint(firstDot, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                showPlanPair(0, 1, animate);
                break;
            case 1:
                AppUtils.setTint(secondDot, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                showPlanPair(2, 3, animate);
                break;
            case 2:
                AppUtils.setTint(thirdDot, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                showPlanPair(4, 5, animate);
                break;
        }
    }

    /**
     * Replaces the plan list from the reply's "plans" array and inflates one flipper page per plan
     * pair: two layouts for exactly four plans, otherwise three. It then opens on the last page
     * without animation. Any failure, including a null response when the JSON did not parse, is
     * caught and only printed, leaving the flipper empty.
     */
    private void loadPlans(JSONObject response) {
        try {
            plans = BizDataHelper.parsePlans(response.getJSONArray("plans"), false);
            if (plans.size() == 4) {
                inflater.inflate(R.layout.frame_plan_content, planFlipper, true);
                inflater.inflate(R.layout.frame_plan_content_plus, planFlipper, true);
                maxPageIndex = 1;
            } else {
                inflater.inflate(R.layout.frame_plan_business, planFlipper, true);
                inflater.inflate(R.layout.frame_plan_business_plus, planFlipper, true);
                inflater.inflate(R.layout.frame_plan_bobile_x, planFlipper, true);
            }
            // Starts on the last page: with six plans that is page 2, showing plans 4 and 5.
            selectPage(maxPageIndex, false);

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Both indexes must exist in plans, or an IndexOutOfBoundsException is thrown here. Each
     * pane's period suffix follows that plan's isAnnual, not the pane's position.
     */
    private void showPlanPair(int indexFirst, int indexSecond, boolean animate) {
        monthPlan = plans.get(indexFirst);
        yearPlan = plans.get(indexSecond);
        crossfadeTexts(headerText, amountText, yearlyAmountText, monthPlan.getPlanName(), monthPlan.getPlanPrice(), yearPlan.getPlanPrice(), animate);
        currencyText.setText(((MyApp) getActivity()).bizData.getCurrencySymbol());
        yearlyCurrencyText.setText(((MyApp) getActivity()).bizData.getCurrencySymbol());
        acurrencyText.setText(String.format(" / %s", monthPlan.isAnnual() ? getResources().getString(R.string.year) : getResources().getString(R.string.month)));
        yearlyAcurrencyText.setText(yearPlan.isAnnual() ? String.format(" / %s", getResources().getString(R.string.year)) : String.format(" / %s", getResources().getString(R.string.month)));
    }

    /**
     * Fades the three views out, swaps in the new texts once the fade-out ends, then fades them
     * back in. A single Animation instance drives all three views, so its one end callback updates
     * them together. Without animation, the texts are set at once.
     */
    public void crossfadeTexts(final TextView view1, final TextView view2, final TextView view3, final String text1, final String text2, final String text3, boolean animate) {
        if (animate) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            view1.startAnimation(fadeOut);
            view2.startAnimation(fadeOut);
            view3.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    view1.setText(text1);
                    view2.setText(text2);
                    view3.setText(text3);
                    view1.startAnimation(anim);
                    view2.startAnimation(anim);
                    view3.startAnimation(anim);
                }
            });
        } else {
            view1.setText(text1);
            view2.setText(text2);
            view3.setText(text3);
        }
    }

    /**
     * Opens the cart popup for the left pane's plan (monthly true) or the right pane's plan; if
     * that plan is already the current one, only a toast is shown. The popup shows new-card fields
     * when no saved payment method token exists and a saved-card line otherwise, then wires the
     * purchase, other-card and field-focus handlers.
     */
    private void showCartPopup(boolean monthly) {
        selectedPlan = monthly ? monthPlan : yearPlan;
        if (selectedPlan.getPlanId().equals(((MyApp) getActivity()).bizData.getCurrentPlanId())) {
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.you_already_own_this_plan), "error", false);
        } else {
            ((MyApp) getActivity()).popupCancelable = false;
            ((MyApp) getActivity()).openFormPopup(getResources().getString(R.string.my_cart));
            LinearLayout popupData = getActivity().findViewById(R.id.popupData);
            // formLayout is the inherited field that submitPurchase, handleTokenResponse and
            // showCreditCardFields later read, so this popup must still be open when they run.
            formLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_cart, popupData, true);
            if (AppUtils.isEmptyOrNull(((MyApp) getActivity()).bizData.getBizPaymentMethodToken())) {
                formLayout.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
            } else {
                // The saved-card label is the string with its ##credit_card## marker replaced by
                // the stored last digits.
                formLayout.findViewById(R.id.ccExistWrapper).setVisibility(View.VISIBLE);
                ((TextView) formLayout.findViewById(R.id.existingCCLabel)).setText(getResources().getString(R.string.charge_existing_cc).replace("##credit_card##", ((MyApp) getActivity()).bizData.getBizCcLastDigits()));
            }
            TextView name = formLayout.findViewById(R.id.planName);
            name.setText(selectedPlan.getPlanName());
            TextView theCurrency = formLayout.findViewById(R.id.planCurrency);
            theCurrency.setText(((MyApp) getActivity()).bizData.getCurrencySymbol());
            TextView theTotalPrice = formLayout.findViewById(R.id.planTotalPrice);
            // Formatted to two decimals in English notation, so "9.9" becomes "9.90"; a price that
            // is not a number throws NumberFormatException.
            theTotalPrice.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(selectedPlan.getPlanPrice())));
            TextView price = formLayout.findViewById(R.id.planPrice);
            // Uses the raw price string after the currency symbol, e.g. "$9.9 / month", unlike the
            // formatted total above.
            price.setText(String.format("%s%s%s", ((MyApp) getActivity()).bizData.getCurrencySymbol(), selectedPlan.getPlanPrice(), String.format(" / %s", selectedPlan.isAnnual() ? getResources().getString(R.string.year).toLowerCase() : getResources().getString(R.string.month).toLowerCase())));
            TextView subtitle = formLayout.findViewById(R.id.planSubTitle);
            subtitle.setText(selectedPlan.isAnnual() ? getResources().getString(R.string.billed_annually) : getResources().getString(R.string.billed_monthly));
            ((ScrollViewExt) formLayout.findViewById(R.id.popupScroll)).setScrollViewListener(this);
            // Overlay shade inside the popup that onScrollChanged fades as popupScroll moves.
            overlayShade = formLayout.findViewById(R.id.header_shade);

            formLayout.findViewById(R.id.btnMakePurchase).setOnClickListener(this);
            formLayout.findViewById(R.id.use_other_card).setOnClickListener(this);


            final EditText expiryInput = formLayout.findViewById(R.id.expirationDate);

            final EditText nameInput = formLayout.findViewById(R.id.nameOnCard);
            final EditText creditCardInput = formLayout.findViewById(R.id.creditCardNumber);
            final EditText cvvInput = formLayout.findViewById(R.id.cvv);

            // Each of the four card fields tints its parent LinearLayout blue while focused and
            // gray otherwise; submitPurchase turns the same parent red when its check fails.
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            creditCardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            expiryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            cvvInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) view.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });

            expiryInput.setHint("MM/YY");
            expiryInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.purchacePlaceHolder));
            // Formats the expiry as MM/YY and rejects invalid months and past dates
            expiryInput.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Each setText below re-enters this watcher before the outer run finishes, and
                // both runs end by saving the current text into lastCardExpiry.
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    // Two digits just typed: a month up to 12 gets a slash appended, so "12"
                    // becomes "12/"; a larger value such as "13" loses its last digit and becomes
                    // "1".
                    if (s.length() == 2 && !lastCardExpiry.endsWith("/")) {
                        if (Integer.parseInt(input) <= 12) {
                            expiryInput.setText(String.format("%s/", expiryInput.getText().toString()));
                            expiryInput.setSelection(expiryInput.getText().toString().length());
                        } else {
                            expiryInput.getText().delete(s.length() - 1, s.length());
                        }
                    } else if (s.length() == 2 && lastCardExpiry.endsWith("/")) {
                        // The text dropped to two characters from a value ending in a slash, so
                        // the slash was deleted; the month's second digit is removed too, and
                        // backspacing "12/" leaves "1".
                        expiryInput.setText(expiryInput.getText().delete(s.length() - 1, s.length()).toString());
                        expiryInput.setSelection(expiryInput.getText().toString().length());
                    } else if (s.length() == 1) {
                        // A first digit above 1 can only be a one-digit month, so it is padded:
                        // "3" becomes "03/". The digits 0 and 1 wait for a second digit.
                        if (Integer.parseInt(input) > 1) {
                            expiryInput.setText(String.format("0%s/", expiryInput.getText().toString()));
                        }
                        expiryInput.setSelection(expiryInput.getText().toString().length());
                    } else if (s.length() == 5) {
                        // Full MM/YY text: strict parsing gives the first day of that month, and a
                        // date before now loses its last digit so the year must be retyped; a
                        // parse failure is only printed.
                        SimpleDateFormat formatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
                        formatter.setLenient(false);
                        try {
                            Date expiry = formatter.parse(input);
                            Date today = new Date();
                            if (expiry.before(today)) {
                                expiryInput.setText(expiryInput.getText().delete(s.length() - 1, s.length()).toString());
                                expiryInput.setSelection(expiryInput.getText().toString().length());
                            }
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    lastCardExpiry = expiryInput.getText().toString();
                }
            });
        }
    }

    /**
     * Checks the new-card fields when they are shown; on success it builds the order and starts
     * the purchase chain with createInvoice. When the saved-card section is shown instead, no
     * field is checked.
     */
    private void submitPurchase() {
        boolean isValidated = true;
        String errors = getResources().getString(R.string.fill_required_fields);
        final EditText number = formLayout.findViewById(R.id.creditCardNumber);
        final EditText name = formLayout.findViewById(R.id.nameOnCard);
        final EditText expiry = formLayout.findViewById(R.id.expirationDate);
        final EditText cvv = formLayout.findViewById(R.id.cvv);
        if (formLayout.findViewById(R.id.ccWrapper).getVisibility() == View.VISIBLE) {
            // Each check sets its field's parent red on failure and gray otherwise, so all errors
            // are marked in one pass. The limits are a name of at least 4 trimmed characters, a
            // card number of at least 4 that passes CreditCardValidator, an expiry of at least 5
            // (MM/YY) and a CVV of at least 3.
            if (name.getText().toString().trim().length() < 4) {
                isValidated = false;
                ((LinearLayout) name.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            } else {
                ((LinearLayout) name.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (number.getText().toString().trim().length() < 4 || !CreditCardValidator.isValid(number.getText().toString())) {
                isValidated = false;
                // Only a card number failure switches the toast to the wrong-card message, and it
                // wins over every other failure, which keep the generic required-fields text.
                errors = getResources().getString(R.string.wrong_cc);
                ((LinearLayout) number.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            } else {
                ((LinearLayout) number.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (expiry.getText().toString().trim().length() < 5) {
                isValidated = false;
                ((LinearLayout) expiry.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            } else {
                ((LinearLayout) expiry.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (cvv.getText().toString().trim().length() < 3) {
                isValidated = false;
                ((LinearLayout) cvv.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
            } else {
                ((LinearLayout) cvv.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
        }
        if (!isValidated) {
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), errors, "error", false);
        } else {
            AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), number.getWindowToken());
            order = new PTOrderObject();
            // The name field is read even when the saved-card section is shown, where it may be
            // empty.
            order.setCustName(name.getText().toString().trim());
            order.setCustEmail(AppUtils.getPreference("AdminEmail", getContext()));
            order.setCustPhone(((MyApp) getActivity()).bizData.getBizPhone1());
            order.setTotal(selectedPlan.getPlanPrice());
            order.setCurrency(((MyApp) getActivity()).bizData.getBillingCurrency());
            order.setShippingPrice("0");
            order.setShippingTypeName("");
            order.setCustOrBizId(((MyApp) getActivity()).bizData.getBizId());
            // The business ID is set both as the customer-or-business ID and as the additional
            // details.
            order.setAdditionalDetails(((MyApp) getActivity()).bizData.getBizId());
            order.setIp(((MyApp) getActivity()).deviceIp);
            // The order carries one line item for the plan, quantity 1, whose price and total both
            // equal the plan price to two decimals.
            ArrayList<PTProductObject> packageElements = new ArrayList<>();
            PTProductObject plan = new PTProductObject();
            plan.setProductName(String.format("%s %s", selectedPlan.getPlanName(), selectedPlan.isAnnual() ? getResources().getString(R.string.billed_annually) : getResources().getString(R.string.billed_monthly)));
            plan.setQuantity("1");
            plan.setPrice(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(selectedPlan.getPlanPrice())));
            plan.setTotalPrice(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(selectedPlan.getPlanPrice())));
            plan.setItemId(selectedPlan.getPlanId());
            packageElements.add(plan);
            order.setProductsObject(packageElements);
            createInvoice();
        }
    }

    /**
     * Asks the admin API to create an invoice for the selected plan; the reply returns under
     * codeEight, where onResult stores its invoiceID and calls submitPayment. Nothing is sent when
     * offline.
     */
    private void createInvoice() {
        if (AppUtils.isOnline(getContext())) {
            ((MyApp) getActivity()).showLoader("");
            apiClass orderRequest = new apiClass(codeEight, this, getContext());
            orderRequest.execute(new String[]{String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "createInvoice", selectedPlan.getPlanId(), ((MyApp) getActivity()).bizData.getBizId()), null});
        } else {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Sends the open-payment request, built from the order and account ID, to the endpoint under
     * apiBaseUrl; the reply comes back as codeFive and goes to handleTokenResponse. Offline, any
     * invoice already created is cancelled before the toast.
     */
    private void submitPayment() {
        String builtPaymentRequest = PaymentJsonBuilder.buildOpenPaymentJson(order, String.valueOf(((MyApp) getActivity()).bizData.getAccountId()));
        if (AppUtils.isOnline(getContext())) {
            ((MyApp) getActivity()).showLoader("");
            apiClass orderRequest = new apiClass(codeFive, this, getContext());
            // Elements are the endpoint, null, the JSON body, then the webSbPackage and clientKey
            // values.
            orderRequest.execute(new String[]{String.format("%s/mobile/ZooZPaymentAPI", apiBaseUrl), null, builtPaymentRequest, webSbPackage, clientKey});
        } else {
            if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                cancelInvoice();
            }
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * A responseStatus of 0 is the success case. The payment token is stored, then a new card is
     * first registered with the gateway (answered in onPaymentResult under codeSix), while a saved
     * card's token, type and last digits are copied from bizData and charged directly. Any other
     * status cancels the invoice and toasts the gateway's errorDescription. Any exception,
     * including a null response, only hides the loader.
     */
    private void handleTokenResponse(JSONObject response) {
        try {
            if (response.getInt("responseStatus") == 0) {
                JSONObject details = response.getJSONObject("responseObject");
                order.setPaymentToken(details.getString("paymentToken"));
                ((MyApp) getActivity()).showLoader("");
                if (formLayout.findViewById(R.id.ccWrapper).getVisibility() == View.VISIBLE) {
                    final EditText number = formLayout.findViewById(R.id.creditCardNumber);
                    final EditText name = formLayout.findViewById(R.id.nameOnCard);
                    final EditText expiry = formLayout.findViewById(R.id.expirationDate);
                    final EditText cvv = formLayout.findViewById(R.id.cvv);
                    order.setCvv(cvv.getText().toString().trim());
                    ControllerConfiguration controller = new ControllerConfiguration(apiBaseUrl, webSbPackage, order.getPaymentToken(), getContext());
                    // Splits the MM/YY text, so "07/27" gives month "07" and year "27".
                    String[] expirationDate = expiry.getText().toString().trim().split("/");
                    ClientPaymentMethodDetails paymentDetails = new ClientPaymentMethodDetails(name.getText().toString().trim(), expirationDate[0], expirationDate[1], cvv.getText().toString().trim(), number.getText().toString().trim());
                    paymentDetails.setUserIdNumber(((MyApp) getActivity()).bizData.getBizId());
                    // Registers the card under the payment token, with the AdminEmail preference
                    // as the email.
                    AddPaymentMethod request = new AddPaymentMethod(order.getPaymentToken(), AppUtils.getPreference("AdminEmail", getContext()), null, paymentDetails, true, controller);
                    new ZoozPostExecute(codeSix, this).execute(new AbstractPaymentMethod[]{request});
                } else {
                    order.setPaymentMethodToken(((MyApp) getActivity()).bizData.getBizPaymentMethodToken());
                    order.setPaymentMethodType(((MyApp) getActivity()).bizData.getBizPaymentMethodType());
                    order.setPaymentMethodLast4Digits(((MyApp) getActivity()).bizData.getBizCcLastDigits());
                    submitCharge();
                }
            } else {
                ((MyApp) getActivity()).hideLoader();
                if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                    cancelInvoice();
                }
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), response.getJSONObject("responseObject").getString("errorDescription"), "error", false);
            }
        } catch (Exception ex) {
            ((MyApp) getActivity()).hideLoader();
        }
    }

    /**
     * Sends the charge request built from the order and business ID; the reply returns as
     * codeSeven to handleChargeResponse. Both the saved-card path and the new-card path through
     * onPaymentResult end here.
     */
    private void submitCharge() {
        String builtPaymentRequest = PaymentJsonBuilder.buildPaymentJson(order, ((MyApp) getActivity()).bizData.getBizId());
        if (AppUtils.isOnline(getContext())) {
            ((MyApp) getActivity()).showLoader("");
            apiClass orderRequest = new apiClass(codeSeven, this, getContext());
            orderRequest.execute(new String[]{String.format("%s/mobile/ZooZPaymentAPI", apiBaseUrl), null, builtPaymentRequest, webSbPackage, clientKey});
        } else {
            if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                cancelInvoice();
            }
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * On a responseStatus of 0, the processor reference, capture code and reconciliation ID are
     * stored in the order and the purchase is recorded through setPurchasePlan, whose reply
     * arrives as codeTen. On failure, the invoice is cancelled and the new-card fields are forced
     * visible so another card can be entered. Exceptions only hide the loader.
     */
    private void handleChargeResponse(JSONObject response) {
        try {
            if (response.getInt("responseStatus") == 0) {
                if (AppUtils.isOnline(getContext())) {
                    ((MyApp) getActivity()).showLoader("");
                    JSONObject details = response.getJSONObject("responseObject");
                    order.setProcessorReferenceId(details.getString("processorReferenceId"));
                    order.setCaptureCode(details.getString("captureCode"));
                    order.setReconciliationId(details.getString("reconciliationId"));
                    ((MyApp) getActivity()).bizData.setBizPaymentMethodToken(order.getPaymentMethodToken());
                    String postData = PaymentJsonBuilder.buildAuthorizeJson(order);
                    apiClass purchasePlan = new apiClass(codeTen, this, getContext());
                    // Unlike the other admin calls, the second element here is the business ID and
                    // a third element carries the authorize JSON.
                    purchasePlan.execute(new String[]{String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "setPurchasePlan", selectedPlan.getPlanId(), ((MyApp) getActivity()).bizData.getBizId()), ((MyApp) getActivity()).bizData.getBizId(), postData});
                } else {
                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }
            } else {
                ((MyApp) getActivity()).hideLoader();
                if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                    cancelInvoice();
                }
                showCreditCardFields();
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), response.getJSONObject("responseObject").getString("errorDescription"), "error", false);
            }
        } catch (Exception ex) {
            ((MyApp) getActivity()).hideLoader();
        }
    }

    /**
     * Asks the admin API to cancel the order's invoice. No branch in onResult handles this request
     * code, and nothing is sent when offline.
     */
    private void cancelInvoice() {
        if (AppUtils.isOnline(getContext())) {
            apiClass cancelInvoiceCall = new apiClass(codeNine, this, getContext());
            cancelInvoiceCall.execute(new String[]{String.format("%s/api/app_admin.php?action=%s&invoiceID=%s", AppUtils.getPreference("paptapUrl", getContext()), "cancelInvoice", order.getInvoiceID()), null});
        }
    }

    /**
     * Switches the cart popup from the saved-card line to the new-card fields, which also makes
     * submitPurchase validate them and handleTokenResponse register a new card.
     */
    private void showCreditCardFields() {
        formLayout.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
        formLayout.findViewById(R.id.ccExistWrapper).setVisibility(View.GONE);
    }

    /**
     * Opens the account cancellation popup, hiding the standard close and OK buttons in favour of
     * the layout's own close icon and confirm button, both handled in onClick.
     */
    public void hideAllSections() {
        ((MyApp) getActivity()).openPopup("", false);
        ((MyApp) getActivity()).popupCancelable = false;
        LinearLayout popupData = getActivity().findViewById(R.id.popupData);
        LinearLayout formLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.admin_popup_cancel_account, popupData, true);
        ((MyApp) getActivity()).popupView.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);
        ((MyApp) getActivity()).popupView.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
        ImageView closeLabel = formLayout.findViewById(R.id.closeCancelation);
        AppUtils.setTint(closeLabel, ContextCompat.getColor(getActivity(), R.color.white));
        closeLabel.setOnClickListener(this);
        formLayout.findViewById(R.id.closeCancelation).setOnClickListener(this);
        LinearLayout saveButton = formLayout.findViewById(R.id.btn_save_form);
        saveButton.setOnClickListener(this);
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.performClick();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        // Puts back the header that onCreateView configured.
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; each ID check below is independent, so a view triggers only
        // its own branch.
        super.onClick(v);
        if (v.getId() == R.id.changePlanMonth) {
            showCartPopup(true);
        }
        if (v.getId() == R.id.changePlanYear) {
            showCartPopup(false);
        }
        if (v.getId() == R.id.btnMakePurchase) submitPurchase();
        if (v.getId() == R.id.use_other_card) showCreditCardFields();
        if (v.getId() == R.id.cancelButtonLayout) hideAllSections();
        if (v.getId() == R.id.closeCancelation) ((MyApp) getActivity()).closePopup();
        // Confirming in the cancellation popup sends cancelPlan for this business; onResult
        // handles the reply under CANCEL_REQUEST, and no online check or loader is used here.
        if (v.getId() == R.id.btn_save_form) {
            apiClass planCancellation = new apiClass(CANCEL_REQUEST, this, getContext());
            planCancellation.execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "cancelPlan", ((MyApp) getActivity()).bizData.getBizId()), null});
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // At the top of a scroll view (y == 0), its shade fades out; for popupScroll, any other
        // position fades the overlay back in.
        if (scrollView.getId() == R.id.mainScroll) {
            if (y == 0)  fadeOutShade();
            else populateForm();
        }
        if (scrollView.getId() == R.id.popupScroll) {
            if (y == 0)  fadeOutOverlay();
            else fadeInOverlay();
        }
    }

    @Override
    public void onResult(int requestCode, String response) {
        // A communication failure on any call hides the loader, cancels an invoice already created
        // for the order and shows a generic error.
        if (requestCode == commErrorCode) {
            ((MyApp) getActivity()).hideLoader();
            if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                cancelInvoice();
            }
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
        }

        // A reply that fails to parse leaves plansData null, which loadPlans catches.
        if (requestCode == PLANS_REQUEST) {
            ((MyApp) getActivity()).hideLoader();
            JSONObject plansData = null;
            try {
                plansData = new JSONObject(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            loadPlans(plansData);
        }

        // The reply content is not read: any reply is treated as success, and the activity
        // finishes with MyApp.accountCanceledResult as its result.
        if (requestCode == CANCEL_REQUEST) {
            AppUtils.showSnackbar(rootView, getResources().getString(R.string.account_canceled));
            getActivity().setResult(MyApp.accountCanceledResult, null);
            getActivity().finish();
        }

        if (requestCode == codeFive) {
            JSONObject buildOrderData = null;
            try {
                buildOrderData = new JSONObject(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            handleTokenResponse(buildOrderData);
        }

        if (requestCode == codeSeven) {
            JSONObject buildTicketData = null;
            try {
                buildTicketData = new JSONObject(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            handleChargeResponse(buildTicketData);
        }
        // Stores the new invoiceID and moves on to submitPayment even when parsing failed, in
        // which case the order has no invoice to cancel later.
        if (requestCode == codeEight) {
            try {
                JSONObject ticketDetails = new JSONObject(response);
                order.setInvoiceID(ticketDetails.getString("invoiceID"));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            submitPayment();
        }
        // Final purchase step: copies the payment method into bizData so the next cart popup
        // offers the saved card, clears the plan-expired flag and switches the current plan. A
        // current plan of "0" marks a first purchase, which fires afterPurchaseNew and logs a
        // purchase event named like Plan_12; otherwise afterPurchase fires.
        if (requestCode == codeTen) {
            ((MyApp) getActivity()).hideLoader();
            ((MyApp) getActivity()).bizData.setBizPaymentMethodToken(order.getPaymentMethodToken());
            ((MyApp) getActivity()).bizData.setBizPaymentMethodType(order.getPaymentMethodType());
            ((MyApp) getActivity()).bizData.setBizCcLastDigits(order.getPaymentMethodLast4Digits());
            ((MyApp) getActivity()).bizData.setPlanExpiredFlag("0");
            if (((MyApp) getActivity()).bizData.getCurrentPlanId().equals("0")) {
                ((MyApp) getActivity()).bizData.setCurrentPlanId(selectedPlan.getPlanId());
                ((MyApp) getActivity()).bizData.setCurrentPlanGroup(selectedPlan.getPlanGroup());
                ((MyApp) getActivity()).handleEvent("afterPurchaseNew");
                AppUtils.logFirebaseEvent("purchase", appData.getBizId(), "User", String.format("Plan_%s", selectedPlan.getPlanId()));
            } else {
                ((MyApp) getActivity()).bizData.setCurrentPlanId(selectedPlan.getPlanId());
                ((MyApp) getActivity()).bizData.setCurrentPlanGroup(selectedPlan.getPlanGroup());
                ((MyApp) getActivity()).handleEvent("afterPurchase");
            }
        }
    }

    @Override
    public void onPaymentResult(int requestCode, String responseMessage, AddPaymentMethodResponse response) {
        // A gateway failure during card registration hides the loader, cancels the invoice and
        // shows the gateway's message.
        if (requestCode == commErrorCode) {
            ((MyApp) getActivity()).hideLoader();
            if (!AppUtils.isEmptyOrNull(order.getInvoiceID())) {
                cancelInvoice();
            }
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), responseMessage, "error", false);
        }
        // Once the card is registered, the returned token, type and last four digits go into the
        // order, then the charge is sent.
        if (requestCode == codeSix) {
            order.setPaymentMethodToken(response.getPaymentMethodToken());
            order.setPaymentMethodType(response.getPaymentMethodType());
            order.setPaymentMethodLast4Digits(response.getLastFourDigits());
            submitCharge();
        }
    }
}
