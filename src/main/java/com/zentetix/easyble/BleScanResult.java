package com.zentetix.easyble;

/**
 * A device found by a scan, as BleDeviceListener.onScanUpdate receives it.
 */
public class BleScanResult {
}
