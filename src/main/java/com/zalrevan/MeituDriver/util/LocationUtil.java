/*
 * Creates a Baidu LocationClient on the application context, configured by Tool.getOption(), with
 * a listener that stops the client once a non-null location arrives.
 */
package com.zalrevan.MeituDriver.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;

public class LocationUtil {

    private LocationClient locationClient;

    public LocationUtil() {
        locationClient = new LocationClient(MeituDriverApplication.getInstance());
        locationClient.setLocOption(Tool.getOption());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    locationClient.stop();
                }
            }
        });
    }
}
