package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * One in-app message as fetched from the server and stored on disk.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String templateId;
    public TemplateData templateData;
    public Metadata metadata;
}
