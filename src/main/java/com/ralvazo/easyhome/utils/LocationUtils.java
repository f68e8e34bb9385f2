/*
 * Wraps the Baidu location SDK. It builds a configured LocationClient, converts BDLocation results
 * into Position objects, and measures distances between coordinates with Android's Location.
 * Position carries coordinates as strings, while distanceBetween takes doubles in
 * longitude-then-latitude order.
 */
package com.ralvazo.easyhome.utils;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;

public final class LocationUtils {
    /**
     * 获取一个 默认配置参数的LocationClient
     */
    public static LocationClient getDefaultLocationClient(Context context, BDLocationListener listener) {
        // This method only configures the client and registers the listener and never starts it,
        // so the caller decides when location requests begin.
        LocationClient locationClient = new LocationClient(context);
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        mOption.setScanSpan(5000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        locationClient.setLocOption(mOption);
        locationClient.registerLocationListener(listener);
        return locationClient;
    }


    /**
     * Null input returns null. Otherwise the address, the SDK location type code and both
     * coordinates are copied, with the coordinates converted to strings.
     */
    public static Position parseLocationResult(BDLocation bdLocation) {
        if (bdLocation == null)
            return null;
        Position position = new Position();
        position.setAddress(bdLocation.getAddrStr());
        position.setLocCode(bdLocation.getLocType());
        position.setLongitude(String.valueOf(bdLocation.getLongitude()));
        position.setLatitude(String.valueOf(bdLocation.getLatitude()));
        return position;
    }

    public static String distanceBetween(double lngFrom, double latFrom, double lngTo, double latTo) {
        float[] results = new float[2];
        // Android expects latitude before longitude, so the arguments are reordered here, and
        // results[0] receives the distance in meters.
        Location.distanceBetween(latFrom, lngFrom, latTo, lngTo, results);
        DecimalFormat format = new DecimalFormat("0.00");
        // Meters are converted to kilometers with two decimals, so 1234.5 m becomes "1.23".
        return format.format(results[0] * 1f / 1000);
    }

    /**
     * @param cityName 城市名称
     * @return 去除其中 市 字符的字符串
     */
    private static String fixCity(String cityName) {
        // replace removes every occurrence of the character, not only a trailing one, and null
        // passes through unchanged.
        return cityName != null ? cityName.replace("市", "") : null;
    }

    /**
     * @param distinctName 区县名称
     * @return 去除其中 区 字符的字符串
     */

    private static String fixDistrict(String distinctName) {
        return distinctName != null ? distinctName.replace("区", "") : null;
    }
}
