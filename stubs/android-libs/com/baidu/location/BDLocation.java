/* Stand-in for the Baidu location SDK (com.baidu.location), a device location service: it hands on the last known location of Android's LocationManager. */
package com.baidu.location;

public class BDLocation {
    /** Location types: a satellite fix, or one from the network. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double longitude;
    private final double latitude;
    private final int locType;
    private final String addrStr;

    BDLocation(double longitude, double latitude, int locType, String addrStr) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.locType = locType;
        this.addrStr = addrStr;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
