package devTools;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.mapsv2.MapWrapper;
import com.amazon.geo.mapsv2.model.Marker;

/**
 * The pop-up of a marker on an Amazon map: the business picture (when there is one) beside the
 * marker's title and snippet, inside the map's standard window.
 */
public class BitmapInfoWindowAdapter implements MapWrapper.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final Bitmap icon;

    public BitmapInfoWindowAdapter(LayoutInflater inflater, Bitmap icon) {
        this.inflater = inflater;
        this.icon = icon;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return InfoWindowViews.build(inflater, icon, marker.getTitle(), marker.getSnippet());
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
