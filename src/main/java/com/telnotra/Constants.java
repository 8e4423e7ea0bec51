/*
 * Fixed numeric identifiers and two string settings held as static final fields; SDKAPPID and
 * ACCOUNTTYPE are each repeated under an underscored spelling with the same value.
 */
package com.telnotra;

public class Constants {
    public final static int SDKAPPID = 1400098130;
    public final static int ACCOUNTTYPE = 28332;
    public final static int SDK_APPID = 1400098130;
    public final static int ACCOUNT_TYPE = 28332;
    public final static long hwBussId = 4228;
    public final static long mBussId = 4227;
    public final static String xiaomi_APPId = "YOUR_XIAOMI_APP_ID";
    public final static String xiaomi_APPKey = "YOUR_XIAOMI_APP_KEY";
}
