/*
 * Groups items, each a string-keyed map of arbitrary values, under a kind, name and path. The
 * constructor creates the list, so getItems never returns null, and callers add items by changing
 * the returned list.
 */
package com.biz.dataManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class Section {


    private String kind;
    private String name;
    private String path;
    private ArrayList<HashMap<String,Object>> items;

    public Section() {
        items = new ArrayList<HashMap<String,Object>>();
    }

    public void setKind(String value) {
        kind = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public void setPath(String value) {
        path = value;
    }

    public ArrayList<HashMap<String,Object>> getItems(){
        return items;
    }



}
