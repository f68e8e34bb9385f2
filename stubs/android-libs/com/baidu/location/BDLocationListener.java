/* Stand-in for the Baidu location SDK (com.baidu.location), a device location service: it hands on the last known location of Android's LocationManager. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
