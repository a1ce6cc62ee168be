package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.PTCouponObject;

import java.util.ArrayList;

/**
 * The business's coupon list: CouponAdapter2's coupon cards, with the caller's listener names.
 */
public class CouponRecyclerAdapter extends CouponAdapter2 {

    /** The screen's offline counter, as the coupon screen passes it to the coupon it opens. */
    public int workingOnLocal = 0;

    public interface OnCouponClickListener extends CouponClickListener {
    }

    public interface OnCouponLongClickListener extends CouponLongClickListener {
    }

    public CouponRecyclerAdapter(Activity a, ArrayList<PTCouponObject> list, OnCouponClickListener c, OnCouponLongClickListener cl) {
        super(a, list, c, cl);
    }
}
