// Stand-in for simple-fb's Permission (com.sromku.simple.fb), which no registry serves: the Facebook
// permissions the app asks for, under their Graph API names.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL("email"),
    MANAGE_PAGES("manage_pages");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
