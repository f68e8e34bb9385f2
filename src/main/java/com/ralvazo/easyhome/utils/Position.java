/*
 * Holds one location fix as filled by LocationUtils.parseLocationResult: longitude and latitude as
 * decimal strings, an address string, and the SDK's integer location type code.
 */
package com.ralvazo.easyhome.utils;

/**
 * 描述: 保存 位置信息的实体对象
 */

public class Position {
    private String longitude;
    private String latitude;
    private String address;
    /**
     * Copied from BDLocation.getLocType, and Position itself does not interpret it.
     */
    private int locCode;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLocCode() {
        return locCode;
    }

    public void setLocCode(int locCode) {
        this.locCode = locCode;
    }
}
