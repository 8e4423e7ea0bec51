/*
 * Supplies the BLE library with glucose meter adapters; each buildDeviceAdapter call returns a new
 * RocheBGMAdapter that shares this factory's BleCenterManager, and create is a static shortcut for
 * the constructor.
 */
package com.velraria.comm.mylibrary;

import com.zentetix.easyble.BleCenterManager;
import com.zentetix.easyble.DeviceAdapter;

public class RocheBGMFactory  extends DeviceAdapter.Factory {
    private final String TAG = getClass().getSimpleName();

    /**
     * @param bleCenterManager Used for communication with device.
     */
    public RocheBGMFactory(BleCenterManager bleCenterManager) {
        super(bleCenterManager);
    }

    public static RocheBGMFactory create(BleCenterManager bleCenterManager) {
        return new RocheBGMFactory(bleCenterManager);
    }

    @Override
    public DeviceAdapter<BGRecordModel> buildDeviceAdapter() {
        return new RocheBGMAdapter(mBleCenterManager);
    }

}
