/*
 * Holds the numeric search-type codes and the device-name markers that the library's device
 * modules share. The strings are matched against Bluetooth device names; RNMQModule, for one,
 * tests getDeviceName().startsWith(DEVICE_TYPE_MQ_DY_GLUCOSE). Every field is public static but
 * not final, so any code in the process can reassign a value, and all readers then see the change.
 */
package com.velraria.comm.mylibrary;

public class ENDeviceConst {

    /**
     * Search-type codes are distinct integers from 1 to 13, and ALL is 1.
     */
    public static int    SEARCH_TYPE_ALL            = 1;
    public static int    SEARCH_TYPE_BLOOD_PRESSURE = 2;
    public static int    SEARCH_TYPE_BLOOD_GLUCOSE  = 3;
    public static int    SEARCH_TYPE_CHOLESTEROL    = 4;
    public static int    SEARCH_TYPE_CARD_READER    = 5;
    public static int    SEARCH_TYPE_BIO_HERMES     = 6;
    public static int    SEARCH_TYPE_DYNAMIC_GLUCOSE = 7;
    public static int    SEARCH_TYPE_ALL_GLUCOSE     = 8;
    public static int    SEARCH_TYPE_ACID            = 9;
    public static int   SEARCH_TYPE_DY_BP            = 10;
    public static int   SEARCH_TYPE_YASEE_BP            = 11;
    public static int   SEARCH_TYPE_ACCU_CHEK            = 12;
    
    public static int   SEARCH_TYPE_MQ_DY_GLUCOSE            = 13;

    /**
     * These values are compared with the names that devices report, not with MAC addresses.
     */
    public static String DEVICE_TYPE_RBP      = "RBP";

    public static String DEVICE_TYPE_CLINK_BP      = "ClinkBlood";
    public static String DEVICE_TYPE_AIKE_GLUCOSE     = "BLE-ENUO";
    public static String DEVICE_TYPE_HMD_GLUCOSE      = "Glucose";
    public static String DEVICE_TYPE_IGATE            = "iGate";
    public static String DEVICE_TYPE_CARD_TYPE        = "INVS300";
    public static String DEVICE_TYPE_BIO_HERMES       = "HbA1c";
    public static String DEVICE_TYPE_DYNAMIC_GLUCOSE  = "TH-";
    public static String DEVICE_TYPE_G_GLUCOSE        = "ENUO-G3400";
    public static String DEVICE_TYPE_DG_TYPE_2        = "TC-";
    public static String DEVICE_TYPE_BENE_CHECKER     = "BeneCheck";
    public static String DEVICE_TYPE_BIOLAND_GLUCOSE  = "Bioland-BGM";
    public static String DEVICE_TYPE_DY_BP        = "Enuo-YN";

    public static String DEVICE_TYPE_YASEE_BP     = "BP826";

    public static String DEVICE_TYPE_ACCU_CHEK     = "Accu-Chek";

    public static String DEVICE_TYPE_MQ_DY_GLUCOSE     = "O0";

}
