package com.valravik.android.inapp.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How an in-app message is drawn: its colours, optional image and up to three buttons.
 */
public class TemplateData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String titleColor;
    public String msgColor;
    public String canvasBackgroundColor;
    public String imageUrl;
    public ArrayList<Button> buttons = new ArrayList<>();
}
