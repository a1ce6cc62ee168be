package start;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test environment only. Robolectric's geocoder places no address by name, as a device without its geocoding service.
 * This one places the bakery's address, as a device's geocoder does, and no other.
 */
@Implements(Geocoder.class)
public class PlacingGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        Address place = new Address(Locale.US);
        place.setLatitude(39.7990);
        place.setLongitude(-89.6440);
        return "12 Market Street, Springfield".equals(locationName) ? Collections.singletonList(place) : Collections.emptyList();
    }
}
