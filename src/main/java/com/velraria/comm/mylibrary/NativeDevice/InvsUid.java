/*
 * Holds the UUID used to open the serial-port link to the classic Bluetooth reader.
 */
package com.velraria.comm.mylibrary.NativeDevice;

import java.util.UUID;

/**
 * Service record of the classic readers: the Serial Port Profile (SPP) UUID.
 */
public class InvsUid {
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
