/*
 * Holds what the app builder keeps about one app: business profile, contact and address strings,
 * plan, payment and billing state, theme colors, module list, working hours and usage statistics.
 * Most members are plain accessors; each load method takes a JSONArray, builds a new list of row
 * objects in array order, drops rows whose reads fail, then replaces the matching list field.
 * findModule searches whatever loadModules or setModules last stored, so one of them must run
 * before it. Several getters are aliases that read another field, and the pending-notification
 * accessors share the openChat flag with the chat accessors.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import devTools.AppUtils;

/**
 * Copies come only from the protected clone below, so they can be made from this package or
 * subclasses; Java serialization of the list fields also requires their element types to be
 * serializable.
 */
public class PTAppData implements Serializable, Cloneable{
	
	/**
	 * In this multi-name declaration only the last name, current_plan_group, gets the initializer
	 * "0"; every other String here starts null and the constructor doesn't set them, so their
	 * getters return null until the matching setter runs.
	 */
	private String appId, name, installs, pushLeft, couponsLeft, iconImageName, numberOfModules, viewType, appLayout, totalRevenue, biz_logo, biz_splash, biz_theme, biz_copyright, biz_phone1, biz_phone2, biz_website, biz_email, biz_facebook_page, biz_twitter, biz_google_plus, biz_instagram,
	biz_yelp, biz_country, biz_state, biz_city, biz_zip, biz_street, biz_street_number, biz_payment_email, biz_paymentMethodToken, biz_paymentMethodType, biz_cvv, biz_cc_last_digits, biz_payment_name, current_plan_name, current_plan_id, firstModuleId, appl_status, google_status, amazon_status, current_plan_price, chat_id, chat_cust_id, biz_theme_name, biz_theme_name_full, pushMessage, currency, symbol, symbolId, biz_trial_days, biz_status, current_plan_group = "0";

	/**
	 * Each list is null until its load method (or setModules) runs; a load builds a new list and
	 * swaps it in, so anyone holding the old list keeps the old rows.
	 */
	private ArrayList<PTWorkHours> working_howrs;
	private ArrayList<PTStatsInstall> stats_install;
	private ArrayList<PTStatsEntry> stats_entry;
	private ArrayList<PTStatsTopPages> stats_top_pages;
	private ArrayList<PTStatsLocation> stats_location;
	private ArrayList<PTBizModData> modules;
	/**
	 * All four flags start false; isClient has no setter of its own and follows client_id through
	 * setClientId, while openChat is also written by setPendingNotification.
	 */
	private boolean openPush, isOwner, isClient, openChat;
	private int accountId = 0, client_id, reseller_id, biz_on_sale;
    /**
     * Theme colors and permissions get their starting values in the constructor rather than here.
     */
    private String theme_color_1, theme_color_2, theme_color_3, theme_color_4, theme_color_5, permissions;

    public String getBillingCurrency() {
        return billing_currency;
    }

    public void setBillingCurrency(String billing_currency) {
        this.billing_currency = billing_currency;
    }

    /**
     * Separate from the currency and symbol fields above; getCurrencySymbol reads billing_symbol,
     * not symbol.
     */
    private String billing_currency, billing_symbol;
    /**
     * The app builder's state of this app: a load error and its message, a notification waiting to be
     * shown, and the owner's account (type 0 is a business owner, admin id), whether the plan can be
     * upgraded, and the plan flags (cancellation locked "1", paid "0" when unpaid, expired).
     */
    private boolean hasError, canUpgrade;
    private int accountType = 0;
    /**
     * Unlike the long declaration above, these strings start non-null, so their getters never
     * return null before a setter runs.
     */
    private String errorMessage = "", adminId = "", cancelLockFlag = "1", paidFlag = "0", planExpiredFlag = "0";

    public String getBillingSymbol() {
        return billing_symbol;
    }

    public void setBillingSymbol(String billing_symbol) {
        this.billing_symbol = billing_symbol;
    }

    public int getResellerId() {
		return reseller_id;
	}

	public void setResellerId(int reseller_id) {
		this.reseller_id = reseller_id;
	}


    public String getThemeColor1() {
        return theme_color_1;
    }

    public void setThemeColor1(String theme_color) {
        this.theme_color_1 = theme_color;
    }

    public String getThemeColor2() {
        return theme_color_2;
    }

    public void setThemeColor2(String theme_color) {
        this.theme_color_2 = theme_color;
    }

    public String getThemeColor3() {
        return theme_color_3;
    }

    public void setThemeColor3(String theme_color) {
        this.theme_color_3 = theme_color;
    }

    public String getThemeColor4() {
        return theme_color_4;
    }

    public void setThemeColor4(String theme_color) {
        this.theme_color_4 = theme_color;
    }

    public void setThemeColor5(String theme_color) {
        this.theme_color_5 = theme_color;
    }

    public int getBizOnSale() {
		return biz_on_sale;
	}

	public void setBizOnSale(int biz_on_sale) {
		this.biz_on_sale = biz_on_sale;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	/**
	 * Fills only the five theme colors and an empty permissions string; the other Strings of the
	 * long declaration stay null, apart from current_plan_group.
	 */
	public PTAppData(){
        theme_color_1 = "#f9f9f9";
        theme_color_2 = "#4d4d4d";
        theme_color_3 = "#2196f3";
        theme_color_4 = "#ffffff";
        theme_color_5 = "#fad317";
        permissions = "";
    }

	public boolean isClient() {
		return isClient;
	}

	public String getBizStatus() {
		return biz_status;
	}

	public void setBizStatus(String biz_status) {
		this.biz_status = biz_status;
	}

	public String getBizTrialDays() {
		return biz_trial_days;
	}

	public void setBizTrialDays(String biz_trial_days) {
		this.biz_trial_days = biz_trial_days;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * isClient is derived here and nowhere else: any non-zero id, such as 42 or -1, makes it true
	 * and 0 makes it false, so setting the id back to 0 also clears the flag.
	 */
	public void setClientId(int client_id) {
		this.client_id = client_id;
		this.isClient = client_id == 0 ? false : true;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbolId() {
		return symbolId;
	}

	public void setSymbolId(String symbolId) {
		this.symbolId = symbolId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Object.clone makes a shallow copy: the Strings are immutable, but the module and statistics
	 * ArrayLists are the same instances in both objects, so editing a list through one copy shows
	 * in the other.
	 */
	@Override
	protected Object clone () throws CloneNotSupportedException{
		return super.clone();
	}

	public String getCurrentPlanGroup() {
		return current_plan_group;
	}

	public void setCurrentPlanGroup(String current_plan_group) {
		this.current_plan_group = current_plan_group;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public boolean isOpenPush() {
		return openPush;
	}

	public void setOpenPush(boolean openPush) {
		this.openPush = openPush;
	}

	public String getChatCustId() {
		return chat_cust_id;
	}

	public void setChatCustId(String chat_cust_id) {
		this.chat_cust_id = chat_cust_id;
	}

	public void setChatId(String chat_id) {
		this.chat_id = chat_id;
	}

	public boolean isOpenChat() {
		return openChat;
	}

	public void setOpenChat(boolean openChat) {
		this.openChat = openChat;
	}

	public String getBizThemeName() {
		return biz_theme_name;
	}

	/**
	 * Also fills the full name, so setBizThemeName("classic") leaves biz_theme_name as "classic"
	 * and biz_theme_name_full as "classic/android"; a full name set earlier through
	 * setBizThemeNameFull is overwritten.
	 */
	public void setBizThemeName(String biz_theme_name) {
		this.setBizThemeNameFull(biz_theme_name);
		this.biz_theme_name = biz_theme_name;
	}

	public String getBizThemeNameFull() {
		return biz_theme_name_full;
	}

	public void setBizThemeNameFull(String themeName) {
		// String.format prints a null argument as "null", so a null theme name gives
		// "null/android" rather than throwing.
		this.biz_theme_name_full = String.format("%s/android", themeName);
	}

	public void setCurrentPlanName(String current_plan_name) {
		this.current_plan_name = current_plan_name;
	}

	public void setCurrentPlanPrice(String current_plan_price){
		this.current_plan_price = current_plan_price;
	}

	public String getCurrentPlanId() {
		return current_plan_id;
	}

	public void setCurrentPlanId(String current_plan_id) {
		this.current_plan_id = current_plan_id;
	}

	public String getBizLogo() {
		return biz_logo;
	}

	public void setBizLogo(String biz_logo) {
		this.biz_logo = biz_logo;
	}

	public String getBizSplash() {
		return biz_splash;
	}

	public void setBizSplash(String biz_splash) {
		this.biz_splash = biz_splash;
	}

	public String getBizCopyright() {
		return biz_copyright;
	}

	public void setBizCopyright(String biz_copyright) {
		this.biz_copyright = biz_copyright;
	}

	public String getBizTheme() {
		return biz_theme;
	}

	public void setBizTheme(String biz_theme) {
		this.biz_theme = biz_theme;
	}

	public String getBizPhone1() {
		return biz_phone1;
	}

	public void setBizPhone1(String biz_phone1) {
		this.biz_phone1 = biz_phone1;
	}

	public String getBizPhone2() {
		return biz_phone2;
	}

	public void setBizPhone2(String biz_phone2) {
		this.biz_phone2 = biz_phone2;
	}

	public String getBizEmail() {
		return biz_email;
	}

	public void setBizEmail(String biz_email) {
		this.biz_email = biz_email;
	}

	public String getBizWebsite() {
		return biz_website;
	}

	public void setBizWebsite(String biz_website) {
		this.biz_website = biz_website;
	}

	public String getBizFacebookPage() {
		return biz_facebook_page;
	}

	public void setBizFacebookPage(String biz_facebook_page) {
		this.biz_facebook_page = biz_facebook_page;
	}

	public String getBizTwitter() {
		return biz_twitter;
	}

	public void setBizTwitter(String biz_twitter) {
		this.biz_twitter = biz_twitter;
	}

	public String getBizGooglePlus() {
		return biz_google_plus;
	}

	public void setBizGooglePlus(String biz_google_plus) {
		this.biz_google_plus = biz_google_plus;
	}

	public String getBizInstagram() {
		return biz_instagram;
	}

	public void setBizInstagram(String biz_instagram) {
		this.biz_instagram = biz_instagram;
	}

	public String getBizYelp() {
		return biz_yelp;
	}

	public void setBizYelp(String biz_yelp) {
		this.biz_yelp = biz_yelp;
	}

	public String getBizCountry() {
		return biz_country;
	}

	public void setBizCountry(String biz_country) {
		this.biz_country = biz_country;
	}

	public String getBizState() {
		return biz_state;
	}

	public void setBizState(String biz_state) {
		this.biz_state = biz_state;
	}

	public String getBizCity() {
		return biz_city;
	}

	public void setBizCity(String biz_city) {
		this.biz_city = biz_city;
	}

	public String getBizStreet() {
		return biz_street;
	}

	public void setBizStreet(String biz_street) {
		this.biz_street = biz_street;
	}

	public String getBizStreetNumber() {
		return biz_street_number;
	}

	public void setBizStreetNumber(String biz_street_number) {
		this.biz_street_number = biz_street_number;
	}

	public String getBizZip() {
		return biz_zip;
	}

	public void setBizZip(String biz_zip) {
		this.biz_zip = biz_zip;
	}

	public String getBizPaymentMethodToken() {
		return biz_paymentMethodToken;
	}

	public void setBizPaymentMethodToken(String biz_paymentMethodToken) {
		this.biz_paymentMethodToken = biz_paymentMethodToken;
	}

	public String getBizPaymentMethodType() {
		return biz_paymentMethodType;
	}

	public void setBizPaymentMethodType(String biz_paymentMethodType) {
		this.biz_paymentMethodType = biz_paymentMethodType;
	}

	public String getBizCvv() {
		return biz_cvv;
	}

	public void setBizCvv(String biz_cvv) {
		this.biz_cvv = biz_cvv;
	}

	public String getBizCcLastDigits() {
		return biz_cc_last_digits;
	}

	public void setBizCcLastDigits(String biz_cc_last_digits) {
		this.biz_cc_last_digits = biz_cc_last_digits;
	}

	public void setBizPaymentName(String biz_payment_name) {
		this.biz_payment_name = biz_payment_name;
	}

	public void setBizPaymentEmail(String biz_payment_email) {
		this.biz_payment_email = biz_payment_email;
	}

	public String getApplStatus() {
		return appl_status;
	}

	public void setApplStatus(String appl_status) {
		this.appl_status = appl_status;
	}

	public String getGoogleStatus() {
		return google_status;
	}

	public void setGoogleStatus(String google_status) {
		this.google_status = google_status;
	}

	public String getAmazonStatus() {
		return amazon_status;
	}

	public void setAmazonStatus(String amazon_status) {
		this.amazon_status = amazon_status;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Kept apart from the modules list; neither loadModules nor setModules updates it.
	 */
	public String getFirstModuleId() {
		return this.firstModuleId;
	}

	public void setFirstModuleId(String moduleId) {
		this.firstModuleId = moduleId;
	}

	public String getNumberOfModules() {
		return numberOfModules;
	}

	/**
	 * Stored as the caller's text and not derived from the size of the modules list.
	 */
	public void setNumberOfModules(String numberOfModules) {
		this.numberOfModules = numberOfModules;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String type) {
		// Maps "Add_Event" to "Calendar" and stores any other value unchanged, e.g. "Coupons"
		// stays "Coupons"; the equals call needs a non-null type.
		this.viewType = type.equals("Add_Event") ? "Calendar" : type;
	}

	public String getAppLayout() {
		return appLayout;
	}

	public void setAppLayout(String appLayout) {
		this.appLayout = appLayout;
	}

	public String getIconImageName() {
		return iconImageName;
	}

	public void setIconImageName(String iconImageName) {
		this.iconImageName = iconImageName;
	}

	public String getInstalls() {
		return installs;
	}

	public void setInstalls(String installs) {
		this.installs = installs;
	}

	public String getPushLeft() {
		return pushLeft;
	}

	public void setPushLeft(String pushLeft) {
		this.pushLeft = pushLeft;
	}

	public String getCouponsLeft() {
		return couponsLeft;
	}

	public void setCouponsLeft(String couponsLeft) {
		this.couponsLeft = couponsLeft;
	}

	public String getTotalRevenue() {
		return totalRevenue;
	}

	public void setTotalRevenue(String totalRevenue) {
		this.totalRevenue = totalRevenue;
	}

	public ArrayList<PTWorkHours> getWorkingHours(){
		// Returns the list built by loadWorkingHours itself, or null if it has never run.
		return this.working_howrs;
	}

	//Parsing Working Hours
	public void loadWorkingHours(JSONArray data){
		// A new list per call, filled in array order; an empty array yields an empty list, and a
		// null array fails at data.length() before the field is touched.
		ArrayList<PTWorkHours> workHoursList = new ArrayList<PTWorkHours>();
		for (int i = 0; i < data.length(); i++) {
			PTWorkHours workHoursData = new PTWorkHours();

			try {
				// A row that isn't a JSONObject throws ClassCastException and a missing key makes
				// getString throw JSONException; the broad catch below drops only that row and the
				// loop goes on.
				JSONObject jsonRow = (JSONObject) data.get(i);
				String dayStartHour = AppUtils.nullToEmpty(jsonRow.getString("day_start_hour"));
				String dayEndHour = AppUtils.nullToEmpty(jsonRow.getString("day_end_hour"));

				// convert 24-hour times to 12-hour format for this country id
				if(DeviceInfo.countryId.equals("1")){
					// Locale.ENGLISH fixes the AM/PM marker to English whatever the device locale;
					// both formatters are rebuilt for every row.
					SimpleDateFormat twelveHoursFormater = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
					SimpleDateFormat twentyFourHoursFormater = new SimpleDateFormat("HH:mm");
					// An empty or malformed time throws ParseException here; the row is then kept
					// with both hours as received.
					try {
						// Example: "14:30" becomes "02:30 PM" and "09:05" becomes "09:05 AM"; the
						// start goes into a temporary first, so if the end fails to parse the
						// start isn't left converted next to a raw end.
						String convertedStartHour = twelveHoursFormater.format(twentyFourHoursFormater.parse(dayStartHour));
						dayEndHour = twelveHoursFormater.format(twentyFourHoursFormater.parse(dayEndHour));
						dayStartHour = convertedStartHour;
					} catch (ParseException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

				// Outside country id "1" the hours are stored exactly as received; a null
				// DeviceInfo.countryId would throw inside this try and drop the row.
				workHoursData.setDayStartHour(dayStartHour);
				workHoursData.setDayEndHour(dayEndHour);
				// These reads come after the hour conversion, so a row missing day_name, day_no or
				// day_is_active is still dropped whole even when its hours parsed.
				workHoursData.setDayName(AppUtils.nullToEmpty(jsonRow.getString("day_name")));
				workHoursData.setDayNo(AppUtils.nullToEmpty(jsonRow.getString("day_no")));
				workHoursData.setDayIsActive(AppUtils.nullToEmpty(jsonRow.getString("day_is_active")));

				workHoursList.add(workHoursData);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		// Replaces the previous list even when every row was dropped, leaving an empty list rather
		// than null.
		this.working_howrs = workHoursList;
	}

	public ArrayList<PTStatsInstall> getStatsInstall(){
		return this.stats_install;
	}

	//Parsing Statistics Install Data
	public void loadStatsInstalls(JSONArray data){
		// Unlike loadWorkingHours, this and every loader below it catches only JSONException, so a
		// non-object row throws ClassCastException out of the method and the field keeps its
		// previous list.
		ArrayList<PTStatsInstall> statsInstallsList = new ArrayList<PTStatsInstall>();
		for (int i = 0; i < data.length(); i++) {
			PTStatsInstall statsInstallData = new PTStatsInstall();

			try {
				JSONObject jsonRow = (JSONObject) data.get(i);
				// A row is kept only if all five keys are present; keys are case-sensitive, so
				// "android" would not match "Android".
				statsInstallData.setDDate(AppUtils.nullToEmpty(jsonRow.getString("dDate")));
				statsInstallData.setAndroid(AppUtils.nullToEmpty(jsonRow.getString("Android")));
				statsInstallData.setIOS(AppUtils.nullToEmpty(jsonRow.getString("iOS")));
				statsInstallData.setMonthNo(AppUtils.nullToEmpty(jsonRow.getString("monthNo")));
				statsInstallData.setYearNo(AppUtils.nullToEmpty(jsonRow.getString("yearNo")));

				statsInstallsList.add(statsInstallData);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		this.stats_install = statsInstallsList;
	}

	public ArrayList<PTStatsEntry> getStatsEntry(){
		return this.stats_entry;
	}

	//Parsing Total Entries
	public void loadStatsEntries(JSONArray data){		
		// One PTStatsEntry per row from xAxis, Android and iOS; getEntries returns this same list.
		ArrayList<PTStatsEntry> statsEntryList = new ArrayList<PTStatsEntry>();
		for (int i = 0; i < data.length(); i++) {
			PTStatsEntry statsEntryData = new PTStatsEntry();

			try {
				JSONObject jsonRow = (JSONObject) data.get(i);
				statsEntryData.setXAxis(AppUtils.nullToEmpty(jsonRow.getString("xAxis")));
				statsEntryData.setAndroid(AppUtils.nullToEmpty(jsonRow.getString("Android")));
				statsEntryData.setIOS(AppUtils.nullToEmpty(jsonRow.getString("iOS")));

				statsEntryList.add(statsEntryData);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		this.stats_entry = statsEntryList;
	}

	public ArrayList<PTStatsTopPages> getStatsTopPages(){
		return this.stats_top_pages;
	}

	//Parsing Top Pages Data
	public void loadStatsTopPages(JSONArray data){
		// Each kept row pairs mod_name with vol as text; order follows the JSON array, so any
		// ranking comes from the data itself.
		ArrayList<PTStatsTopPages> statsTopPagesList = new ArrayList<PTStatsTopPages>();
		for (int i = 0; i < data.length(); i++) {
			PTStatsTopPages statsTopPagesData = new PTStatsTopPages();

			try {
				JSONObject jsonRow = (JSONObject) data.get(i);
				statsTopPagesData.setModName(AppUtils.nullToEmpty(jsonRow.getString("mod_name")));
				statsTopPagesData.setVol(AppUtils.nullToEmpty(jsonRow.getString("vol")));

				statsTopPagesList.add(statsTopPagesData);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		this.stats_top_pages = statsTopPagesList;
	}

	public ArrayList<PTStatsLocation> getStatsLocation(){
		return this.stats_location;
	}

	//Parsing Location Data
	public void loadStatsLocations(JSONArray data){
		// Same pattern as the top pages loader, reading city_name and vol into PTStatsLocation
		// rows.
		ArrayList<PTStatsLocation> statsLocationList = new ArrayList<PTStatsLocation>();
		for (int i = 0; i < data.length(); i++) {
			PTStatsLocation statsLocationData = new PTStatsLocation();

			try {
				JSONObject jsonRow = (JSONObject) data.get(i);
				statsLocationData.setCityName(AppUtils.nullToEmpty(jsonRow.getString("city_name")));
				statsLocationData.setVol(AppUtils.nullToEmpty(jsonRow.getString("vol")));

				statsLocationList.add(statsLocationData);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		this.stats_location= statsLocationList;
	}

	public ArrayList<PTBizModData> getModules(){
		return this.modules;
	}

	public PTBizModData findModule(String moduleId){
		// Scans the whole list and keeps the last module whose id equals moduleId, so with
		// duplicate ids the later one wins; with no match it returns a new empty PTBizModData,
		// never null. getModules must be non-null first, and a module with a null id throws on
		// equals.
		PTBizModData returnValue = new PTBizModData();
		for (PTBizModData currentModule : this.getModules()) {
			if(currentModule.getBizModId().equals(moduleId))
				returnValue = currentModule;
		}
		return returnValue;
	}

	public void setModules(ArrayList<PTBizModData> modulesData){
		// Stores the caller's list itself, so later changes the caller makes to it show up here.
		this.modules = modulesData;
	}

	//Parsing Modules Data
	public void loadModules(JSONArray data){
		// Reads six keys per row; a missing key or a non-numeric row_id or biz_mod_active throws
		// JSONException and drops that row, while a non-object row escapes as ClassCastException.
		ArrayList<PTBizModData> moduleList = new ArrayList<PTBizModData>();
		for (int i = 0; i < data.length(); i++) {
			PTBizModData moduleData = new PTBizModData();

			try {
				JSONObject jsonRow = (JSONObject) data.get(i);
				moduleData.setRowId(jsonRow.getInt("row_id"));
				moduleData.setBizModId(jsonRow.getString("biz_mod_mod_id"));
				// The regex matches a backslash followed by an apostrophe and removes both, so
				// "Joe\'s Menu" becomes "Joes Menu"; a bare apostrophe is left in place.
				moduleData.setBizModName(jsonRow.getString("biz_mod_mod_name").replaceAll("\\\\'",""));
				moduleData.setBizModMobileName(jsonRow.getString("biz_mod_mobile_name").replaceAll("\\\\'", ""));
				moduleData.setBizModPic(jsonRow.getString("biz_mod_mod_pic"));
				// Only 1 marks a module active; 0, 2 or any other integer leaves it inactive.
				moduleData.setActive(jsonRow.getInt("biz_mod_active") == 1 ? true : false);

				moduleList.add(moduleData);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		this.modules = moduleList;
	}

    /**
     * This getter and the aliases below only forward: bizId is appId, app name is name, Android
     * status is google_status, iOS status is appl_status, and isAdmin is isOwner.
     */
    public String getBizId() {
        return getAppId();
    }

    public String getAppName() {
        return getName();
    }

    public String getBizNumMod() {
        return getNumberOfModules();
    }

    public String getAndroidStatus() {
        return getGoogleStatus();
    }

    public String getIosStatus() {
        return getApplStatus();
    }

    public String getCurrencySymbol() {
        // Reads billing_symbol, not the symbol field set by setSymbol.
        return getBillingSymbol();
    }

    public ArrayList<PTStatsEntry> getEntries() {
        return getStatsEntry();
    }

    public boolean isAdmin() {
        return isOwner();
    }

    public boolean hasError() {
        // hasError and errorMessage are set independently; setting the flag neither fills nor
        // clears the message.
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** A chat push opened the app (MyAppsList sets it as openChat). */
    public boolean hasPendingNotification() {
        return openChat;
    }

    public void setPendingNotification(boolean pendingNotification) {
        // Writes the same openChat field as setOpenChat, so either setter changes what isOpenChat
        // and hasPendingNotification report.
        this.openChat = pendingNotification;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public boolean canUpgrade() {
        return canUpgrade;
    }

    public void setCanUpgrade(boolean canUpgrade) {
        this.canUpgrade = canUpgrade;
    }

    public String getCancelLockFlag() {
        // The plan flags are text, not booleans, so callers compare strings such as "1" and "0".
        return cancelLockFlag;
    }

    public void setCancelLockFlag(String cancelLockFlag) {
        this.cancelLockFlag = cancelLockFlag;
    }

    public String getPaidFlag() {
        return paidFlag;
    }

    public void setPaidFlag(String paidFlag) {
        this.paidFlag = paidFlag;
    }

    public void setPlanExpiredFlag(String planExpiredFlag) {
        // planExpiredFlag starts at "0" and changes only through this setter.
        this.planExpiredFlag = planExpiredFlag;
    }
}
