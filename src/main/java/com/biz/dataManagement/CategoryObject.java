/*
 * Serializable category with id, name, active flag, a flag and a count for its links to products,
 * and a list of child categories. Because each child is itself a CategoryObject, the categories
 * form a tree of any depth.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryObject implements Serializable{

    private int id = 0;
    private String name = "";
    /**
     * Both booleans default to false, and the count defaults to 0.
     */
    private boolean connected_to_product;
    private int number_connected_products = 0;
    private boolean active;
    /**
     * Starts as an empty list, but setSubCategories stores whatever reference it is given,
     * including null.
     */
    private ArrayList<CategoryObject> subCategories = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConnectedToProduct() {
        return connected_to_product;
    }

    public void setConnectedToProduct(boolean connected_to_product) {
        this.connected_to_product = connected_to_product;
    }

    public int getNumberConnectedProducts() {
        return number_connected_products;
    }

    public void setNumberConnectedProducts(int number_connected_products) {
        this.number_connected_products = number_connected_products;
    }

    public ArrayList<CategoryObject> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryObject> subCategories) {
        this.subCategories = subCategories;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
