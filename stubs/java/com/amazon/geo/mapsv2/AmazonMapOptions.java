// Stand-in for the Amazon Maps API v2 AmazonMapOptions (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves: the options a map is created with.
package com.amazon.geo.mapsv2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;

public final class AmazonMapOptions implements Parcelable, IMapOptionsPrimitive {

    private Boolean retainDelegate;

    public AmazonMapOptions() {
    }

    /** The map attributes of a layout's map element; the stand-in's maps have none of their own. */
    public static AmazonMapOptions fromAttributes(Context context, AttributeSet attrs) {
        return new AmazonMapOptions();
    }

    public Boolean getRetainDelegate() {
        return retainDelegate;
    }

    /** The options in the form the map engine takes. */
    public IMapOptionsPrimitive toPrimitive() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(retainDelegate);
    }

    public static final Creator<AmazonMapOptions> CREATOR = new Creator<AmazonMapOptions>() {
        @Override
        public AmazonMapOptions createFromParcel(Parcel source) {
            AmazonMapOptions options = new AmazonMapOptions();
            options.retainDelegate = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return options;
        }

        @Override
        public AmazonMapOptions[] newArray(int size) {
            return new AmazonMapOptions[size];
        }
    };
}
