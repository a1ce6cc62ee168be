package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * Display options the host app passes along with an in-app message request.
 */
public class CustomMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Colour of the dialog's counter and paging arrows, e.g. "#FFFFFF".
     */
    public String navigationBarColor;
}
