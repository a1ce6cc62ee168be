package com.valravik.android.inapp.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored in-app messages, newest first; written to and read from disk as one object.
 */
public class ReadMessageList extends ArrayList<Message> implements Serializable {
    private static final long serialVersionUID = 1L;

    public ReadMessageList(List<Message> messages) {
        super(messages);
    }
}
