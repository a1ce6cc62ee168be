package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * One button of an in-app message; action is the deeplink or URL it opens.
 */
public class Button implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String action;
    public String backgroundColor;
    public String titleColor;
}
