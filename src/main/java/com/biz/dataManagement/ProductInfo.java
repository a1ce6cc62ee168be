/*
 * Holds product attributes as strings, with price as a nullable Float. Besides the plain setters,
 * six setters named for other data write into product fields: setEmployeeId fills unit,
 * setEmployeeName fills color, setEmployeePic fills code, setTypeName fills size, setMeetId fills
 * barcode and setTypeId fills material. A value passed through one of them comes back from the
 * matching product getter, for example getUnit after setEmployeeId.
 */
package com.biz.dataManagement;

public class ProductInfo {

    private String barcode;
    private String quantity;
    private String unit;
    private String color;
    private String code;
    private String size;
    private String material;
    private String origin;
    private String reference;
    /**
     * Boxed Float, so it is null until set, and unboxing it to float before then throws
     * NullPointerException.
     */
    private Float price;
    /**
     * Only these last five string fields start empty; the ones above start null.
     */
    private String name = "";
    private String currency = "";
    private String model = "";
    private String serial = "";
    private String weight = "";

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        code = value;
    }
    public Float getPrice() {
        return price;
    }

    public void setPrice (Float value) {
        price = value;
    }
    public void setCurrency(String value) {
        currency = value;
    }

    public String getModel() {
        return model;
    }

    public void setModel (String value) {
        model = value;
    }
    public String getSerial() {
        return serial;
    }

    public void setSerial(String value) {
        serial = value;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight (String value) {
        weight = value;
    }
    public void setBarcode(String value) {
        barcode = value;
    }

    public void setName(String value) {
        name = value;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        unit = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String value) {
        color = value;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String value) {
        size = value;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String value) {
        material = value;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String value) {
        origin = value;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String value) {
        reference = value;
    }

    /**
     * Delegates to setUnit, so the id overwrites any unit set earlier, and a later setUnit
     * overwrites the id.
     */
    public void setEmployeeId(String id) {
        setUnit(id);
    }

    public void setEmployeeName(String name) {
        setColor(name);
    }

    public void setEmployeePic(String pic) {
        setCode(pic);
    }

    /**
     * Writes through setSize; after setTypeName("Large"), getSize returns "Large".
     */
    public void setTypeName(String name) {
        setSize(name);
    }

    public void setQuantity(String value) {
        quantity = value;
    }

    public void setMeetId(String id) {
        setBarcode(id);
    }

    public void setTypeId(String id) {
        setMaterial(id);
    }
}
