/*
 * Shows one order's details: its dates, ID, payment method and status, shipping address, one row
 * per product with prices, and the totals. onCreateView reads the order and flags from the
 * fragment arguments, styles the toolbar, then calls populateCategories to fill every view using
 * the shared theme colours. When a payment status other than "1" is passed, it reveals a purchase
 * button in a layout owned by the host activity. That button opens ActionPopUp with this order,
 * and onActivityResult handles the returned result. onDetach undoes the change to the host's
 * layout under the same condition, because that layout outlives this fragment.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.Locale;

public class OrderDetailFragment extends BizBaseFragment {
	/**
	 * Read from the "order_data" argument in onCreateView; populateCategories renders it and the
	 * purchase button sends it to ActionPopUp.
	 */
	public PTOrderObject order;
	/**
	 * The container passed to onCreateView, kept so product rows can be inflated against it in
	 * populateCategories.
	 */
	public ViewGroup parentContainer;

    /**
     * True when the "payment_request" argument exists with any value, including an empty string;
     * it relabels the date and ID fields and hides the comments section.
     */
    private boolean hasPaymentRequest;
    /**
     * The "payment_status" argument; the purchase button appears only when it is non-null and not
     * "1", and onDetach repeats that same test.
     */
    private String paymentStatus;
	/**
	 * Looked up from the host activity, not from this fragment's view, and only when the purchase
	 * button is shown; onDetach touches it only under the same condition.
	 */
	private RelativeLayout couponLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The app builder (MyApp) opens this screen too, under its own toolbar: the business app's
		// header, cart and progress exist only in a BizBaseActivity.
		boolean inBizApp = getActivity() instanceof BizBaseActivity;
		// Only a BizBaseActivity host gets the base class's view setup, argument reading and
		// header text; other hosts skip all three.
		if (inBizApp) {
			super.onCreateView(inflater, container, savedInstanceState);
		} else {
			// There, as for the builder's chat, the shared session's colours are the builder's own.
			BizDataManager.AppSettings.ThemeColors.setColor2("#302f2f");
			BizDataManager.AppSettings.ThemeColors.setColor5(AppUtils.getStoredValue("appManagerColor"));
		}

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.order_full, container, false);
		this.parentContainer = container;
		rootView = v;

		// Taken from the inflated view's context, so the cast holds only when the inflater belongs
		// to an Activity.
		activity = (Activity) v.getContext();
		this.inflater = inflater;
		if (inBizApp) readArguments();

		// The arguments must be present and must hold a PTOrderObject under "order_data";
		// populateCategories calls methods on order straight away.
		order = (PTOrderObject) this.getArguments().getSerializable("order_data");
        paymentStatus = getArguments().getString("payment_status");
        hasPaymentRequest = getArguments().getString("payment_request") != null;

		if (inBizApp) setHeaderText(modName);
		// Theme and toolbar are set before populateCategories, which ends by dismissing the host's
		// progress indicator once the views are filled.
		applyThemeGradient(false);
		collapseToolbar();
		populateCategories();
		return v;
	}

	/**
	 * Fills every static label and value from order. Labels use the alpha variant of the theme
	 * text colour, and values use the full colour. It builds one product row per item, then the
	 * totals, and then applies the payment-status and payment-request overrides, which must come
	 * last to replace earlier settings.
	 */
	private void populateCategories() {

		// A "request" order shows a due date instead of the shipping and shipping-price sections;
		// getOrderType must not return null.
		if(order.getOrderType().equals("request")) {
			rootView.findViewById(R.id.shippingWrapper).setVisibility(View.GONE);
			rootView.findViewById(R.id.shippingPriceWrapper).setVisibility(View.GONE);
			rootView.findViewById(R.id.dueDateWrapper).setVisibility(View.VISIBLE);
		}

		TextView txtMainLabel = (TextView) rootView.findViewById(R.id.txtMainLabel);
		txtMainLabel.setText(getResources().getString(R.string.menu_label_402));
        txtMainLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtDateLabel = (TextView) rootView.findViewById(R.id.txtDateLabel);
		txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtDate = (TextView) rootView.findViewById(R.id.txtDate);
        txtDate.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		// With no order date the layout's default text stays; otherwise the trimmed value is shown
		// as a local date, a space, then a local time.
		if (order.getOrderDate() != null) {
            String orderDate = order.getOrderDate().trim();
			txtDate.setText(String.format("%s %s",AppUtils.toLocalDate(orderDate), AppUtils.toLocalTime(orderDate)));
		}

		TextView txtDueDateLabel = (TextView) rootView.findViewById(R.id.txtDueDateLabel);
		txtDueDateLabel.setText(getResources().getString(R.string.due_date));
		txtDueDateLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtDueDate = (TextView) rootView.findViewById(R.id.txtDueDate);
		txtDueDate.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		if (order.getOrderDueDate() != null) {
			// The due date is handled as a date only, so " 00:00:00" is appended to give
			// toLocalDate the same date-time form that the order date has.
			txtDueDate.setText(String.format("%s",AppUtils.toLocalDate(String.format("%s 00:00:00",order.getOrderDueDate().trim()))));
		}

		TextView txtIDLabel = (TextView) rootView.findViewById(R.id.txtIDLabel);
		txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtID = (TextView) rootView.findViewById(R.id.txtID);
        txtID.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtID.setText(order.getOrderLongID());

		TextView txtMethodLabel = (TextView) rootView.findViewById(R.id.txtMethodLabel);
		txtMethodLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_264)));
        txtMethodLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtMethod = (TextView) rootView.findViewById(R.id.txtMethod);
        txtMethod.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtMethod.setText(order.getPaymentMethodType());

		TextView txtStatusLabel = (TextView) rootView.findViewById(R.id.txtStatusLabel);
		txtStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_403)));
        txtStatusLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtStatus = (TextView) rootView.findViewById(R.id.txtStatus);
        txtStatus.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtStatus.setText(order.getPaymentStatus());

        LinearLayout saparator1 = (LinearLayout) rootView.findViewById(R.id.saparator1);
        // Separators use the text colour combined with the alpha string "99", so they stay lighter
        // than the text.
        saparator1.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "99"));

		TextView txtShippingLabel = (TextView) rootView.findViewById(R.id.txtShippingLabel);
		txtShippingLabel.setText(getResources().getString(R.string.menu_label_405));
        txtShippingLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtNameLabel = (TextView) rootView.findViewById(R.id.txtNameLabel);
		txtNameLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_247)));
        txtNameLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtName = (TextView) rootView.findViewById(R.id.txtName);
        txtName.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtName.setText(order.getShipName());

		TextView commentText = (TextView) rootView.findViewById(R.id.commentText);
		commentText.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		commentText.setText(order.getComments());

		TextView txtShipLabel = (TextView) rootView.findViewById(R.id.txtShipLabel);
		txtShipLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_308)));
        txtShipLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtShip = (TextView) rootView.findViewById(R.id.txtShip);
        txtShip.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtShip.setText(order.getShipAddress1());
		// Each address part hides its view when empty, so no blank line is left; the getters must
		// not return null.
		if (order.getShipAddress1().equals("")) {
			txtShip.setVisibility(View.GONE);
		}

		TextView txtShip2 = (TextView) rootView.findViewById(R.id.txtShip2);
        txtShip2.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtShip2.setText(order.getShipAddress2());
		if (order.getShipAddress2().equals("")) {
			txtShip2.setVisibility(View.GONE);
		}

		TextView txtCity = (TextView) rootView.findViewById(R.id.txtCity);
        txtCity.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtCity.setText(order.getShipCity());
		if (order.getShipCity().equals("")) {
			txtCity.setVisibility(View.GONE);
		}

		TextView txtCountry = (TextView) rootView.findViewById(R.id.txtCountry);
        txtCountry.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		// The stored country value is turned into a display name through AppUtils.getCountryName,
		// but the emptiness test below uses the raw value.
		txtCountry.setText(AppUtils.getCountryName(order.getShipCountry(), getContext()));
		if (order.getShipCountry().equals("")) {
			txtCountry.setVisibility(View.GONE);
		}

		TextView txtzip = (TextView) rootView.findViewById(R.id.txtzip);
        txtzip.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		// The ", " prefix appears only when a country is shown: with country "" and zip "12345"
		// the text is "12345", otherwise ", 12345".
		String zipPrefix = (order.getShipCountry().equals("") ? "" : ", ");
		txtzip.setText(String.format("%s%s", zipPrefix, order.getShipZip()));
		if (order.getShipZip().equals("")) {
			txtzip.setVisibility(View.GONE);
		}

		TextView txtShipStatusLabel = (TextView) rootView.findViewById(R.id.txtShipStatusLabel);
		txtShipStatusLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_360)));
        txtShipStatusLabel.setTextColor( AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtShipStatus = (TextView) rootView.findViewById(R.id.txtShipStatus);
        txtShipStatus.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtShipStatus.setText(order.getOrderStatusName());

        LinearLayout saparator2 = (LinearLayout) rootView.findViewById(R.id.saparator2);
        saparator2.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "99"));

        LinearLayout saparator3 = (LinearLayout) rootView.findViewById(R.id.saparator3);
        saparator3.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "99"));

		TextView txtSummeryLabel = (TextView) rootView.findViewById(R.id.txtSummeryLabel);
		txtSummeryLabel.setText(getResources().getString(R.string.menu_label_406));
        txtSummeryLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

        TextView txtCommentLabel = (TextView) rootView.findViewById(R.id.txtCommentLabel);
        txtCommentLabel.setText(getResources().getString(R.string.comments));
        txtCommentLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		LinearLayout productsWrapper = (LinearLayout) rootView.findViewById(R.id.productsWrapper);

		// One ImageManager serves all product rows built by this call.
		imageLoader = new ImageManager(activity);
		for (int i = 0; i < order.getProducts().size(); i++) {
			// Inflated with parentContainer only so the layout params resolve; the row is attached
			// explicitly by addView at the end of the loop.
			View productItemView = inflater.inflate(R.layout.layout_order_product, parentContainer, false);
			// Each product adds one row to productsWrapper; with no products the wrapper stays
			// empty and only the totals show.
			PTProductObject currentProduct = order.getProducts().get(i);

			TextView txtProductName = (TextView) productItemView.findViewById(R.id.txtProductName);
			txtProductName.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
			txtProductName.setText(currentProduct.getProductName());

			TextView txtVariations = (TextView) productItemView.findViewById(R.id.txtVariations);
			txtVariations.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			txtVariations.setText(currentProduct.getVariationValues());

			ImageView productsImage = (ImageView) productItemView.findViewById(R.id.productsImage);

			// A request order hides both image and variations. An "http" URL is tagged on the view
			// and loaded remotely; any other value goes to displayImageForced with a folder built
			// from the business ID.
			if(order.getOrderType().equals("request")) {
				productsImage.setVisibility(View.GONE);
				txtVariations.setVisibility(View.GONE);
			} else if (currentProduct.getProductImageUrl().startsWith("http")) {
				productsImage.setTag(currentProduct.getProductImageUrl());
				imageLoader.loadUrl(currentProduct.getProductImageUrl(), activity, productsImage);
			} else {
				imageLoader.displayImageForced(currentProduct.getProductImageUrl(), activity, productsImage, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 43, 27, true);
			}

			TextView txtQuantity = (TextView) productItemView.findViewById(R.id.txtQuantity);
			txtQuantity.setText(String.format("%s:",getResources().getString(R.string.menu_label_307)));
			txtQuantity.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

			TextView txtQuantityValue = (TextView) productItemView.findViewById(R.id.txtQuantityValue);
			txtQuantityValue.setText(currentProduct.getQuantity());
			txtQuantityValue.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

			TextView totalUnitLabel = (TextView) productItemView.findViewById(R.id.totalUnitLabel);
			totalUnitLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            totalUnitLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

			TextView totalUnitPrice = (TextView) productItemView.findViewById(R.id.totalUnitPrice);
			// The line total is quantity times original cart price, both parsed from strings.
			// Locale.ENGLISH keeps a dot as the decimal mark on any device, so quantity "3" and
			// price "2.5" give "7.50 " followed by the order currency. A non-numeric string throws
			// NumberFormatException.
			totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(currentProduct.getQuantity()) * Float.parseFloat(currentProduct.getOriginalCartPrice()), order.getCurrency()));
			totalUnitPrice.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

			// This compares strings, so "10" and "10.00" count as different prices and the
			// new-price line appears even though the values match.
			if(!currentProduct.getOriginalCartPrice().equals(currentProduct.getPrice())) {
				productItemView.findViewById(R.id.newPriceLayout).setVisibility(View.VISIBLE);

				TextView newPriceLabel = (TextView) productItemView.findViewById(R.id.newPriceLabel);
				newPriceLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

				TextView newPriceValue = (TextView) productItemView.findViewById(R.id.newPriceValue);
				newPriceValue.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
				// The new line total uses the current price in the same way; the original total
				// above then gets the strike-through flag so both prices stay visible.
				newPriceValue.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(currentProduct.getQuantity()) * Float.parseFloat(currentProduct.getPrice()), order.getCurrency()));

				totalUnitPrice.setPaintFlags(totalUnitLabel.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);

				totalUnitLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			}

            LinearLayout saparatorProduct = (LinearLayout) productItemView.findViewById(R.id.saparatorProduct);
            saparatorProduct.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "99"));

			// Rows are attached here one by one, in product list order.
			productsWrapper.addView(productItemView);

		}

		TextView txtSubTotalLabel = (TextView) rootView.findViewById(R.id.txtSubTotalLabel);
		txtSubTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_315)));
        txtSubTotalLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtSubTotal = (TextView) rootView.findViewById(R.id.txtSubTotal);
        txtSubTotal.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		// Subtotal, VAT, shipping and total are parsed from strings and formatted just like the
		// line totals.
		txtSubTotal.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(order.getSubTotal()), order.getCurrency()));

		TextView txtVATLabel = (TextView) rootView.findViewById(R.id.txtVatLabel);
		txtVATLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
        txtVATLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtVAT = (TextView) rootView.findViewById(R.id.txtVat);
        txtVAT.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtVAT.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(order.getVat()), order.getCurrency()));

		TextView shippingPriceLabel = (TextView) rootView.findViewById(R.id.txtShippingPriceLabel);
		shippingPriceLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_364)));
        shippingPriceLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtShippingPrice = (TextView) rootView.findViewById(R.id.txtShippingPrice);
        txtShippingPrice.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
		txtShippingPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(order.getShippingPrice()), order.getCurrency()));

		// The discount row shows only for a non-null, non-empty amount and is prefixed with "-",
		// so "5" becomes "-5.00 " plus the currency; otherwise the whole row is hidden.
		if (order.getMemberShipDiscountAmount() != null && !order.getMemberShipDiscountAmount().equals("")) {
			TextView discountLabel = (TextView) rootView.findViewById(R.id.discountText);
			discountLabel.setText(String.format("%s", getResources().getString(R.string.membership_discount)));
            discountLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

			TextView txtDiscountAmount = (TextView) rootView.findViewById(R.id.txtDiscountAmount);
            txtDiscountAmount.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );
			txtDiscountAmount.setText(String.format(Locale.ENGLISH, "-%.2f %s", Float.parseFloat(order.getMemberShipDiscountAmount()), order.getCurrency()));
		} else {
			rootView.findViewById(R.id.membershipDiscountLayout).setVisibility(View.GONE);
		}


		TextView txtAmountLabel = (TextView) rootView.findViewById(R.id.txtAmountLabel);
		txtAmountLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
        txtAmountLabel.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()) );

		TextView txtAmount = (TextView) rootView.findViewById(R.id.txtAmount);
        // The grand total uses the accent colour rather than the text colour, so it stands out.
        txtAmount.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()) );
		txtAmount.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(order.getTotal()), order.getCurrency()));

        /* Show the purchase button while the order is not paid. */
        if (paymentStatus != null && !paymentStatus.equals("1")) {
			// The host's coupon bar is switched to purchase mode: the coupon input is hidden and
			// the purchase button shown, and spaceOrder is shown in this fragment's own view.
			couponLayout = (RelativeLayout) getActivity().findViewById(R.id.cuponCodeLayout);
			couponLayout.setVisibility(View.VISIBLE);
			couponLayout.findViewById(R.id.purchaseBtn).setVisibility(View.VISIBLE);
			couponLayout.findViewById(R.id.couponWrapper).setVisibility(View.GONE);
			rootView.findViewById(R.id.spaceOrder).setVisibility(View.VISIBLE);
            couponLayout.findViewById(R.id.purchaseBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a merchant configured, ActionPopUp opens in "purchase" layout, express
                    // "1", with this order under request code 1; its result comes back to
                    // onActivityResult. Without one, an alert tagged "askForMerchant" is shown
                    // instead.
                    if (BizDataManager.AppSettings.hasMerchant()) {
                        Intent intent = new Intent(activity, ActionPopUp.class);
                        Bundle extras = new Bundle();
                        extras.putString("Label", getResources().getString(R.string.menu_label_240));
                        extras.putString("Layout", "purchase");
                        extras.putString("express", "1");
                        extras.putSerializable("orderData", order);
                        intent.putExtras(extras);

                        startActivityForResult(intent, 1);

                        // The transition override comes straight after startActivityForResult so
                        // the popup slides up while the current screen stays in place.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                    } else {
                        AppUtils.showAlertDialog(activity, false, getResources().getString(R.string.menu_label_330), getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                    }
                }
            });

        }

		// Runs after the labels were first set, so the payment-date and payment-ID texts replace
		// the order labels, and the comments section is hidden.
		if(hasPaymentRequest) {
			rootView.findViewById(R.id.commentsWrapper).setVisibility(View.GONE);
			txtDateLabel.setText(getResources().getString(R.string.payment_date));
			txtIDLabel.setText(getResources().getString(R.string.payment_id));
		}

		// The progress indicator belongs to BizBaseActivity, so other hosts skip this step.
		if (getActivity() instanceof BizBaseActivity) {
			((BizBaseActivity) getActivity()).dismissProgress();
		}

	}

	/**
	 * Restores the list buttons and expanded toolbar, then turns the host's shared coupon bar back
	 * to coupon mode under the same test that switched it. Otherwise the purchase button would
	 * stay visible on the next screen.
	 */
	@Override
	public void onDetach() {
		showListButtons();
		expandToolbar();
		if (paymentStatus != null && !paymentStatus.equals("1")) {
			couponLayout.setVisibility(View.GONE);
			couponLayout.findViewById(R.id.purchaseBtn).setVisibility(View.GONE);
			couponLayout.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);

		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The back button is shown on every resume, not only on first display.
		showBackButton();

	}

	@Override
	public void onPause() {
		// Nothing beyond the default pause handling.
		super.onPause();
	}


	/**
	 * The request code is ignored. Action happens only for result code 626 while the "requestPayd"
	 * preference equals "1", and getPreference must not return null here. The "PersonalZone"
	 * fragment, if it is still registered under that tag, is told the request was paid, then this
	 * screen is left through the host's own back handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 626 && AppUtils.getPreference("requestPayd", getActivity()).equals("1")) {
			PersonalZoneFragment fragment = (PersonalZoneFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
			if(fragment != null)
				fragment.onRequestPaid();

			if (getActivity() instanceof BizBaseActivity) {
				((BizBaseActivity) getActivity()).handleBack(true);
			} else {
				getActivity().onBackPressed();
			}
		}

	}
}
