/*
 * Holds one product or cart line as strings and flags, along with category and attribute lists and
 * an optional linked PTLoyaltyObject. The constructor sets most strings to "" or "0", but leaves a
 * few fields null. setCategories and setAttrebutes each build a new list from a JSON array, one
 * object per element. A run of one-line aliases at the end forwards other names to the main
 * setters and getters.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import devTools.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTProductObject implements Serializable {
	/**
	 * The constructor sets all of these to "" except originalPrice, which it sets to "0".
	 */
	private String productName,quantity,totalPrice,price,originalPrice,item_id,redeemCode,item_type,recordId,productSKU,originalCartPrice;
	private String variationValues,bizId,cart_id,productImageUrl,needsShipment,shortDescription,fulldescription,date,timeLeft,hours,disclaimer,termsLink,redeemDate;
	/**
	 * couponClaimed, couponType, enddate and rewardId are not set by the constructor and stay null
	 * until their setters run.
	 */
	private String couponClaimed,couponType,enddate, rewardId;
	/**
	 * vat is not set by the constructor, so it is null until setVat runs.
	 */
	private String vat;
	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	private boolean isFeatured,isVisible,hasDiscount, connected_to_cat;
	/**
	 * discountAmount, weight, variants and categoriesCount default to "0". The others default to
	 * "".
	 */
	private String discountType,discountAmount,weight,variants,categoriesCount,curency,weight_units, currency_symbol, tax_rate, parentId;
	/**
	 * The linked reward is null unless setConnectedReward is called.
	 */
	private PTLoyaltyObject connectedReward;

	public PTLoyaltyObject getConnectedReward() {
		return connectedReward;
	}

	public void setConnectedReward(PTLoyaltyObject connectedReward) {
		this.connectedReward = connectedReward;
	}

	/**
	 * categories stays null until setCategories runs, while attrebutes starts as an empty list.
	 */
	private ArrayList<CategoryObject> categories;
	private ArrayList<AttributeObject> attrebutes;
	/**
	 * uniqueId starts as "" from its field initializer, not from the constructor.
	 */
	private String uniqueId = "";

	public PTProductObject() {
		this.productName = "";
		this.quantity = "";
		this.totalPrice = "";
		this.price = "";
		this.originalPrice = "0";
		this.item_id = "";
		this.redeemCode = "";
		this.item_type = "";
		this.recordId = "";
		this.productSKU = "";
		this.variationValues = "";
		this.bizId = "";
		this.cart_id = "";
		this.productImageUrl = "";
		this.needsShipment = "";
		this.shortDescription = "";
		this.fulldescription = "";
		this.date = "";
		this.timeLeft = "";
		this.hours = "";
		this.disclaimer = "";
		this.termsLink = "";
		this.redeemDate = "";
		this.isFeatured = false;
		this.isVisible = false;
		this.hasDiscount = false;
		this.discountType = "";
		this.discountAmount = "0";
		this.weight = "0";
		this.variants = "0";
		this.categoriesCount = "0";
		this.curency = "";
		this.weight_units = "";
		this.currency_symbol = "";
		this.tax_rate = "";
		this.connected_to_cat = false;
		this.parentId = "";
		this.originalCartPrice = "";
		this.attrebutes = new ArrayList<AttributeObject>();
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getOriginalCartPrice() {
		return originalCartPrice;
	}

	public void setOriginalCartPrice(String originalCartPrice) {
		this.originalCartPrice = originalCartPrice;
	}

	public boolean isConnectedToCat() {
		return connected_to_cat;
	}

	public void setConnectedToCat(boolean connected_to_cat) {
		this.connected_to_cat = connected_to_cat;
	}

	public ArrayList<AttributeObject> getAttrebutes() {
		return attrebutes;
	}

	/**
	 * Builds the list from a JSON array whose objects carry "id", "name", "type" and "values". A
	 * null array throws at arr.length().
	 */
	public void setAttrebutes(JSONArray arr) {

		ArrayList<AttributeObject> attrebutes = new ArrayList<>();

		for(int i=0;i<arr.length();i++){
			AttributeObject attr = new AttributeObject();
			try {
				// An element that is not a JSONObject throws ClassCastException. That exception is
				// not a JSONException, so it is not caught here.
				JSONObject obj = (JSONObject) arr.get(i);
				attr.setId(obj.getInt("id"));
				attr.setName(AppUtils.cleanServerString(obj.getString("name")));
				attr.setType(obj.getString("type"));
				attr.parseValues(obj.getJSONArray("values"));
				attrebutes.add(attr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The old list is replaced, not merged, so attributes from an earlier call are dropped.
		this.attrebutes = attrebutes;
	}


	public void setWeightUnits(String weightUnits) {
		this.weight_units = weightUnits;
	}

	public String getCurrencySymbol() {
		return currency_symbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currency_symbol = currencySymbol;
	}

	public void setTaxRate(String taxRate) {
		this.tax_rate = taxRate;
	}

	public String getCurency() {
		return curency;
	}

	public void setCurency(String curency) {
		this.curency = curency;
	}

	public ArrayList<CategoryObject> getCategories() {
		return categories;
	}

	/**
	 * Reads "id", "name" and "active" from each element, with the same per-element skipping as
	 * setAttrebutes.
	 */
	public void setCategories(JSONArray arr) {

		ArrayList<CategoryObject> categories = new ArrayList<>();

		for(int i=0;i<arr.length();i++){
			CategoryObject cat = new CategoryObject();
			try {
				JSONObject obj = (JSONObject) arr.get(i);
				cat.setId(obj.getInt("id"));
				cat.setName(AppUtils.cleanServerString(obj.getString("name")));
				// After cleaning, only the exact string "1" counts as active. "0", "true" or ""
				// all give false.
				cat.setActive(AppUtils.cleanServerString(obj.getString("active")).equals("1"));
				categories.add(cat);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Replaces any earlier category list. An empty array leaves an empty list rather than
		// null.
		this.categories = categories;
	}


	/**
	 * This is stored separately and is not derived from the categories list size.
	 */
	public String getCategoriesCount() {
		return categoriesCount;
	}

	public void setCategoriesCount(String categoriesCount) {
		this.categoriesCount = categoriesCount;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean hasDiscount() {
		return hasDiscount;
	}

	public void setHasDiscount(boolean hasDiscount) {
		this.hasDiscount = hasDiscount;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getVariants() {
		return variants;
	}

	public void setVariants(String variants) {
		this.variants = variants;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getItemId() {
		return item_id;
	}

	public void setItemId(String itemId) {
		this.item_id = itemId;
	}

	public String getRedeemCode() {
		return redeemCode;
	}

	public void setRedeemCode(String redeemCode) {
		this.redeemCode = redeemCode;
	}

	public String getItemType() {
		return item_type;
	}

	public void setItemType(String itemType) {
		this.item_type = itemType;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getProductSKU() {
		return productSKU;
	}

	public void setProductSKU(String productSKU) {
		this.productSKU = productSKU;
	}

	public String getVariationValues() {
		return variationValues;
	}

	public void setVariationValues(String variationValues) {
		this.variationValues = variationValues;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getCartId() {
		return cart_id;
	}

	public void setCartId(String cartId) {
		this.cart_id = cartId;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public String getNeedsShipment() {
		return needsShipment;
	}

	public void setNeedsShipment(String needsShipment) {
		this.needsShipment = needsShipment;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getFulldescription() {
		return fulldescription;
	}

	public void setFulldescription(String fulldescription) {
		this.fulldescription = fulldescription;
	}



	public String getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getTermsLink() {
		return termsLink;
	}

	public void setTermsLink(String termsLink) {
		this.termsLink = termsLink;
	}


	public void setVat(String vat) {
		this.vat = vat;
	}

	public String getCouponClaimed() {
		return couponClaimed;
	}

	public void setCouponClaimed(String couponClaimed) {
		this.couponClaimed = couponClaimed;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	/**
	 * Returns recordId, not item_id.
	 */
	public String getProductId() {
		return getRecordId();
	}

	/**
	 * This alias writes the curency field.
	 */
	public void setCurrency(String currency) {
		setCurency(currency);
	}

	/**
	 * This alias writes discountAmount. It does not change hasDiscount or discountType.
	 */
	public void setDiscount(String discount) {
		setDiscountAmount(discount);
	}

	public void setFullDescription(String description) {
		setFulldescription(description);
	}

	/**
	 * Writes originalCartPrice, not originalPrice.
	 */
	public void setItemOriginalPrice(String price) {
		setOriginalCartPrice(price);
	}

	/**
	 * This alias writes productName.
	 */
	public void setName(String name) {
		setProductName(name);
	}

	/**
	 * This alias writes productImageUrl.
	 */
	public void setPicture(String url) {
		setProductImageUrl(url);
	}

	public void setSku(String sku) {
		setProductSKU(sku);
	}

	public void setVariantText(String text) {
		setVariationValues(text);
	}

	/**
	 * This class stores uniqueId but has no getter that reads it back.
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
