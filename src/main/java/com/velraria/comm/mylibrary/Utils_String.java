/*
 * Holds one static helper that rewrites a MAC address string into one canonical spelling.
 */
package com.velraria.comm.mylibrary;

import java.util.Locale;

/**
 * String helpers of the device library.
 */
public class Utils_String {

    /**
     * Upper-case, colon-separated form ("AA:BB:CC:DD:EE:FF"); the same instance is handed back when
     * the address is already in that form, and anything that is not 12 hex digits is left as it is.
     */
    public static String normalizeMacAddress(String macAddress) {
        // Dropping both kinds of separator and upper-casing first means "aa-bb-cc-dd-ee-ff",
        // "AABBCCDDEEFF" and the colon form all reduce to the hex "AABBCCDDEEFF". A null address
        // throws NullPointerException here.
        String hex = macAddress.replace(":", "").replace("-", "").toUpperCase(Locale.US);
        if (!hex.matches("[0-9A-F]{12}")) {
            return macAddress;
        }
        StringBuilder normalized = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            // Pairs start at 0, 2, … 10, and every pair except the first gets a colon in front.
            normalized.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return normalized.toString().equals(macAddress) ? macAddress : normalized.toString();
    }
}
