/*
 * Serializable row for one bill: invoice reference, charge date, payment method, payment status
 * and total price, each kept as the text it was given.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTBill implements Serializable{

	/**
	 * No defaults: every field is null until its setter runs, and date and price are plain text,
	 * so sorting or summing needs parsing by the caller.
	 */
	private String invoice_ref, charge_date, payment_method, payment_status, total_price;

	public PTBill(){}

	public String getInvoiceRef() {
		return invoice_ref;
	}
	public void setInvoiceRef(String invoice_ref) {
		this.invoice_ref = invoice_ref;
	}
	public String getChargeDate() {
		return charge_date;
	}
	public void setChargeDate(String charge_date) {
		this.charge_date = charge_date;
	}
	public String getPaymentMethod() {
		return payment_method;
	}
	public void setPaymentMethod(String payment_method) {
		this.payment_method = payment_method;
	}
	public String getPaymentStatus() {
		return payment_status;
	}
	public void setPaymentStatus(String payment_status) {
		this.payment_status = payment_status;
	}
	public String getTotalPrice() {
		return total_price;
	}
	public void setTotalPrice(String total_price) {
		this.total_price = total_price;
	}
}
