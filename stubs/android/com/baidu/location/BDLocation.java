package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device service that can't be had here): one location
 * fix as LocationClient delivers it.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String city;

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
