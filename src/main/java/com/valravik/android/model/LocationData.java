package com.valravik.android.model;

/**
 * The last known device location. Latitude and longitude stay at -1 until a fix is saved.
 */
public class LocationData {

    private double latitude = -1;
    private double longitude = -1;
    private double altitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * True once a fix has been saved.
     */
    public boolean isValid() {
        return latitude != -1 || longitude != -1;
    }
}
