package com.dornelix.sdk.app.utils;

import com.dornelix.sdk.app.R;

/**
 * Images of things the server names by type.
 */
public class ImageUtils {

    /**
     * @param serviceType "car_wash", "vending", or null for all services
     * @return drawable id of the service's icon; unknown types get the icon of all services.
     */
    public static int getImageResourceIdForService(String serviceType) {
        if ("car_wash".equals(serviceType)) {
            return R.drawable.hk_ic_service_car_wash;
        } else if ("vending".equals(serviceType)) {
            return R.drawable.hk_ic_service_vending;
        }
        return R.drawable.hk_ic_service_all;
    }
}
