/*
 * Turns a PTOrderObject into the strings sent for a payment. These are an openPayment JSON command
 * with invoice, user and customer details, a sale or authorizePayment JSON command chosen by the
 * payment method type, and a URL query string of authorization fields. Every builder catches any
 * exception, prints its stack trace and returns the empty string it started with, so "" is the
 * only sign of failure and callers must check for it. Fields whose getter returns null are left
 * out, because org.json's put removes the key for a null value.
 */
package com.admin.elements;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import app.device.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentJsonBuilder {

    /**
     * Builds {command: "openPayment", paymentDetails: {amount, currencyCode, invoice, user},
     * customerDetails: {customerLoginID, customerLoginName}}. A null customerInfo or shipping
     * price throws inside the try block, so the result is "".
     */
    public static String buildOpenPaymentJson(PTOrderObject objOrder, String customerInfo) {
        String jsonStr = "";

        try {
            JSONObject jsoInvoice = new JSONObject();

            jsoInvoice.put("number", objOrder.getInvoiceID());
            jsoInvoice.put("additionalDetails", objOrder.getInvoiceAditionalData());
            jsoInvoice.put("items", buildItemsArray(objOrder.getProductsObject()));

            // Shipping details are added only when the price text is not exactly "0". A price of
            // "0.00" still adds them.
            if (!objOrder.getShippingPrice().equals("0")) {
                JSONObject shippingDetails = new JSONObject();
                shippingDetails.put("amount", objOrder.getShippingPrice());
                shippingDetails.put("method", objOrder.getShippingTypeName());
                jsoInvoice.put("shippingDetails", shippingDetails);
            }

            JSONObject jsoUser = new JSONObject();
            jsoUser.put("firstName", objOrder.getCustName());
            jsoUser.put("additionalDetails", objOrder.getAdditionalDetails());

            JSONObject jsoPaymentDetailsParams = new JSONObject();
            jsoPaymentDetailsParams.put("amount", objOrder.getTotal());
            jsoPaymentDetailsParams.put("currencyCode", objOrder.getCurrency());
            jsoPaymentDetailsParams.put("invoice", jsoInvoice);
            jsoPaymentDetailsParams.put("user", jsoUser);

            JSONObject jsoCustomerInfo = new JSONObject();
            jsoCustomerInfo.put("customerLoginID", objOrder.getCustOrBizId());

            // The patterns match a literal backslash followed by a quote, so it\'s becomes it's
            // and \" becomes ".
            customerInfo = customerInfo.replaceAll("\\\\'", "'");
            customerInfo = customerInfo.replaceAll("\\\\\"", "\"");

            jsoCustomerInfo.put("customerLoginName", customerInfo);

            JSONObject jso = new JSONObject();
            jso.put("command", "openPayment");
            jso.put("paymentDetails", jsoPaymentDetailsParams);
            jso.put("customerDetails", jsoCustomerInfo);

            jsonStr = jso.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return jsonStr;
    }

    /**
     * Exact, case-sensitive "CreditCard" builds a "sale" command with the CVV, an empty redirect
     * URL, 3-D Secure off, the method token and the IP address. Any other type builds
     * "authorizePayment" with a redirect URL and allowPayPalCreditCardPayment, and leaves out the
     * method token and the IP. A null type throws and yields "".
     */
    public static String buildPaymentJson(PTOrderObject objOrder, String bzId) {
        String jsonStr = "";

        try {
            JSONObject jsoPaymentMethodDetails = new JSONObject();

            if (objOrder.getPaymentMethodType().equals("CreditCard")) {
                jsoPaymentMethodDetails.put("cvvNumber", objOrder.getCvv());
                jsoPaymentMethodDetails.put("redirectUrl", "");
                jsoPaymentMethodDetails.put("authorize3DSecure", false);
            } else {
                // The redirect URL has the form
                // "<base>/checkout/verify_sale.php?bizid=<bzId>&pytoken=<paymentToken>", with the
                // base taken from the stored preference.
                String url = String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()),
                        bzId, objOrder.getPaymentToken());
                jsoPaymentMethodDetails.put("redirectUrl", url);
                jsoPaymentMethodDetails.put("allowPayPalCreditCardPayment", true);
            }

            JSONObject jsoPaymentMethod = new JSONObject();

            if (objOrder.getPaymentMethodType().equals("CreditCard")) {
                jsoPaymentMethod.put("paymentMethodToken", objOrder.getPaymentMethodToken());
                jsoPaymentMethod.put("paymentMethodType", objOrder.getPaymentMethodType());
                jsoPaymentMethod.put("paymentMethodDetails", jsoPaymentMethodDetails);
            } else {
                jsoPaymentMethod.put("paymentMethodType", objOrder.getPaymentMethodType());
                jsoPaymentMethod.put("paymentMethodDetails", jsoPaymentMethodDetails);
            }

            JSONObject jsoCallToActionParams = new JSONObject();

            if (objOrder.getPaymentMethodType().equals("CreditCard")) {
                jsoCallToActionParams.put("command", "sale");
                jsoCallToActionParams.put("paymentToken", objOrder.getPaymentToken());
                jsoCallToActionParams.put("ipAddress", objOrder.getIp());
                jsoCallToActionParams.put("paymentMethod", jsoPaymentMethod);
            } else {
                jsoCallToActionParams.put("command", "authorizePayment");
                jsoCallToActionParams.put("paymentToken", objOrder.getPaymentToken());
                jsoCallToActionParams.put("paymentMethod", jsoPaymentMethod);
            }

            jsonStr = jsoCallToActionParams.toString();
        } catch (Exception  e) {
            ThrowableExtension.printStackTrace(e);
        }

        return jsonStr;
    }

    /**
     * Despite its name, this returns a query string, not JSON. The fields are collected in a
     * JSONObject and converted by DeviceInfo.toQueryString.
     */
    public static String buildAuthorizeJson(PTOrderObject objOrder) {
        String urlParams = "";
        try {
            JSONObject params = new JSONObject();
            params.put("invoiceID", objOrder.getInvoiceID());
            params.put("processorReferenceId", objOrder.getProcessorReferenceId());
            params.put("captureCode", objOrder.getCaptureCode());
            params.put("reconciliationId", objOrder.getReconciliationId());
            params.put("paymentMethodToken", objOrder.getPaymentMethodToken());
            params.put("paymentMethodType", objOrder.getPaymentMethodType());
            params.put("cvvNumber", objOrder.getCvv());
            params.put("ipAddress", objOrder.getIp());
            params.put("amount", objOrder.getTotal());
            params.put("currency", objOrder.getCurrency());
            params.put("ufullname", objOrder.getCustName());
            params.put("uEmail", objOrder.getCustEmail());
            params.put("lastFourDigits", objOrder.getPaymentMethodLast4Digits());
            params.put("paymentToken", objOrder.getPaymentToken());

            urlParams = DeviceInfo.toQueryString(params, true);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return urlParams;
    }

    /**
     * Gives one item object per product, in list order. If a put fails, the partly filled item is
     * still appended. A null list throws a NullPointerException that reaches the caller's catch,
     * so the whole openPayment result becomes "".
     */
    private static JSONArray buildItemsArray(ArrayList<PTProductObject> productsArray) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < productsArray.size(); i++) {
            PTProductObject obj = productsArray.get(i);
            JSONObject jsoItem = new JSONObject();
            try {
                jsoItem.put("name", obj.getProductName());
                jsoItem.put("quantity", obj.getQuantity());

                jsoItem.put("totalPrice", obj.getTotalPrice());
                jsoItem.put("price", obj.getPrice());
                jsoItem.put("item_id", obj.getItemId());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            arr.put(jsoItem);
        }

        return arr;
    }
}
