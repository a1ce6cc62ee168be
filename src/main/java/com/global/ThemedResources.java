/*
 * Wraps an existing Resources so that one colour, adminBlueDark, comes from a stored preference
 * instead of the package when the reseller_id string is not "0". Every other colour, and
 * adminBlueDark otherwise, is looked up normally.
 */
package com.global;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.paptap.pt318311.R;

import devTools.AppUtils;

public class ThemedResources extends Resources {


    public ThemedResources(Resources res) {
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
    }

    @Override
    public int getColor(int i) throws Resources.NotFoundException {
        // Funnels the one-argument form into the themed one with a null theme.
        return this.getColor(i, null);
    }

    @Override
    public int getColor(int i, Resources.Theme theme) throws NotFoundException {


        // Throws NotFoundException for an unknown id before any colour lookup.
        String name = getResourceEntryName(i);

        switch (name) {
            case "adminBlueDark":
                if(!getString(R.string.reseller_id).equals("0")) {
                    // Color.parseColor accepts forms like "#RRGGBB" and throws
                    // IllegalArgumentException on anything else.
                    return   Color.parseColor(AppUtils.getPreference("appManagerColor"));


                } else {

                    // Below API 23 the platform lacks the theme-aware overload, so the older one
                    // is used; calling super avoids looping back into these overrides.
                    return   (Build.VERSION.SDK_INT >= 23) ?
                            super.getColor(i, theme)
                            : super.getColor(i);
                }

            default:

                return   (Build.VERSION.SDK_INT >= 23) ?
                        super.getColor(i, theme)
                        : super.getColor(i);

        }





    }


}
