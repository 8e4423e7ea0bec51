/*
 * Supplies the fixed set of device-name strings the library lists as supported, mixing literals
 * with ENDeviceConst values.
 */
package com.velraria.comm.mylibrary;

import java.util.Arrays;
import java.util.List;

public class BleDeviceManagerConfigure {

    /**
     * Device name prefixes supported by the library.
     */
    public static List<String> getSupportDeviceName() {

        // Builds a new list on every call. Arrays.asList makes it fixed-size, so add or remove
        // throws UnsupportedOperationException, while set changes only this call's copy.
        return Arrays.asList(new String[]{
                "BLE-",
                "iGate",
                "ENUO_",
                "Glucose",
                "ClinkBlood",
                "RBP",
                "INVS300",
                "HbA1c",
                ENDeviceConst.DEVICE_TYPE_DYNAMIC_GLUCOSE,
                ENDeviceConst.DEVICE_TYPE_DG_TYPE_2,
                ENDeviceConst.DEVICE_TYPE_G_GLUCOSE,
                "MTC-TC",
                ENDeviceConst.DEVICE_TYPE_BENE_CHECKER,
                ENDeviceConst.DEVICE_TYPE_BIOLAND_GLUCOSE,
                ENDeviceConst.DEVICE_TYPE_DY_BP,
                ENDeviceConst.DEVICE_TYPE_YASEE_BP,
                ENDeviceConst.DEVICE_TYPE_ACCU_CHEK,
                ENDeviceConst.DEVICE_TYPE_MQ_DY_GLUCOSE

        });
    }
}
