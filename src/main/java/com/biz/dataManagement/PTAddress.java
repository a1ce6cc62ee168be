package com.biz.dataManagement;

/**
 * Address parts as package-visible strings, all null until set; classes in this package can also
 * reach the fields directly.
 */
public class PTAddress {
    String street;
    String houseNumber;
    String apartment;
    String neighborhood;
    String county;
    String country;

	/**
	 * Method that gets the country
	 */
    public String getCountry() {
        return country;
    }

	/**
	 * Method that sets the country
	 */
    public void setCountry(String country) {
        this.country = country;
    }

	/**
	 * Method that gets the street
	 */
    public String getStreet() {
        return street;
    }

	/**
	 * Method that sets the street
	 */
    public void setStreet(String street) {
        this.street = street;
    }

	/**
	 * Method that gets the housenumber
	 */
    public String getHouseNumber() {
        return houseNumber;
    }

	/**
	 * Method that sets the housenumber
	 */
    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

	/**
	 * Method that gets the apartment
	 */
    public String getApartment() {
        return apartment;
    }

	/**
	 * Method that sets the apartment
	 */
    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

	/**
	 * Method that gets the neighborhood
	 */
    public String getNeighborhood() {
        return neighborhood;
    }

	/**
	 * Method that sets the neighborhood
	 */
    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

	/**
	 * Method that gets the county
	 */
    public String getCounty() {
        return county;
    }

	/**
	 * Method that sets the county
	 */
    public void setCounty(String county) {
        this.county = county;
    }
}
