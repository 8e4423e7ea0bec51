/*
 * Defines the contract each device driver fills in: the names BleCenterManager matches to choose
 * it, the characteristic UUIDs to subscribe to, and how packets are processed and parsed. connect
 * and disconnect are package-private, so only easyble classes drive the connection, through
 * BleCenterManager.
 */
package com.zentetix.easyble;

import com.zentetix.easyble.exception.EasyBleException;

import java.util.UUID;

/**
 * The driver of one kind of device: the names it serves, the characteristics it listens to, and
 * what it makes of their bytes for BleCenterManager's listeners. A Factory builds one for each
 * connection.
 *
 * @param <T> the kind of record the device measures
 */
public abstract class DeviceAdapter<T> {

    /**
     * Set at construction; subclasses reach the listener list through it.
     */
    protected final BleCenterManager mBleCenterManager;
    /**
     * The device this adapter serves; BleCenterManager sets it when it binds the adapter.
     */
    protected BleDevice mBleDevice;

    public DeviceAdapter(BleCenterManager bleCenterManager) {
        mBleCenterManager = bleCenterManager;
    }

    /**
     * Regular expressions matching the device names this adapter serves, or null.
     */
    public abstract String[] supportedNameRegExps();

    /**
     * The exact device names this adapter serves, or null.
     */
    public abstract String[] supportedNames();

    /**
     * Must not be null, since enableNotification reads its length. An empty array means no
     * notifications.
     */
    public abstract UUID[] notificationUUIDs();

    /**
     * Same rule as notificationUUIDs, for the indication chain.
     */
    public abstract UUID[] indicatorUUIDs();

    public abstract void executeCmd(int cmd) throws EasyBleException;

    /**
     * Turns a packet into data for the listeners, or null when it carries none.
     */
    public abstract Object parseData(UUID uuid, byte[] data);

    /**
     * Sees every packet from the notifications and indications.
     */
    public abstract void processData(UUID uuid, byte[] data);

    public abstract void writeCharacteristic(UUID uuid, byte[] data);

    /**
     * Connects to mBleDevice and starts its notifications and indications.
     */
    abstract void connect();

    abstract void disconnect();

    public static abstract class Factory {

        protected BleCenterManager mBleCenterManager;

        public Factory(BleCenterManager bleCenterManager) {
            mBleCenterManager = bleCenterManager;
        }

        /**
         * Should return a new adapter on each call, because BleCenterManager binds the returned
         * instance to a device and keeps it as the connected adapter.
         */
        public abstract DeviceAdapter buildDeviceAdapter();
    }
}
