/*
 * Holds one loyalty program or customer card as plain strings, flags and four lists of id/name
 * pairs, and is Serializable so it can be stored or passed whole. The constructor fills every
 * string with a non-null default, so most getters return "" or a fixed value rather than null
 * until a setter replaces it. Each of the four list setters takes two parallel comma-separated
 * strings, one of ids and one of names, and pairs them by position into ValueObject items. The
 * matching getters return the live list. A few alias methods at the end forward to the main
 * accessors.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTLoyaltyObject implements Serializable {	
	/**
	 * All of these strings, except stamp_entry, are given non-null defaults by the constructor, so
	 * callers can compare them with equals without a null check unless a setter stores null.
	 */
	private String card_id, image, header, description, program_type, stamp_type, stamp_number,
					reward_type, reward_entry, reward_number, valid_from, valid_to, disclaimer, 
					 customer_card_id, stamps, benefit_id, customer_card_redeemed,customer_card_code,
					 benefit_date,benefit_type ;
	
	/**
	 * The constructor sets stamp_entry to "Gift", and redeemedCode and typeItem to "".
	 */
	private String stamp_entry,redeemedCode,typeItem ;

	/**
	 * This is a plain count that the constructor sets to 0.
	 */
	private int active_customers;
	/**
	 * The constructor never sets visible or expired, so they start as the Java default false.
	 */
	private boolean visible,expired,isSelected;
	
	/**
	 * Each list starts empty and is replaced as a whole, never appended to, by its two-string
	 * setter.
	 */
	private ArrayList<ValueObject> arrayStampsProducts = new ArrayList<>();
	private ArrayList<ValueObject> arrayStampsService = new ArrayList<>();
	private ArrayList<ValueObject> arrayRewardProduct = new ArrayList<>();
	private ArrayList<ValueObject> arrayRewardService = new ArrayList<>();
	
	public String getRedeemedCode() {
		return redeemedCode;
	}

	public void setRedeemedCode(String redeemedCode) {
		this.redeemedCode = redeemedCode;
	}

	public String getTypeItem() {
		return typeItem;
	}

	public void setTypeItem(String typeItem) {
		this.typeItem = typeItem;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * These are the defaults for a new card: card_id "0", program_type "plus", stamp_type "other",
	 * stamp_number "10", reward_number "1", and "Gift" for both entry fields. All other strings
	 * start as "".
	 */
	public PTLoyaltyObject() {
		this.card_id = "0";
		this.image = "";
		this.header = "";
		this.description = "";
		this.program_type = "plus";
		this.stamp_type = "other";
		this.stamp_number = "10";
		this.stamp_entry = "Gift";
		this.reward_entry = "Gift";
		this.reward_type = "";
		this.reward_number = "1";
		this.valid_from = "";
		this.valid_to = "";
		this.disclaimer = "";
		this.customer_card_id = "";
		this.stamps = "";
		this.benefit_id = "";
		this.customer_card_redeemed = "";
		this.customer_card_code = "";
		this.benefit_date = "";
		this.benefit_type = "";
		this.active_customers = 0;
		this.redeemedCode = "";
		this.typeItem = "";
		this.isSelected = false;
		this.arrayStampsProducts = new ArrayList<ValueObject>();
		this.arrayStampsService = new ArrayList<ValueObject>();
		this.arrayRewardProduct = new ArrayList<ValueObject>();
		this.arrayRewardService = new ArrayList<ValueObject>();
	}
	
	
	public String getRewardEntry() {
		return reward_entry;
	}


	public void setRewardEntry(String reward_entry) {
		this.reward_entry = reward_entry;
	}


	public ArrayList<ValueObject> getArrayStampsService() {
		return arrayStampsService;
	}


	/**
	 * Pairs ids with names by position. For example, "3, 7" with "Wash, Dry" gives (3,"Wash") and
	 * (7,"Dry"). An empty id string gives an empty list. A null id string throws before the try
	 * block is reached. Extra names beyond the id count are ignored.
	 */
	public void setArrayStampsService(String stampIDService,String nameIDService) {

		// Building into a local list and assigning it at the end means any list a caller got
		// earlier from the getter keeps its old contents.
		ArrayList<ValueObject> arrayStampsService = new ArrayList<ValueObject>();
		if(!stampIDService.isEmpty()){
			try {
				
				String stampIDServiceSplit[] = stampIDService.split(",");
				String stampIDNameSplit[] = nameIDService.split(",");
				int n = 0;
				for(String val:stampIDServiceSplit){
					ValueObject value = new ValueObject();
					
					// Each id is trimmed and must parse as an int. The name at the same index is
					// trimmed too.
					value.setValId(Integer.parseInt(val.trim()));
					value.setValName(stampIDNameSplit[n].trim());
					
					arrayStampsService.add(value);
					n++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.arrayStampsService = arrayStampsService;
	}


	public ArrayList<ValueObject> getArrayStampsProducts() {
		return arrayStampsProducts;
	}


	/**
	 * Uses the same id/name pairing and failure rules as setArrayStampsService, but fills the
	 * stamp-product list.
	 */
	public void setArrayStampsProducts(String stampIDProducts, String nameIDProducts) {

		ArrayList<ValueObject> arrayStampsProducts = new ArrayList<ValueObject>();
		  if(!stampIDProducts.isEmpty()){
				try {
					
					String stampIDProductsSplit[] = stampIDProducts.split(",");
					String stampIDNameSplit[] = nameIDProducts.split(",");
					int n = 0;
					for(String val:stampIDProductsSplit){
						ValueObject value = new ValueObject();
						
						value.setValId(Integer.parseInt(val.trim()));
						value.setValName(stampIDNameSplit[n].trim());
						
						arrayStampsProducts.add(value);
						n++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			  }
		
		this.arrayStampsProducts = arrayStampsProducts;
	}


	public ArrayList<ValueObject> getArrayRewardProduct() {
		return arrayRewardProduct;
	}


	/**
	 * Uses the same pairing as the other list setters. For example, "12" with "Coffee" gives one
	 * item (12,"Coffee").
	 */
	public void setArrayRewardProduct(String rewardProducts, String nameRewardProducts) {
		
		ArrayList<ValueObject> arrayRewardProduct = new ArrayList<ValueObject>();
		  if(!rewardProducts.isEmpty()){
			  try {
					
					String a[] = rewardProducts.split(",");
					String stampIDNameSplit[] = nameRewardProducts.split(",");
					int n = 0;
					for(String val:a){
						ValueObject value = new ValueObject();
						
						value.setValId(Integer.parseInt(val.trim()));
						value.setValName(stampIDNameSplit[n].trim());
						
						arrayRewardProduct.add(value);
						n++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		  }
		  
		this.arrayRewardProduct = arrayRewardProduct;
	}


	public ArrayList<ValueObject> getArrayRewardService() {
		return arrayRewardService;
	}


	/**
	 * Uses the same pairing as the other list setters, filling the reward-service list. If the
	 * parse fails partway, the list holds only the pairs read before the error.
	 */
	public void setArrayRewardService(String rewardService,String nameRewardService) {
		
		ArrayList<ValueObject> arrayRewardService = new ArrayList<ValueObject>();
		if(!rewardService.isEmpty()){
		  try {
				
				String a[] = rewardService.split(",");
				String stampIDNameSplit[] = nameRewardService.split(",");
				int n = 0;
				for(String val:a){
					ValueObject value = new ValueObject();
					
					value.setValId(Integer.parseInt(val.trim()));
					value.setValName(stampIDNameSplit[n].trim());
					
					arrayRewardService.add(value);
					n++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.arrayRewardService = arrayRewardService;
	}


	public String getStampEntry() {
		return stamp_entry;
	}

	public void setStampEntry(String stamp_entry) {
		this.stamp_entry = stamp_entry;
	}

	public int getActiveCustomers() {
		return active_customers;
	}

	public void setActiveCustomers(int active_customers) {
		this.active_customers = active_customers;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	public boolean isExpired() {
		return expired;
	}


	public void setExpired(boolean expired) {
		this.expired = expired;
	}


	public String getBenefitType() {
		return benefit_type;
	}


	public void setBenefitType(String benefit_type) {
		this.benefit_type = benefit_type;
	}


	public String getBenefitDate() {
		return benefit_date;
	}


	public void setBenefitDate(String benefit_date) {
		this.benefit_date = benefit_date;
	}


	public String getBenefitId() {
		return benefit_id;
	}


	public void setBenefitId(String benefit_id) {
		this.benefit_id = benefit_id;
	}


	public String getCustomerCardRedeemed() {
		return customer_card_redeemed;
	}


	public void setCustomerCardRedeemed(String customer_card_redeemed) {
		this.customer_card_redeemed = customer_card_redeemed;
	}


	public String getCustomerCardCode() {
		return customer_card_code;
	}


	public void setCustomerCardCode(String customer_card_code) {
		this.customer_card_code = customer_card_code;
	}


	public String getCardId() {
		return card_id;
	}


	public void setCardId(String card_id) {
		this.card_id = card_id;
	}


	public String getImage() {
		return image;
	}


	public void setImage(String image) {
		this.image = image;
	}


	public String getHeader() {
		return header;
	}


	public void setHeader(String header) {
		this.header = header;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getProgramType() {
		return program_type;
	}


	public void setProgramType(String program_type) {
		this.program_type = program_type;
	}


	public String getStampType() {
		return stamp_type;
	}


	public void setStampType(String stamp_type) {
		this.stamp_type = stamp_type;
	}


	public String getStampNumber() {
		return stamp_number;
	}


	public void setStampNumber(String stamp_number) {
		this.stamp_number = stamp_number;
	}


	public String getRewardType() {
		return reward_type;
	}


	public void setRewardType(String reward_type) {
		this.reward_type = reward_type;
	}


	public String getRewardNumber() {
		return reward_number;
	}


	public void setRewardNumber(String reward_number) {
		this.reward_number = reward_number;
	}


	public String getValidFrom() {
		return valid_from;
	}


	public void setValidFrom(String valid_from) {
		this.valid_from = valid_from;
	}


	public String getValidTo() {
		return valid_to;
	}


	public void setValidTo(String valid_to) {
		this.valid_to = valid_to;
	}


	public String getDisclaimer() {
		return disclaimer;
	}


	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}


	public String getCustomerCardId() {
		return customer_card_id;
	}


	public void setCustomerCardId(String customer_card_id) {
		this.customer_card_id = customer_card_id;
	}


	/**
	 * An empty stamps value is reported as "0", so a new card reads as zero stamps. This calls
	 * equals on the field, so it needs stamps to be non-null.
	 */
	public String getStamps() {
		if(stamps.equals("")) 
			return "0";
		else
			return stamps;
		
	}


	public void setStamps(String stamps) {
		this.stamps = stamps;
	}


	

	/**
	 * This alias reads the same program_type field as getProgramType.
	 */
	public String getLoyaltyType() {
		return getProgramType();
	}

	/**
	 * This alias writes the same stamps field as setStamps.
	 */
	public void setPunchCount(String stamps) {
		setStamps(stamps);
	}
}
