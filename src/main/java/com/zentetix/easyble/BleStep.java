package com.zentetix.easyble;

/**
 * One read or write interaction with a device, as BleDeviceListener.onInteractUpdate and
 * onInteractError receive it.
 */
public class BleStep {
}
