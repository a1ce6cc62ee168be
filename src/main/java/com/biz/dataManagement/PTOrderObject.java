/*
 * Holds one order as strings for ids, dates, status, money amounts, payment details, customer and
 * shipping data, together with two lists of PTProductObject. It is Serializable, and the
 * constructor gives every string a non-null default and leaves both product lists null. Nearly
 * every method reads or writes a single field directly, with no checks or conversion. Money and
 * ids stay as strings, so any arithmetic or parsing happens outside this class. The last three
 * getters are aliases that read other fields.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTOrderObject implements Serializable{

	/**
	 * orderID, orderServerID and orderLongID are three separate ids. getOrderNumber and
	 * getServerId read the last two.
	 */
	private String orderID;
	private String orderServerID;
	private String orderLongID;
	private String orderDate;
	private String orderDueDate;
    private String orderStatus;
    private String orderStatusName;
	private String orderTitle;
    private String orderType;
	private String lastStatusDate;
	/**
	 * SubTotal, vat and Total are kept as text. Only Total defaults to "0", so a new order reads
	 * as zero total while the subtotal and vat read "".
	 */
	private String SubTotal;
	private String vat;
	private String Total;
	private String Currency;
	/**
	 * Payment method fields, tokens, cvv and the last card digits are ordinary fields, not
	 * transient, so they are part of the object's serialized form.
	 */
	private String paymentMethodType;
	private String paymentMethodToken;
	private String paymentToken;
	private String cvv;
	private String paymentMethodLast4Digits;
	private String paymentStatus;
	/**
	 * paymentStatusId defaults to "0", while paymentStatus defaults to "".
	 */
	private String paymentStatusId;
	private String CustOrBizId;
	private String CustName;
	private String CustEmail;
	private String CustPhone;
	private String ShipName;
	private String ShipAddress1;
	private String ShipAddress2;
	private String ShipCity;
	private String ShipZip;
	private String ShipState;
    private String ShipCountry;
	private String ShipPhone;
	private String comments;
	private String shippingPrice;
	private String ShippingTypeID;
	private String ShippingTypeName;
	private String ShippingTypeDays;
	/**
	 * A text form of the products, stored separately. Nothing here keeps it in step with either
	 * product list.
	 */
	private String productsAsString;
	/**
	 * Both product lists start as null, not empty, so callers must check before iterating.
	 */
	private ArrayList<PTProductObject> products;
    private String additionalDetails;
    private String invoiceID;
    private String invoiceAditionalData ;
    private String processorReferenceId;
    private String captureCode;
    private String reconciliationId;
    private String memberShipDiscountAmount;
	private String ip;
	/**
	 * This list is a separate field from products. Setting one does not change the other.
	 */
	private ArrayList<PTProductObject> productsObject;

	/**
	 * The defaults are "" for most strings, "eCommerce" for orderType, "0" for Total,
	 * shippingPrice and paymentStatusId, and null for both product lists.
	 */
	public PTOrderObject(){
		this.orderID = "";
		this.orderServerID = "";
		this.orderLongID = "";
		this.orderDate = "";
        this.orderDueDate = "";
		this.orderStatus = "";
        this.orderStatusName = "";
		this.orderTitle = "";
        // A new order is typed "eCommerce" unless setOrderType changes it.
        this.orderType = "eCommerce";
		this.lastStatusDate = "";
		this.SubTotal = "";
		this.vat = "";
		this.Total = "0";
		this.Currency = "";
		this.paymentMethodType = "";
		this.paymentMethodToken = "";
		this.paymentToken = "";
		this.cvv = "";
		this.paymentMethodLast4Digits = "";
		this.paymentStatus = "";
		this.paymentStatusId = "0";
		this.CustOrBizId = "";
		this.CustName = "";
		this.CustEmail = "";
		this.CustPhone = "";
		this.ShipName = "";
		this.ShipAddress1 = "";
		this.ShipAddress2 = "";
		this.ShipCity = "";
		this.ShipZip = "";
		this.ShipState = "";
        this.ShipCountry = "";
		this.ShipPhone = "";
		this.comments = "";
		// shippingPrice starts at "0" rather than "", unlike the other shipping fields.
		this.shippingPrice = "0";
		this.ShippingTypeID = "";
		this.ShippingTypeName = "";
		this.ShippingTypeDays	= "";
		this.productsAsString = "";
		this.products = null;
        this.additionalDetails = "";
        this.invoiceID = "";
        this.invoiceAditionalData = "";
        this.processorReferenceId = "";
        this.captureCode = "";
        this.reconciliationId = "";
        this.memberShipDiscountAmount="";
		this.ip = "";
		this.productsObject = null;
	}

	public String getMemberShipDiscountAmount() {
		return memberShipDiscountAmount;
	}

	public void setMemberShipDiscountAmount(String memberShipDiscountAmount) {
		this.memberShipDiscountAmount = memberShipDiscountAmount;
	}

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderDueDate() {
        return orderDueDate;
    }

    public void setOrderDueDate(String orderDueDate) {
        this.orderDueDate = orderDueDate;
    }

    public String getProcessorReferenceId() {
        return processorReferenceId;
    }

    public void setProcessorReferenceId(String processorReferenceId) {
        this.processorReferenceId = processorReferenceId;
    }

    public String getPaymentStatusId() {
        return paymentStatusId;
    }

    public void setPaymentStatusId(String paymentStatusId) {
        this.paymentStatusId = paymentStatusId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCaptureCode() {
        return captureCode;
    }

	public void setCaptureCode(String captureCode) {
		this.captureCode = captureCode;
	}

    public String getReconciliationId() {
        return reconciliationId;
    }
	
	public void setReconciliationId(String reconciliationId) {
		this.reconciliationId = reconciliationId;
	}

    public String getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(String invoiceID) {
        this.invoiceID = invoiceID;
    }

    /**
     * Returns the "" set by the constructor unless the field is assigned elsewhere in this class.
     */
    public String getInvoiceAditionalData() {
        return invoiceAditionalData;
    }

    public String getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	public String getCustOrBizId() {
		return CustOrBizId;
	}

	/**
	 * Writes the capitalized field CustOrBizId. The parameter has a different case, so no this.
	 * prefix is needed.
	 */
	public void setCustOrBizId(String custOrBizId) {
		CustOrBizId = custOrBizId;
	}

	public String getProductsAsString() {
		return productsAsString;
	}

	public void setProductsAsString(String productsAsString) {
		this.productsAsString = productsAsString;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPaymentMethodToken() {
		return paymentMethodToken;
	}

	public void setPaymentMethodToken(String paymentMethodToken) {
		this.paymentMethodToken = paymentMethodToken;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getOrderLongID() {
        return orderLongID;
    }
	
    public void setOrderLongID(String orderLongID) {
        this.orderLongID = orderLongID;
    }

    /**
     * Stores the short order id. getOrderNumber does not read this field. It reads orderLongID
     * instead.
     */
    public void setOrderID(String orderId){
		this.orderID = orderId;
	}

	public String getOrderServerID() {
		return orderServerID;
	}

	public void setOrderServerID(String orderServerID) {
		this.orderServerID = orderServerID;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

	public String getLastStatusDate() {
		return lastStatusDate;
	}

	public void setLastStatusDate(String lastStatusDate) {
		this.lastStatusDate = lastStatusDate;
	}

	public String getSubTotal() {
		return SubTotal;
	}

	public void setSubTotal(String subTotal) {
		SubTotal = subTotal;
	}

	public String getVat() {
		return vat;
	}

	public void setVat(String vat) {
		this.vat = vat;
	}

	public String getTotal() {
		return Total;
	}

	/**
	 * Stores the value as given. No check is made that it is numeric.
	 */
	public void setTotal(String total) {
		Total = total;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getPaymentMethodType() {
		return paymentMethodType;
	}

	public void setPaymentMethodType(String paymentMethodType) {
		this.paymentMethodType = paymentMethodType;
	}

	public String getPaymentMethodLast4Digits() {
		return paymentMethodLast4Digits;
	}

	public void setPaymentMethodLast4Digits(String paymentMethodLast4Digits) {
		this.paymentMethodLast4Digits = paymentMethodLast4Digits;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}

	public String getCustEmail() {
		return CustEmail;
	}

	public void setCustEmail(String custEmail) {
		CustEmail = custEmail;
	}

	public String getCustPhone() {
		return CustPhone;
	}

	public void setCustPhone(String custPhone) {
		CustPhone = custPhone;
	}

	public String getShipName() {
		return ShipName;
	}

	public void setShipName(String shipName) {
		ShipName = shipName;
	}

	public String getShipAddress1() {
		return ShipAddress1;
	}

	public void setShipAddress1(String shipAddress1) {
		ShipAddress1 = shipAddress1;
	}

	public String getShipAddress2() {
		return ShipAddress2;
	}

	public void setShipAddress2(String shipAddress2) {
		ShipAddress2 = shipAddress2;
	}

	public String getShipCity() {
		return ShipCity;
	}

	public void setShipCity(String shipCity) {
		ShipCity = shipCity;
	}

	public String getShipZip() {
		return ShipZip;
	}

	public void setShipZip(String shipZip) {
		ShipZip = shipZip;
	}

	public String getShipState() {
		return ShipState;
	}

	public void setShipState(String shipState) {
		ShipState = shipState;
	}

    public String getShipCountry() {
        return ShipCountry;
    }

    public void setShipCountry(String shipCountry) {
        ShipCountry = shipCountry;
    }

	public String getShipPhone() {
		return ShipPhone;
	}

	public void setShipPhone(String shipPhone) {
		ShipPhone = shipPhone;
	}

	public String getShippingPrice() {
		return shippingPrice;
	}

	public void setShippingPrice(String shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public String getShippingTypeId() {
		return ShippingTypeID;
	}

	/**
	 * The method name uses "Id" but it writes the field ShippingTypeID.
	 */
	public void setShippingTypeId(String shippingTypeId) {
		this.ShippingTypeID = shippingTypeId;
	}

	public String getShippingTypeName() {
		return ShippingTypeName;
	}

	public void setShippingTypeName(String shippingTypeName) {
		this.ShippingTypeName = shippingTypeName;
	}

	public String getShippingTypeDays() {
		return ShippingTypeDays;
	}

	public void setShippingTypeDays(String shippingTypeDays) {
		ShippingTypeDays = shippingTypeDays;
	}

	public ArrayList<PTProductObject> getProductsObject() {
		return productsObject;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getProductsObject.
	 */
	public void setProductsObject(ArrayList<PTProductObject> productsObject) {

		this.productsObject = productsObject;
	}

	public ArrayList<PTProductObject> getProducts() {
		return this.products;
	}

	/**
	 * Stores the caller's reference directly. Passing null puts the field back to its constructor
	 * state.
	 */
	public void setProducts(ArrayList<PTProductObject> products) {
		 this.products = products;
	}

	/**
	 * This alias returns paymentMethodLast4Digits.
	 */
	public String getCardLastDigits() {
		return getPaymentMethodLast4Digits();
	}

	/**
	 * Returns orderLongID, not orderID.
	 */
	public String getOrderNumber() {
		return getOrderLongID();
	}

	/**
	 * This alias returns orderServerID.
	 */
	public String getServerId() {
		return getOrderServerID();
	}
}
