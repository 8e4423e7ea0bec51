/*
 * Marks BLE readings as continuous real-time or single-measurement.
 */
package com.zentetix.easyble;

public enum BleDataType {
    /**
     * 实时数据
     */
    BLE_DATA_TPYE_CONTINUOUS,
    /**
     * 单次测量数据
     */
    BLE_DATA_TPYE_SINGLE
}
