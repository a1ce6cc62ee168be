package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.PTProductObject;

import java.util.ArrayList;

/**
 * Products to connect to a loyalty stamp or reward: CategoryProductAdapter's product rows.
 */
public class ProductAdapter2 extends CategoryProductAdapter {

    public ProductAdapter2(Activity activity, ArrayList<PTProductObject> products, int layoutResId, OnProductClickListener clickListener, OnProductLongClickListener longClickListener) {
        super(activity, products, layoutResId, clickListener, longClickListener);
    }
}
