// Stand-in for the Amazon Maps API v2 Wrappers (com.amazon.geo.mapsv2.pvt), a jar from Amazon's
// developer portal that no registry serves: one public wrapper per engine delegate, kept once made, so that
// a marker the map hands back (a tap) finds the Marker the app was given.
package com.amazon.geo.mapsv2.pvt;

import java.util.Map;
import java.util.WeakHashMap;

public final class Wrappers {

    private static final Map<Object, Object> WRAPPERS = new WeakHashMap<>();

    private Wrappers() {
    }

    public interface Factory<W, D> {
        W create(D delegate);
    }

    /** The wrapper made earlier for this delegate, or a new one from the factory; null for null. */
    public static synchronized <W, D> W wrap(D delegate, Factory<W, D> factory) {
        if (delegate == null) {
            return null;
        }
        Object wrapper = WRAPPERS.get(delegate);
        if (wrapper == null) {
            wrapper = factory.create(delegate);
            WRAPPERS.put(delegate, wrapper);
        }
        @SuppressWarnings("unchecked")
        W result = (W) wrapper;
        return result;
    }

    /** The wrapper made for this delegate, or null when there is none. */
    public static synchronized <W> W getWrapper(Object delegate, Class<W> type) {
        return delegate == null ? null : type.cast(WRAPPERS.get(delegate));
    }
}
