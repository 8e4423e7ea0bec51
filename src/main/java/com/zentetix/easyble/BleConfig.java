/*
 * Carries two immutable scan flags, built through the nested builder, whose chained setters leave
 * each flag false unless set.
 */
package com.zentetix.easyble;

/**
 * Settings of BleCenterManager, made with BleConfigBuilder.
 */
public class BleConfig {

    private final boolean mStopScanAfterConnected;
    private final boolean mStartScanAfterDisconnected;

    /**
     * Private, so a BleConfig can only come from BleConfigBuilder.
     */
    private BleConfig(boolean stopScanAfterConnected, boolean startScanAfterDisconnected) {
        mStopScanAfterConnected = stopScanAfterConnected;
        mStartScanAfterDisconnected = startScanAfterDisconnected;
    }

    public static class BleConfigBuilder {
        private boolean mStopScanAfterConnected;
        private boolean mStartScanAfterDisconnected;

        public BleConfigBuilder setStopScanAfterConnected(boolean stopScanAfterConnected) {
            mStopScanAfterConnected = stopScanAfterConnected;
            return this;
        }

        public BleConfigBuilder setStartScanAfterDisconnected(boolean startScanAfterDisconnected) {
            mStartScanAfterDisconnected = startScanAfterDisconnected;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so the builder can be
         * changed and used again.
         */
        public BleConfig createBleConfig() {
            return new BleConfig(mStopScanAfterConnected, mStartScanAfterDisconnected);
        }
    }
}
