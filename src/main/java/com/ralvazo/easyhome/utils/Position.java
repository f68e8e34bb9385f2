package com.ralvazo.easyhome.utils;

/**
 * 描述: 保存 位置信息的实体对象
 */

public class Position {
    /**
     * Coordinates are held as strings made from the location doubles; locCode holds the location
     * type code.
     */
    private String longtitue;
    private String latutiue;
    private String address;
    private int locCode;

    public String getLongtitue() {
        return longtitue;
    }

    public void setLongtitue(String longtitue) {
        this.longtitue = longtitue;
    }

    public String getLatutiue() {
        return latutiue;
    }

    public void setLatutiue(String latutiue) {
        this.latutiue = latutiue;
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
