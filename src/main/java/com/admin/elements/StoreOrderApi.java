/*
 * Bridges store admin screens and a shopper's cart to two back ends: the server's admin and
 * checkout endpoints, reached through apiClass, and local SQLite tables, reached through
 * DatabaseHelper. Instance methods build a URL, and sometimes POST parameters, for one action, tag
 * the request with an action code and receive the reply in onResult, which hands it unchanged to
 * the Callback given at construction; most of them check connectivity first and show a toast when
 * offline. Static methods turn server JSON into PTOrderObject, PTProductObject and CategoryObject
 * lists, mirror orders and pay requests into tbl_orders and tbl_pay_request, and read and write
 * cart rows. Cart rows keep cart_order_id=0 until linkCartToOrder stamps them with the newest
 * tbl_orders id, so the order row must be inserted before the cart is linked. Each database method
 * opens its own DatabaseHelper on the application context.
 */
package com.admin.elements;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.ProductInfo;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;
import devTools.ResultListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreOrderApi implements ResultListener {
	
	/**
	 * Action codes that tag each apiClass request; onResult passes the code on to
	 * Callback.onResponse, so one listener can tell replies apart. Code 0 is not used here and is
	 * sent directly by saveProductCategories and saveAttributes to report that there is no
	 * network.
	 */
	private static final int REQUEST_GET_PRODUCTS_LIST = 1;
	private static final int HIDE_PRODUCT = 2;
	private static final int SET_PRODUCT_FEATURED = 3;
	private static final int DELETE_PRODUCT = 4;
	private static final int SAVE_PRODUCT_CATEGORY = 5;
	private static final int DELETE_ATTRIBUTE = 6;
	private static final int SAVE_ATTRIBUTES = 7;
	private static final int REQUEST_CATEGORIES_LIST = 8;
	private static final int SET_CATEGORY_STATUS = 9;
	private static final int DELETE_CATEGORY = 10;
	private static final int LOAD_CATEGORY_PRODUCTS = 11;
	private static final int SAVE_CATEGORY_PRODUCT = 12;
	private static final int REQUEST_ORDERS_LIST = 13;
	private static final int REQUEST_ORDER_STATUS = 24;
	private static final int REQUEST_ORDER_PAYMENT_STATUS = 25;
	private static final int CALCULATE_SHIPPING = 628;
	private static final int SET_CUSTOMER_ORDER = 633;
	private static final int GET_CUSTOMER_NUMBER = 634;
	
	/**
	 * Receives every forwarded server reply; onResult calls it without a null check, so any
	 * instance that sends a request needs a listener.
	 */
	private Callback listener;
	/**
	 * Cast to MyApp by the product, order, attribute and category methods to get the biz id and
	 * show progress, and used to find the toast layout when offline; only the two-argument
	 * constructor sets it.
	 */
	private Activity activity;
	
	/**
	 * Leaves both fields null, so this instance suits only the static helpers or calls that need
	 * neither the listener nor the activity.
	 */
	public StoreOrderApi() {
		
	}
	
	/**
	 * Required by any method that reads activity; the Activity passed must also be a MyApp, or the
	 * casts in those methods throw ClassCastException.
	 */
	public StoreOrderApi(Activity activity, Callback listener) {
		this.listener = listener;
		this.activity = activity;
	}
	
	/**
	 * Sets only the listener, so usable with methods that take the biz id as an argument and do
	 * not touch activity, such as saveAttributes or requestOrderStatus.
	 */
	public StoreOrderApi(Callback listener) {
		this.listener = listener;
	}
	
	/**
	 * Single reply hook: action is one of the request codes above, or 0 for the offline message,
	 * and result is the raw response text or that message.
	 */
	public interface Callback {
		public void onResponse(int action, Object result);
	}
	
	
	// Store in local DB and sync with server
	
	public static void saveOrders(JSONArray orders) {
		try {
			// A first record whose recordID is "0" marks an empty list from the server, so nothing
			// is stored; an empty array makes getJSONObject(0) throw, and the catch below likewise
			// stores nothing.
			if (!orders.getJSONObject(0).getString("recordID").equals("0")) {
				for (int i = 0; i < orders.length(); i++) {
					// Each record is written with insert or replace, so re-syncing the same orders
					// overwrites rows rather than failing.
					insertOrder(parseOrder(orders.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	public static void syncOrders(JSONArray orders) {
		// Runs the pay-request sync in orders mode, which also deletes local rows the server no
		// longer returns.
		syncPayRequests(orders, true);
	}
	
	/**
	 * Upserts each server record into tbl_pay_request; when is_orders is true it then deletes this
	 * business's rows whose server id was not in the batch, or all of its rows when the batch is
	 * the "0" marker. With is_orders false rows are only added or replaced and sql stays empty and
	 * is never run.
	 */
	public static void syncPayRequests(JSONArray orders, boolean is_orders) {
		try {
			
			String sql = "";
			
			// Same sentinel as saveOrders: recordID "0" in the first element means the server
			// returned no records. An empty array throws here, so the catch runs and nothing is
			// deleted.
			if (!orders.getJSONObject(0).getString("recordID").equals("0")) {
				ArrayList<String> serverIndexes = new ArrayList<String>();
				
				for (int i = 0; i < orders.length(); i++) {
					PTOrderObject order = parseOrder(orders.getJSONObject(i));
					insertPayRequest(order);
					// Collects quoted, escaped ids for the NOT IN list; server ids 5 and 7 give
					// "'5','7'", so the delete keeps exactly those two rows for this business.
					serverIndexes.add("'" + AppUtils.escapeForSql(order.getServerId()) + "'");
				}
				
				if (is_orders) {
					sql = String.format("delete from tbl_pay_request where ord_biz_id=%s and ord_server_id not in (%s)", BizDataManager.AppSettings.BizInfo.getBizId(), TextUtils.join(",", serverIndexes));
				}
			} else {
				if (is_orders) {
					sql = String.format("delete from tbl_pay_request where ord_biz_id=%s", BizDataManager.AppSettings.BizInfo.getBizId());
				}
			}
			
			if (is_orders) {
				// The delete runs only after every record of the batch has been inserted, so a
				// returned record is never removed by its own sync.
				DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
				myDbHelper.execSql(sql);
			}
			
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	
	/**
	 * Parses each element on its own: an element that is not a JSONObject or fails in some other
	 * way is logged and skipped, and the rest are still returned.
	 */
	public static ArrayList<PTOrderObject> parseOrders(JSONArray orders) {
		ArrayList<PTOrderObject> list = new ArrayList<PTOrderObject>();

		for (int i=0; i < orders.length(); i++) {
			try {
				// The cast throws ClassCastException for a non-object element, which the broad
				// catch absorbs.
				JSONObject oRec = (JSONObject)orders.get(i);
				list.add(parseOrder(oRec));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		return list;
	}
	
	/**
	 * Never returns null: getString on a missing required key throws, the outer catch logs it, and
	 * the object comes back with only the fields set before that key. Optional keys are guarded by
	 * has() and leave their fields untouched when absent.
	 */
	public static PTOrderObject parseOrder(JSONObject order) {
		PTOrderObject o = new PTOrderObject();
		try {
			// recordID, cto_order_tyme, cto_amount, cto_without_vat, cto_vat, cto_long_order_id,
			// cto_currency, tr_paymentMethodType, items and cto_membership_discount are required;
			// if one is missing, none of the later fields, including the product list, is set.
			o.setOrderServerID(order.getString("recordID"));
			o.setOrderDate(order.getString("cto_order_tyme"));
			
			if (order.has("cto_due_date")) {
				o.setOrderDueDate(order.getString("cto_due_date"));
			}
			
			if (order.has("cto_title")) {
				o.setOrderTitle(order.getString("cto_title"));
			}
			
			if (order.has("status_id")) {
				o.setOrderStatus(order.getString("status_id"));
			}
			
			if (order.has("status_name")) {
				o.setOrderStatusName(order.getString("status_name"));
			}
			
			if (order.has("status_date")) {
				o.setLastStatusDate(order.getString("status_date"));
			}
			
			o.setTotal(order.getString("cto_amount"));
			o.setSubTotal(order.getString("cto_without_vat"));
			o.setVat(order.getString("cto_vat"));
			
			if (order.has("cto_addr_country"))
				o.setShipCountry(order.getString("cto_addr_country"));
			if (order.has("cto_addr_state"))
				o.setShipState(order.getString("cto_addr_state"));
			if (order.has("cto_addr_city"))
				o.setShipCity(order.getString("cto_addr_city"));
			if (order.has("cto_addr_line1"))
				o.setShipAddress1(order.getString("cto_addr_line1"));
			if (order.has("cto_addr_line2"))
				o.setShipAddress2(order.getString("cto_addr_line2"));
			if (order.has("cto_addr_postcode"))
				o.setShipZip(order.getString("cto_addr_postcode"));
			if (order.has("cto_addr_name"))
				o.setShipName(order.getString("cto_addr_name"));
			if (order.has("cto_addr_phone"))
				o.setShipPhone(order.getString("cto_addr_phone"));
			if (order.has("cto_note"))
				o.setComments(order.getString("cto_note"));
			
			if (order.has("cto_buyer_email")) {
				o.setCustEmail(order.getString("cto_buyer_email"));
			}
			
			if (order.has("cto_sipping")) {
				o.setShippingPrice(order.getString("cto_sipping"));
			}
			
			if (order.has("cto_shipping_type_id"))
				o.setShippingTypeId(order.getString("cto_shipping_type_id"));
			if (order.has("ship_method_name"))
				o.setShippingTypeName(order.getString("ship_method_name"));
			if (order.has("ship_method_time"))
				o.setShippingTypeDays(order.getString("ship_method_time"));
			
			o.setOrderLongID( order.getString("cto_long_order_id"));
			o.setCurrency(order.getString("cto_currency"));
			o.setPaymentMethodType(order.getString("tr_paymentMethodType"));

			// A status of "1" maps to the menu_label_404 resource string and any other value to
			// not_paid; the line below stores the same decision as "1" or "0", so "2" becomes "0".
			if (order.has("tr_paymentMethodStatus"))
				o.setPaymentStatus( order.getString("tr_paymentMethodStatus").equals("1") ? PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_404) : PaptapApplication.getAppContext().getResources().getString(R.string.not_paid) );
			if (order.has("tr_paymentMethodStatus"))
				o.setPaymentStatusId(order.getString("tr_paymentMethodStatus").equals("1") ? "1" : "0");
			
			// The raw items JSON is kept as a string as well, so insertOrder and insertPayRequest
			// can store it and loadPayRequests can parse it again later.
			o.setProductsAsString(order.getString("items"));
			o.setMemberShipDiscountAmount(order.getString("cto_membership_discount"));
			
			
			ArrayList<PTProductObject> products = new ArrayList<PTProductObject>();
			
			// Items have their own catch: a malformed array or an item missing a tri_ key stops
			// item parsing, but the items already added are still attached below.
			try {
				JSONArray order_items = new JSONArray(order.getString("items"));

				for (int k=0; k < order_items.length(); k++) {
					final JSONObject orec = order_items.getJSONObject(k);
					PTProductObject pt = new PTProductObject();
					// Each item needs tri_name, tri_quantity, tri_price and tri_orig_price;
					// variation text and icon are optional.
					pt.setName(orec.getString("tri_name"));
					pt.setQuantity(orec.getString("tri_quantity"));
					pt.setPrice(orec.getString("tri_price"));
					pt.setItemOriginalPrice(orec.getString("tri_orig_price"));

					if (orec.has("tri_variation_values")) pt.setVariantText(orec.getString("tri_variation_values"));
					if (orec.has("md_icon"           )) pt.setPicture(orec.getString("md_icon"));

					products.add(pt);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			
			o.setProducts(products);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return o;
	}
	
	/**
	 * Reads pay requests for the current business, newest ord_date first; an empty id returns all
	 * of them, any other id only the row with that server id. id must not be null, since equals is
	 * called on it.
	 */
	public static ArrayList<PTOrderObject> loadPayRequests(String id) {
		ArrayList<PTOrderObject> list = new ArrayList<PTOrderObject>();
		DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());

		// The server id is escaped and quoted; the empty-string case adds nothing to the WHERE
		// clause.
		String sql_id = id.equals("") ? "" : String.format(" and ord_server_id = '%s' ", AppUtils.escapeForSql(id));

		String sql = String.format("select * from tbl_pay_request where ord_biz_id=%s %s order by ord_date desc", BizDataManager.AppSettings.BizInfo.getBizId(), sql_id);

		Cursor c = myDbHelper.query(sql);
		// With no rows the loop is skipped and an empty list is returned after the cursor is
		// closed.
		if (c.getCount() > 0) {
			c.moveToFirst();

			do {
				PTOrderObject o = new PTOrderObject();
				o.setOrderID(c.getString(c.getColumnIndex("ord_id")));
				o.setOrderServerID(c.getString(c.getColumnIndex("ord_server_id")));
				o.setOrderDate(c.getString(c.getColumnIndex("ord_date")));
				o.setOrderDueDate(c.getString(c.getColumnIndex("ord_due_date")));
				o.setOrderTitle(c.getString(c.getColumnIndex("ord_title")));
				o.setCurrency(c.getString(c.getColumnIndex("ord_currency")));
				o.setTotal(c.getString(c.getColumnIndex("ord_total")));
				o.setSubTotal(c.getString(c.getColumnIndex("ord_sub_total")));
				o.setVat(c.getString(c.getColumnIndex("ord_vat")));
				o.setOrderLongID(c.getString(c.getColumnIndex("ord_long_id")));
				o.setPaymentMethodType(c.getString(c.getColumnIndex("ord_paymentMethodType")));
				// tbl_pay_request stores the 0/1 payment id, so it is turned back into display
				// text here exactly as parseOrder does, and the raw id is kept next to it.
				o.setPaymentStatus(c.getString(c.getColumnIndex("ord_paymentStatus")).equals("1") ? PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_404) : PaptapApplication.getAppContext().getResources().getString(R.string.not_paid));
				o.setPaymentStatusId(c.getString(c.getColumnIndex("ord_paymentStatus")));
				// Marks rows from this table so callers can tell them from ordinary orders.
				o.setOrderType("request");

				ArrayList<PTProductObject> products = new ArrayList<PTProductObject>();
				try {
					// ord_products holds the items JSON saved by insertPayRequest; a parse error
					// leaves the products read so far and the row is still added.
					JSONArray order_items = new JSONArray(c.getString(c.getColumnIndex("ord_products")));

					for (int k=0; k < order_items.length(); k++) {
						final JSONObject orec = order_items.getJSONObject(k);
						PTProductObject pt = new PTProductObject();
						pt.setName(orec.getString("tri_name"));
						pt.setQuantity(orec.getString("tri_quantity"));
						pt.setPrice(orec.getString("tri_price"));
						pt.setItemOriginalPrice(orec.getString("tri_orig_price"));

						if (orec.has("tri_variation_values")) pt.setVariantText(orec.getString("tri_variation_values"));
						if (orec.has("md_icon")             ) pt.setPicture(orec.getString("md_icon"));

						products.add(pt);
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}

				o.setProducts(products);
				list.add(o);
			} while (c.moveToNext());
		}
		c.close();

		return list;
	}

	/**
	 * Writes one parsed order into tbl_orders for the current business; the biz id is the only
	 * unquoted value, every other value is escaped and single-quoted. ord_paymentStatus here gets
	 * the display text from parseOrder, unlike tbl_pay_request, which stores the 0/1 id.
	 */
	private static void insertOrder(PTOrderObject pt) {
		String sql = String.format("insert or replace INTO tbl_orders (ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status,ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus,ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2,ord_sip_zip,ord_sip_phone,ord_comments,ord_SippingPrice,ord_ShippingTypeID,ord_ShippingTypeName,ord_ShippingTypeDays,ord_long_id,ord_status_name,ord_currency,ord_products,membership_discount) VALUES ( %s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
			BizDataManager.AppSettings.BizInfo.getBizId(),
			AppUtils.escapeForSql(pt.getServerId()),
			AppUtils.escapeForSql(pt.getOrderDate()),
			AppUtils.escapeForSql(pt.getSubTotal()),
			AppUtils.escapeForSql(pt.getVat()),
			AppUtils.escapeForSql(pt.getTotal()),
			AppUtils.escapeForSql(pt.getOrderStatus()),
			AppUtils.escapeForSql(pt.getLastStatusDate()),
			AppUtils.escapeForSql(pt.getPaymentMethodType()),
			AppUtils.escapeForSql(pt.getCardLastDigits()),
			AppUtils.escapeForSql(pt.getPaymentStatus()),
			AppUtils.escapeForSql(pt.getShipName()),
			AppUtils.escapeForSql(pt.getShipCountry()),
			AppUtils.escapeForSql(pt.getShipState()),
			AppUtils.escapeForSql(pt.getShipCity()),
			AppUtils.escapeForSql(pt.getShipAddress1()),
			AppUtils.escapeForSql(pt.getShipAddress2()),
			AppUtils.escapeForSql(pt.getShipZip()),
			AppUtils.escapeForSql(pt.getShipPhone()),
			AppUtils.escapeForSql(pt.getComments()),
			AppUtils.escapeForSql(String.valueOf(pt.getShippingPrice())),
			AppUtils.escapeForSql(pt.getShippingTypeId()),
			AppUtils.escapeForSql(pt.getShippingTypeName()),
			AppUtils.escapeForSql(pt.getShippingTypeDays()),
			AppUtils.escapeForSql(pt.getOrderLongID()),
			AppUtils.escapeForSql(pt.getOrderStatusName()),
			AppUtils.escapeForSql(pt.getCurrency()),
			AppUtils.escapeForSql(pt.getProductsAsString()),
			AppUtils.escapeForSql(pt.getMemberShipDiscountAmount()));
		DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		myDbHelper.execSql(sql);
	}
	
	/**
	 * Upserts one pay request, storing the payment status as its 0/1 id and the raw items JSON;
	 * ord_cust_id is filled with this device's Android id.
	 */
	private static void insertPayRequest(PTOrderObject pt) {
		String sql = String.format("insert or replace INTO tbl_pay_request (ord_cust_id,ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus,ord_long_id,ord_currency,ord_products,ord_due_date,ord_title) VALUES ('%s', %s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
				DeviceInfo.getAndroidId(),
				BizDataManager.AppSettings.BizInfo.getBizId(),
				AppUtils.escapeForSql(pt.getServerId()),
				AppUtils.escapeForSql(pt.getOrderDate()),
				AppUtils.escapeForSql(pt.getSubTotal()),
				AppUtils.escapeForSql(pt.getVat()),
				AppUtils.escapeForSql(pt.getTotal()),
				AppUtils.escapeForSql(pt.getPaymentMethodType()),
				AppUtils.escapeForSql(pt.getCardLastDigits()),
				AppUtils.escapeForSql(pt.getPaymentStatusId()),
				AppUtils.escapeForSql(pt.getOrderLongID()),
				AppUtils.escapeForSql(pt.getCurrency()),
				AppUtils.escapeForSql(pt.getProductsAsString()),
				AppUtils.escapeForSql(pt.getOrderDueDate()),
				AppUtils.escapeForSql(pt.getOrderTitle())
		);
		// Each call opens a fresh DatabaseHelper on the application context, so these statics work
		// without an Activity.
		DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		myDbHelper.execSql(sql);
	}
	
	/**
	 * Updates payment method and status for a pay request matched only by server id, not by
	 * business. The status id goes in unquoted, so it must be a plain number such as the "0" or
	 * "1" parseOrder produces.
	 */
	public static void updatePayRequestPayment(PTOrderObject pt) {
		String sql = String.format("update tbl_pay_request set ord_paymentMethodType='%s',ord_paymentStatus = %s where ord_server_id = '%s'",
				AppUtils.escapeForSql(pt.getPaymentMethodType()),
				pt.getPaymentStatusId(),
				AppUtils.escapeForSql(pt.getServerId()));
		DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		myDbHelper.execSql(sql);
	}
	
	
	
	
	/**
	 * Sends setOrderStatus without a connectivity check and without using activity, so it works
	 * with the listener-only constructor; the reply arrives as REQUEST_ORDER_STATUS.
	 */
	public void requestOrderStatus(String BizId, String orderId, String status) {
		final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s", 
				AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setOrderStatus", BizId, orderId, status);
		new apiClass(REQUEST_ORDER_STATUS, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
	}
	
	/**
	 * Same as requestOrderStatus but for setOrderPaymentStatus; the reply arrives as
	 * REQUEST_ORDER_PAYMENT_STATUS.
	 */
	public void requestOrderPaymentStatus(String BizId, String orderId, String status) {
		final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s", 
				AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setOrderPaymentStatus", BizId, orderId, status);
		new apiClass(REQUEST_ORDER_PAYMENT_STATUS, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
	}
	

	// Product listing 
	public void loadProducts(int exist, String filter, String category) {
		// Loads the first batch under REQUEST_GET_PRODUCTS_LIST; callers that need a different
		// reply tag call loadProductsPage directly.
		loadProductsPage(exist, filter, REQUEST_GET_PRODUCTS_LIST, category);
	}
	
	/**
	 * exist is sent as existingItems, and page_id is the action code the reply carries, so paging
	 * calls can be told apart from the first load. filter is URL-encoded with Uri.encode; category
	 * is inserted as given. Offline, a toast is shown and the listener is not called.
	 */
	public void loadProductsPage(int exist, String filter, int page_id, String category) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s&filter=%s&category=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getProductsList", ((MyApp)activity).appData.getBizId(), exist, Uri.encode(filter), category);
			new apiClass(page_id, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	public void loadOrders(int exist) {
		loadOrdersPage(exist, REQUEST_ORDERS_LIST);
	}
	
	/**
	 * Mirrors loadProductsPage for orders: exist goes out as existingItems and the reply comes
	 * back tagged with page_id.
	 */
	public void loadOrdersPage(int exist, int page_id) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getOrdersList", ((MyApp)activity).appData.getBizId(), exist);
			new apiClass(page_id, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/**
	 * Maps server product records onto PTProductObject; keys that are missing leave the setter
	 * uncalled, and the flags is_featured, is_visible, has_discount and connected_to_cat are true
	 * only for the exact string "1".
	 */
	public static ArrayList<PTProductObject> parseProducts(JSONArray products) {
		ArrayList<PTProductObject> list = new ArrayList<PTProductObject>();

		// A malformed record stops parsing; records parsed before it are kept
		try {
			for (int i=0; i < products.length(); i++) {
				JSONObject record = products.getJSONObject(i);
				PTProductObject product = new PTProductObject();
				if (record.has("id")                ) product.setRecordId(record.getString("id"));
				if (record.has("name")              ) product.setName(record.getString("name"));
				if (record.has("price")             ) product.setPrice(record.getString("price"));
				if (record.has("original_price")    ) product.setOriginalPrice(record.getString("original_price"));
				if (record.has("description")       ) product.setFullDescription(record.getString("description"));
				if (record.has("pic"               )) product.setPicture(record.getString("pic"));
				if (record.has("is_featured")       ) product.setFeatured(record.getString("is_featured").equals("1"));
				if (record.has("is_visible")        ) product.setVisible(record.getString("is_visible").equals("1"));
				if (record.has("discount_type")     ) product.setDiscountType(record.getString("discount_type"));
				if (record.has("discount_amount")   ) product.setDiscount(record.getString("discount_amount"));
				if (record.has("has_discount")      ) product.setHasDiscount(record.getString("has_discount").equals("1"));
				if (record.has("sku")               ) product.setSku(record.getString("sku"));
				if (record.has("weight")            ) product.setWeight(record.getString("weight"));
				if (record.has("variants")          ) product.setVariants(record.getString("variants"));
				if (record.has("categories_count")  ) product.setCategoriesCount(record.getString("categories_count"));
				if (record.has("connected_to_cat")  ) product.setConnectedToCat(record.getString("connected_to_cat").equals("1"));
				if (record.has("currency")          ) product.setCurrency(record.getString("currency"));
				if (record.has("weight_units")      ) product.setWeightUnits(record.getString("weight_units"));
				if (record.has("currency_symbol")   ) product.setCurrencySymbol(record.getString("currency_symbol"));
				if (record.has("tax_rate")          ) product.setTaxRate(record.getString("tax_rate"));
				// categories and attributes are passed on as JSON arrays; getJSONArray throws if
				// the value is not an array, which ends parsing at this record.
				if (record.has("categories")        ) product.setCategories(record.getJSONArray("categories"));
				if (record.has("attributes")        ) product.setAttrebutes(record.getJSONArray("attributes"));
				list.add(product);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return list;
	}
	
	
	/* Products */
	public void hideProduct(String id, String tostate) {
		// Shows a progress indicator with an empty message before sending; the request carries the
		// target state in tostate, and the reply comes back tagged HIDE_PRODUCT.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp)activity).showProgress("");
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s&tostate=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "hideProduct", ((MyApp)activity).appData.getBizId(), id, tostate);
			new apiClass(HIDE_PRODUCT, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	public void setProductFeatured(String id) {
		// Sends only the product id; the reply comes back tagged SET_PRODUCT_FEATURED.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp)activity).showProgress("");
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setProductFeatured", ((MyApp)activity).appData.getBizId(), id);
			new apiClass(SET_PRODUCT_FEATURED, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	public void deleteProduct(String id) {
		// Shows progress, then asks the server to delete the product; the reply comes back tagged
		// DELETE_PRODUCT.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp)activity).showProgress("");
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteProduct", ((MyApp)activity).appData.getBizId(), id);
			new apiClass(DELETE_PRODUCT, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/* Add product to categories */

	public void saveProductCategories(String BizId, String productid, ArrayList<CategoryObject> arr) {
		// Offline, this reports through the listener with action 0 instead of a toast, so it does
		// not need activity and can be used with the listener-only constructor.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {

			JSONArray data = new JSONArray();
			// Builds [{"category_id":id,"checked":active}, ...] from every category; an empty list
			// still sends data=[], and an element whose put fails is logged and left out.
			if (arr.size() > 0) {
				for ( int i = 0; i < arr.size(); i++ ) {
					CategoryObject r = arr.get(i);
					JSONObject jobj = new JSONObject();
					try {
						jobj.put("category_id", r.getId());
						jobj.put("checked", r.isActive());
						data.put(jobj);
					} catch (Exception e) { ThrowableExtension.printStackTrace(e); }
				}
			}

			String postParams = String.format("data=%s", data.toString());
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveProductCategory", BizId, productid);
			// Unlike the GET calls, this passes BizId and the form-encoded body to apiClass as
			// extra arguments.
			new apiClass(SAVE_PRODUCT_CATEGORY, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizId, postParams);
		} else if (listener != null) 
			listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
		
	}
	
	
	/* Attributes */
	public void deleteAttribute(int id) {
		// Shows progress, then deletes the attribute by its numeric id; the reply comes back
		// tagged DELETE_ATTRIBUTE.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp)activity).showProgress("");
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&attributeid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteAttribute", ((MyApp)activity).appData.getBizId(), id);
			new apiClass(DELETE_ATTRIBUTE, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	
	/**
	 * postParams is built by the caller and sent as is; offline, the no_internet text goes to the
	 * listener with action 0.
	 */
	public void saveAttributes(String BizId, String postParams) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveAttributes", BizId);
			new apiClass(SAVE_ATTRIBUTES, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizId, postParams);
		} else if (listener != null) 
			listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
	}
	
	
	/* Categories */
	
	public void loadCategories() {
		// Requests the business's categories; the reply comes back tagged REQUEST_CATEGORIES_LIST
		// and can be turned into objects with parseCategories.
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getCategoriesList", ((MyApp)activity).appData.getBizId());
			new apiClass(REQUEST_CATEGORIES_LIST, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/**
	 * Parses each record separately, skipping and logging bad ones; id must be an int, name and
	 * active strings, and connected_products is optional.
	 */
	public static ArrayList<CategoryObject> parseCategories(JSONArray categories) {
		ArrayList<CategoryObject> list = new ArrayList<CategoryObject>();

		for (int i=0; i < categories.length(); i++) {
			try {
				JSONObject rec = (JSONObject)categories.get(i);
				CategoryObject cat = new CategoryObject();
				cat.setId(rec.getInt("id"));
				cat.setName(AppUtils.nullToEmpty(rec.getString("name")));
				// Only "1" counts as active, so {"id":3,"name":"Shoes","active":"0"} gives an
				// inactive category with id 3.
				cat.setActive(AppUtils.nullToEmpty(rec.getString("active")).equals("1"));
				if (rec.has("connected_products")) cat.setNumberConnectedProducts(rec.getInt("connected_products"));
				list.add(cat);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		return list;
	}
	
	/**
	 * Sends the new active value as given, with no progress indicator; the reply comes back tagged
	 * SET_CATEGORY_STATUS.
	 */
	public void setCategoryStatus(int id, String active) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s&active=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "categoryStatus", ((MyApp)activity).appData.getBizId(), id, active);
			new apiClass(SET_CATEGORY_STATUS, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/**
	 * Shows progress, then deletes the category; the reply comes back tagged DELETE_CATEGORY.
	 */
	public void deleteCategory(int id) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			((MyApp)activity).showProgress("");
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "deleteCategory", ((MyApp)activity).appData.getBizId(), id);
			new apiClass(DELETE_CATEGORY, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/**
	 * Uses the same getProductsList action as loadProductsPage but filters by categoryid, and tags
	 * the reply LOAD_CATEGORY_PRODUCTS so it is not mistaken for the main product list.
	 */
	public void loadCategoryProducts(int id) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getProductsList", ((MyApp)activity).appData.getBizId(), id);
			new apiClass(LOAD_CATEGORY_PRODUCTS, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, null);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}
	
	/**
	 * Sends the product links of one category as data=[{"id":productId,"checked":connected}, ...];
	 * unlike saveProductCategories it shows a toast when offline, so it needs activity.
	 */
	public void saveCategoryProducts(String BizId, int id, ArrayList<PTProductObject> arr) {
		if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
			
			JSONArray data = new JSONArray();
			if (arr.size() > 0) {
				for ( int i = 0; i < arr.size(); i++ ) {
					PTProductObject r = arr.get(i);
					JSONObject jobj = new JSONObject();
					try {
						jobj.put("id", r.getProductId());
						jobj.put("checked", r.isConnectedToCat());
						data.put(jobj);
					} catch (Exception e) { ThrowableExtension.printStackTrace(e); }
				}
			}
			
			String postParams = String.format("data=%s", data.toString());
			final String REQUEST_URL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
					AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveCategoryProduct", BizId, id);
			new apiClass(SAVE_CATEGORY_PRODUCT, this, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizId, postParams);
		} else 
			AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
	}

	/**
	 * Forwards every apiClass reply unchanged, so the meaning of result depends only on the action
	 * code the request was created with.
	 */
	@Override
	public void onResult(int action, String result) {
		listener.onResponse(action, result);
	}


	
	
	
	/**
	 * Deletes one cart row by cart_id, or every row in the given table when id is null or empty;
	 * the table name and id are placed into the SQL as given. Returns whatever execSql returns.
	 */
	public static String deleteCartItems(String table, String id) {
		String data_field = "";
	
		if (id != null && !id.equals("")) {
			data_field = ("WHERE cart_id=" + id);
		}
	
		String sql = String.format("DELETE FROM %s %s",
				table,
				data_field);
	
		DatabaseHelper myDbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		return myDbHelper.execSql(sql);
	}
	
	/**
	 * Stores a booking as a cart row of item type "3" with quantity "1" and cart_to_ship "1". The
	 * ProductInfo getters go to the product id, picture, product name, price, old price and
	 * cart_cuponType columns, and the description comes from describeBooking.
	 */
	public static void insertCartBooking(ProductInfo pt) {
		String sql = String.format("INSERT OR REPLACE INTO tbl_cart_booking (cart_biz_id,cart_product_id,cart_sku,cart_description,cart_price,cart_currency,cart_quantity,cart_variant_text,cart_variant_full_text,cart_variant_id,cart_picture,cart_item_type,cart_product_name,cart_discount,cart_item_id,cart_to_ship,cart_cuponClaimed,cart_cuponType,cart_timeLeft,cart_hours,cart_disclaimer,cart_full_description,cart_terms,cart_enddate,old_price,item_original_price) values (%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
			BizDataManager.AppSettings.BizInfo.getBizId(),
			pt.getMaterial(),
			"",
			"",
			pt.getPrice(),
			BizDataManager.AppSettings.getCurrency(),
			"1",
			AppUtils.escapeForSql(describeBooking(pt)),
			"",
			"",
			pt.getCode(),
			"3",
			pt.getSize(),
			"0",
			"0",
			"1",
			"",
			AppUtils.escapeForSql(pt.getQuantity()),
			"",
			"",
			"",
			"",
			"",
			"",
			pt.getPrice(),
			"");
		// The price is written to both cart_price and old_price; the product id from getMaterial
		// and the biz id are unquoted, so both must be numeric.
		DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
		db.execSql(sql);
	}
	
	
	/**
	 * Builds "<menu_label_209>: <color>, <menu_label_398>: <time> (<date>)" from resource labels.
	 * getReference must parse as a long, or Long.valueOf throws NumberFormatException; it is
	 * parsed twice, once for the date and once for the time.
	 */
	public static String describeBooking(ProductInfo session){
		String date = AppUtils.formatDate(Long.valueOf(session.getReference()));
		String time = AppUtils.formatTime(Long.valueOf(session.getReference()));
		return (PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_209) 
				+ ": " + session.getColor().trim() + ", " + PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_398) + ": " + time+ " ("+date+")");
	}
	
	
	/**
	 * Returns the cart rows of the given business that are not yet linked to an order
	 * (cart_order_id=0), in the order the query yields them; an empty result gives an empty list.
	 */
	public static ArrayList<PTProductObject> loadCartProducts(String bizId, String table) {

		ArrayList<PTProductObject> items = new ArrayList<PTProductObject>();
		
		String sql = String.format("SELECT * FROM %s where cart_order_id=0 and cart_biz_id=%s",
				table,
				bizId);
		
		Cursor cursor = new DatabaseHelper(PaptapApplication.getAppContext()).query(sql);
		
		if (cursor.moveToFirst()) {
			do {
				PTProductObject product = cursorToProduct(cursor, bizId);
				items.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		
		return items;
	}
	
	/**
	 * qty and id are inserted unquoted, so both must be numeric strings.
	 */
	public static void updateCartQuantity(String table, String id, String qty) {
		String sql = String.format("UPDATE %s set cart_quantity=%s where cart_id=%s",
				table,
				qty,
				id);
		
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	
	/**
	 * Posts the caller's parameters to the shipping calculator together with the current biz id;
	 * the reply goes to the given listener tagged CALCULATE_SHIPPING, and cart_table does not
	 * enter the request.
	 */
	public static void calculateShipping(ResultListener listener, String cart_table, String postParams) {
		final String REQUEST_URL = String.format("%s/api/calculate_shipping.php", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()));
		new apiClass(CALCULATE_SHIPPING, listener, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizDataManager.AppSettings.BizInfo.getBizId(), postParams);
	}
	
	/**
	 * Same pattern for placing an order: the reply goes to the given listener tagged
	 * SET_CUSTOMER_ORDER.
	 */
	public static void setCustomerOrder(ResultListener listener, String postParams) {
		final String REQUEST_URL = String.format("%s/api/set_customer_order.php", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()));
		new apiClass(SET_CUSTOMER_ORDER, listener, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizDataManager.AppSettings.BizInfo.getBizId(), postParams);
	}
	
	/**
	 * Same pattern again: the reply goes to the given listener tagged GET_CUSTOMER_NUMBER.
	 */
	public static void getCustomerNumber(ResultListener listener, String postParams) {
		final String REQUEST_URL = String.format("%s/api/get_customer_number.php", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()));
		new apiClass(GET_CUSTOMER_NUMBER, listener, PaptapApplication.getAppContext()).execute(REQUEST_URL, BizDataManager.AppSettings.BizInfo.getBizId(), postParams);
	}
	
	/**
	 * Creates a local order row with status "1". serverId and the two datetime('now') values are
	 * unquoted so SQLite evaluates the function; serverId must therefore be numeric or an SQL
	 * expression. ProductCode goes into ord_products.
	 */
	public static void insertOrderRecord(PTOrderObject pt, String serverId,	String ProductCode) {
		String sql = String.format("INSERT INTO tbl_orders (ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status,ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus,ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2,ord_sip_zip,ord_sip_phone,ord_comments,ord_SippingPrice,ord_ShippingTypeID,ord_ShippingTypeName,ord_ShippingTypeDays,membership_discount,ord_currency,ord_products) VALUES ( %s,%s,%s,'%s','%s','%s','%s',%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
			BizDataManager.AppSettings.BizInfo.getBizId(),
			serverId,
			"datetime('now')",
			AppUtils.escapeForSql(pt.getSubTotal()),
			AppUtils.escapeForSql(pt.getVat()),
			AppUtils.escapeForSql(pt.getTotal()),
			"1",
			"datetime('now')",
			AppUtils.escapeForSql(pt.getPaymentMethodType()),
			AppUtils.escapeForSql(pt.getCardLastDigits()),
			AppUtils.escapeForSql(pt.getPaymentStatus()),
			AppUtils.escapeForSql(pt.getShipName()),
			AppUtils.escapeForSql(pt.getShipCountry()),
			AppUtils.escapeForSql(pt.getShipState()),
			AppUtils.escapeForSql(pt.getShipCity()),
			AppUtils.escapeForSql(pt.getShipAddress1()),
			AppUtils.escapeForSql(pt.getShipAddress2()),
			AppUtils.escapeForSql(pt.getShipZip()),
			AppUtils.escapeForSql(pt.getShipPhone()),
			AppUtils.escapeForSql(pt.getComments()),
			AppUtils.escapeForSql(pt.getShippingPrice()),
			AppUtils.escapeForSql(pt.getShippingTypeId()),
			AppUtils.escapeForSql(pt.getShippingTypeName()),
			AppUtils.escapeForSql(pt.getShippingTypeDays()),
			AppUtils.escapeForSql(pt.getMemberShipDiscountAmount()),
			AppUtils.escapeForSql(pt.getCurrency()),
			AppUtils.escapeForSql(ProductCode));
		
		DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
		db.execSql(sql);
	}
	
	/**
	 * Returns the highest ord_id as text; linkCartToOrder depends on this being the row just
	 * written by insertOrderRecord.
	 */
	public static String lastOrderId() {
		String sql = "select max(ord_id) from tbl_orders";
		return new DatabaseHelper(PaptapApplication.getAppContext()).querySingleValue(sql);
	}
	
	/**
	 * Moves every unlinked cart row of the current business onto the newest order; it must run
	 * after insertOrderRecord, or the rows get attached to an earlier order.
	 */
	public static void linkCartToOrder(String table) {
		String sql = String.format("update %s set cart_order_id=%s where cart_biz_id=%s and cart_order_id=0", 
				table,
				lastOrderId(),
				BizDataManager.AppSettings.BizInfo.getBizId()
				);
		
		DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
		db.execSql(sql);
	}
	
	
	/**
	 * The UPDATE has no WHERE clause, so every row of tbl_settings receives these values.
	 */
	public static void saveCardSettings(String cc, String payment) {
		String sql = String.format("update tbl_settings set USR_CC='%s',USR_PAYMENT_TYPE='%s'", cc, payment);
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	/**
	 * Builds an in-memory cart item from a catalog entry: quantity "1", the app currency, the
	 * chosen variation text and price; most coupon and text fields are set to empty strings.
	 */
	public static PTProductObject buildCartProduct(PTBizLevelData pt, String variation_values, float price) {
		
		PTProductObject product = new PTProductObject();

		// An empty or null icon falls back to the server's placeholder image under paptapUrl.
		if (AppUtils.isEmptyOrNull(pt.getIcon())) {
			product.setPicture(String.format("%s/images/fresh-layout/noimage.png", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext())));
		} else product.setPicture(pt.getIcon());

		product.setCouponType("");
		product.setName(pt.getHeader());
		product.setShortDescription("");
		// The float is turned into text by concatenation, so 12.5f becomes "12.5" and 10f becomes
		// "10.0".
		product.setPrice(price + "");
		product.setOriginalPrice(pt.getOldPrice());
		product.setTermsLink("");
		product.setRecordId(pt.getRowId() + "");
		product.setItemId("");
		product.setItemType(pt.getItemType() + ""); // Type
		product.setUniqueId("");
		product.setCouponClaimed("");  // coupon claimed
		product.setTimeLeft("");
		product.setHours("");
		product.setDisclaimer("");
		product.setFullDescription("");
		product.setEnddate("");
		product.setQuantity("1");
		product.setCurrency(BizDataManager.AppSettings.getCurrency());
		product.setSku(pt.getSku());
		product.setDiscount("");
		product.setVariantText(variation_values);  // The name of variation
		// Locale.ENGLISH keeps ASCII digits whatever the device locale; %d needs an integral value
		// here.
		product.setNeedsShipment(String.format(Locale.ENGLISH, "%d", pt.getBoolFlagTwo()));

		return product;
	}
	
	/**
	 * Inserts a cart row built by buildCartProduct or similar, with cart_variant_id empty and
	 * cart_item_id "0". The biz id and product id are unquoted, and only the text fields are
	 * escaped.
	 */
	public static void insertCartItem(PTProductObject p) {
		String sql = String.format("INSERT INTO tbl_cart (cart_biz_id,cart_product_id,cart_sku,cart_description,cart_price,cart_currency,cart_quantity,cart_variant_text,cart_variant_full_text,cart_variant_id,cart_picture,cart_item_type,cart_product_name,cart_discount,cart_item_id,cart_to_ship,cart_cuponClaimed,cart_cuponType,cart_timeLeft,cart_hours,cart_disclaimer,cart_full_description,cart_terms,cart_enddate,old_price,parent_id,item_original_price) values (%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
			BizDataManager.AppSettings.BizInfo.getBizId(),
			p.getProductId(),
			p.getProductSKU(),
			AppUtils.escapeForSql(p.getShortDescription()),
			p.getPrice(),
			BizDataManager.AppSettings.getCurrency(),
			p.getQuantity(),
			AppUtils.escapeForSql(p.getVariationValues()),
			AppUtils.escapeForSql(p.getVariants()),
			"",
			p.getProductImageUrl(),
			p.getItemType(),
			AppUtils.escapeForSql(p.getProductName()),
			p.getDiscountAmount(),
			"0",
			p.getNeedsShipment(),
			AppUtils.escapeForSql(p.getCouponClaimed()),
			AppUtils.escapeForSql(p.getCouponType()),
			AppUtils.escapeForSql(p.getTimeLeft()),
			AppUtils.escapeForSql(p.getHours()),
			AppUtils.escapeForSql(p.getDisclaimer()),
			AppUtils.escapeForSql(p.getFulldescription()),
			AppUtils.escapeForSql(p.getTermsLink()),
			AppUtils.escapeForSql(p.getEnddate()),
			p.getOriginalPrice(), p.getParentId(), p.getOriginalCartPrice());
		
		final DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
		db.execSql(sql);
	}
	
	/**
	 * Stores the chosen loyalty card id on a cart row; attachLoyalty later reads it back through
	 * cursorToProduct.
	 */
	public static void setRewardId(String table, String cart_id, String reward_id) {
		String sql = String.format("UPDATE %s SET reward_id = '%s' WHERE cart_id = %s", 
				table,
				reward_id,
				cart_id
				);
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	/**
	 * Sorting cart_id descending with LIMIT 1 yields the highest id; -1 means the table is empty.
	 * The finally block closes the cursor on both return paths.
	 */
	public static int lastCartId(String table) {
		String sql = String.format("SELECT cart_id FROM %s ORDER BY cart_id DESC LIMIT 1;",
				table);
				
		Cursor cursor = new DatabaseHelper(PaptapApplication.getAppContext()).query(sql);
		try {
			if (cursor != null && cursor.moveToFirst())
				return Integer.valueOf(cursor.getString(0));
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return -1;
	}
	
	/**
	 * Sets the price of one cart row; the price is quoted and the cart_id is unquoted.
	 */
	public static void updateCartPrice(String table, String cart_id, String price) {
		String sql = String.format("UPDATE %s set cart_price = '%s' WHERE cart_id = %s",
				table,
				price,
				cart_id);
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	/**
	 * Looks up a loyalty card by lo_card_id, returning null when no row matches; the cursor is
	 * closed in finally even after the early return.
	 */
	public static PTLoyaltyObject loadLoyalty(String loyalty_id) {
		String sql = String.format("SELECT * FROM tbl_loyalty WHERE lo_card_id = %s", loyalty_id);
		
		Cursor cursor = new DatabaseHelper(PaptapApplication.getAppContext()).query(sql);
		try {
			if (cursor != null && cursor.moveToFirst())
				return LoyaltyUtil.readLoyaltyFromCursor(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Copies one cart row into a PTProductObject without moving the cursor; the columns cart_vat,
	 * parent_id, item_original_price and reward_id are read too, so the table must have them.
	 */
	public static PTProductObject cursorToProduct(Cursor cursor, String bizId) {
		
		String timestamp;
		PTProductObject product = new PTProductObject();
		
		product.setCartId(cursor.getString(cursor.getColumnIndex("cart_id")));
		product.setPicture(cursor.getString(cursor.getColumnIndex("cart_picture")));
		product.setRecordId(cursor.getString(cursor.getColumnIndex("cart_product_id")));
		product.setSku(cursor.getString(cursor.getColumnIndex("cart_sku")));
		product.setName(cursor.getString(cursor.getColumnIndex("cart_product_name")));
		product.setShortDescription(cursor.getString(cursor.getColumnIndex("cart_description")));
		product.setPrice(cursor.getString(cursor.getColumnIndex("cart_price")));
		product.setCurrency(cursor.getString(cursor.getColumnIndex("cart_currency")));
		product.setQuantity(cursor.getString(cursor.getColumnIndex("cart_quantity")));
		product.setVariantText(cursor.getString(cursor.getColumnIndex("cart_variant_text")));
		product.setVariants(cursor.getString(cursor.getColumnIndex("cart_variant_full_text")));
		product.setItemType(cursor.getString(cursor.getColumnIndex("cart_item_type")));
		product.setDiscount(cursor.getString(cursor.getColumnIndex("cart_discount")));
		product.setVat(cursor.getString(cursor.getColumnIndex("cart_vat")));
		product.setItemId(cursor.getString(cursor.getColumnIndex("cart_item_id")));
		product.setNeedsShipment(cursor.getString(cursor.getColumnIndex("cart_to_ship")));
		product.setCouponClaimed(cursor.getString(cursor.getColumnIndex("cart_cuponClaimed")));
		product.setCouponType(cursor.getString(cursor.getColumnIndex("cart_cuponType")));
		product.setTimeLeft(cursor.getString(cursor.getColumnIndex("cart_timeLeft")));
		product.setHours(cursor.getString(cursor.getColumnIndex("cart_hours")));
		product.setDisclaimer(cursor.getString(cursor.getColumnIndex("cart_disclaimer")));
		product.setFullDescription(cursor.getString(cursor.getColumnIndex("cart_full_description")));
		product.setTermsLink(cursor.getString(cursor.getColumnIndex("cart_terms")));
		product.setEnddate(cursor.getString(cursor.getColumnIndex("cart_enddate")));
		product.setOriginalPrice(cursor.getString(cursor.getColumnIndex("old_price")));
		product.setBizId("" + bizId);
		product.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
		product.setItemOriginalPrice(cursor.getString(cursor.getColumnIndex("item_original_price")));
		product.setRewardId(cursor.getString(cursor.getColumnIndex("reward_id")));
		// uniqueId is the product id followed by the last 8 digits of the current Unix seconds:
		// product 42 at 1000000123 s gives "4200000123". Two reads in the same second produce the
		// same id.
		timestamp = (System.currentTimeMillis() / 1000) + "";
		product.setUniqueId(String.format("%s%s", cursor.getString(cursor.getColumnIndex("cart_product_id")), timestamp.substring(timestamp.length() - 8)));
		
		return product;
	}
	
	/**
	 * Links a cart row to its parent row by storing parent_id as quoted text.
	 */
	public static void setParentId(String table, String cart_id, String parent_id) {
		String sql = String.format("UPDATE %s set parent_id = '%s' WHERE cart_id = %s",
				table,
				parent_id,
				cart_id);
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	/**
	 * Stores the unit original price of one cart row; cursorToProduct reads it back as
	 * item_original_price.
	 */
	public static void setItemOriginalPrice(String table, String cart_id, String unit) {
		String sql = String.format("UPDATE %s SET item_original_price = '%s' WHERE cart_id = %s",
				table,
				unit,
				cart_id);
		new DatabaseHelper(PaptapApplication.getAppContext()).execSql(sql);
	}
	
	/**
	 * Returns the stored quantity of one cart row, or -1 when no row has that cart_id; a
	 * non-numeric quantity makes Integer.valueOf throw.
	 */
	public static int cartQuantity(String table, String cart_id) {
		String sql = String.format("SELECT * FROM %s WHERE cart_id = %s", table, cart_id);
		Cursor cursor = new DatabaseHelper(PaptapApplication.getAppContext()).query(sql);
		try {
			if (cursor != null && cursor.moveToFirst())
				return Integer.valueOf(cursor.getString(cursor.getColumnIndex("cart_quantity")));
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return -1;
	}
	
	/**
	 * For each product with a non-empty reward id, attaches the loyalty card from tbl_loyalty and
	 * marks the matching deal as selected in the shared rewardsMap. Only the first deal with that
	 * card id is marked, and deals of other products are left as they were.
	 */
	public static void attachLoyalty(ArrayList<PTProductObject> products) {
		String reward_id;
		int products_size;
		ArrayList<PTLoyaltyObject> deals;
		int deals_size;
		PTLoyaltyObject deal;
		PTProductObject product;
		
		products_size = products.size();
		
		for (int i = 0; i < products_size; i++) {
			product = products.get(i);
			reward_id = product.getRewardId();
			if (reward_id != null && !reward_id.equals("")) {
				product.setConnectedReward(loadLoyalty(reward_id));
				// rewardsMap is keyed by product id; a product without entries is skipped,
				// although its connected reward was already set above.
				deals = BizDataManager.AppSettings.rewardsMap.get(product.getProductId());
				if (deals != null) {
					deals_size = deals.size();
					for (int j = 0; j < deals_size; j++) {
						deal = deals.get(j);
						if (deal.getCardId().equals(reward_id)) {
							deal.setSelected(true);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Puts a coupon into tbl_cart with quantity "1", no discount and no shipping; the claims count
	 * goes to cart_cuponClaimed and the coupon type to cart_cuponType, and old_price, parent_id
	 * and item_original_price are left empty.
	 */
	public static void insertCouponCartItem(PTCouponObject pt, String bizId) {
		String sql = String.format("INSERT INTO tbl_cart (cart_biz_id,cart_product_id,cart_sku,cart_description,cart_price,cart_currency,cart_quantity,cart_variant_text,cart_variant_full_text,cart_variant_id,cart_picture,cart_item_type,cart_product_name,cart_discount,cart_item_id,cart_to_ship,cart_cuponClaimed,cart_cuponType,cart_timeLeft,cart_hours,cart_disclaimer,cart_full_description,cart_terms,cart_enddate,old_price,parent_id,item_original_price) values (%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
			bizId,
			pt.getRecordId(),
			"",
			AppUtils.escapeForSql(pt.getShortDescription()),
			pt.getPrice(),
			BizDataManager.AppSettings.getCurrency(),
			"1",
			"",
			"",
			"",
			pt.getCouponImageName(),
			pt.getItemType(),
			AppUtils.escapeForSql(pt.getHeader()),
			"0",
			"0",
			"0",
			AppUtils.escapeForSql(pt.getNumberOfClaims()),
			AppUtils.escapeForSql(pt.getType()),
			AppUtils.escapeForSql(pt.getTimeLeft()),
			AppUtils.escapeForSql(pt.getHours()),
			AppUtils.escapeForSql(pt.getDisclaimer()),
			AppUtils.escapeForSql(pt.getFulldescription()),
			AppUtils.escapeForSql(pt.getTermsLink()),
			AppUtils.escapeForSql(pt.getEndDate()),
			"", "", "");
		
		DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
		db.execSql(sql);
	}
	
	/**
	 * Returns an open cursor over orders that have a shipping name, newest ord_id first; the
	 * caller must close it. Rows with a NULL ship name are also excluded, since the comparison
	 * with '' is not true for NULL.
	 */
	public static Cursor loadOrdersWithShipping() {
		String sql = "SELECT * FROM tbl_orders where ord_sip_name<>'' order by ord_id desc";
		DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
		return dbHelper.query(sql);
	}
	
}
