package devTools;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The pop-up of a marker on a Google map: the business picture (when there is one) beside the
 * marker's title and snippet, inside the map's standard window.
 */
public class GoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;
    private final Bitmap icon;

    public GoogleInfoWindowAdapter(LayoutInflater inflater, Bitmap icon) {
        this.inflater = inflater;
        this.icon = icon;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return InfoWindowViews.build(inflater, icon, marker.getTitle(), marker.getSnippet());
    }
}
