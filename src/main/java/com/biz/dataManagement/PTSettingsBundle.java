/*
 * Holds a business's basic details (name, contact and location strings, a description, notes and
 * an enabled flag), two SectionList instances and a version string. Its setters store whatever
 * they are given, null included, with no checks, and its getters return the stored values. The two
 * section lists are created along with the bundle and have getters but no setters, so callers
 * change them only through the instance each getter returns.
 */
package com.biz.dataManagement;

public class PTSettingsBundle {
    //basic data
    private String name;
    /**
     * The enabled flag can only be written, through setEnabled; no getter in this class reads it
     * back.
     */
    private boolean enabled;
    private String address;
    private String city;
    private String zipCode;
    private String phone;
    private String email;
    private String website;
    private String fax;
    private String notes;
    private String country;
    private String region;
    private String mobile;
    private String description;

    //sections
    private SectionList primary = new SectionList();
    /**
     * Both lists are assigned only here, when the bundle is built, so getPrimary and getSecondary
     * never return null and always give back the same instance.
     */
    private SectionList secondary = new SectionList();

    //version
    private String version = "0";

    /**
     * Returns the field's reference itself, so changes the caller makes to the returned list are
     * changes to this bundle's state.
     */
    public SectionList getPrimary() {
        return primary;
    }

    public SectionList getSecondary() {
        return secondary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads "0" until setVersion stores another value, which may be null.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
