/*
 * Holds a list of sections that starts empty; callers fill it through the list getSections
 * returns.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class SectionList {

    public SectionList() {
        sections = new ArrayList<Section>();
    }

    ArrayList<Section> sections;

    public ArrayList<Section> getSections() {
        return sections;
    }

}
