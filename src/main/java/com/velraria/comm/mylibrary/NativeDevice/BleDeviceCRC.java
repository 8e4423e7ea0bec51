/*
 * Computes a reflected CRC-16 bit by bit over a slice of a buffer, starting from a caller-given
 * initial value.
 */
package com.velraria.comm.mylibrary.NativeDevice;

/**
 * CRC-16 of the meters' frames: reflected polynomial 0xA001 (as the cholesterol driver's own routine),
 * the callers compare it with the frame's little-endian CRC word.
 */
public class BleDeviceCRC {

    public static int calcCrc16(byte[] buf, int off, int len, int init) {
        int crc = init & 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // Each bit shifts right and XORs in 0xA001 when the bit shifted out was 1. Since
                // init is masked first, the result always stays within 0..0xFFFF.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
