package com.valravik.android.inapp.dto;

import java.util.ArrayList;

/**
 * The metadata of a set of in-app messages, in display order.
 */
public class MetadataList extends ArrayList<Metadata> {
    private static final long serialVersionUID = 1L;
}
