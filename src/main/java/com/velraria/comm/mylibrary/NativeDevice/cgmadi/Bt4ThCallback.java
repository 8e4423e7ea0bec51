/*
 * Callbacks for a successful connect, a disconnect with UUIDs, indexed electric readings, and
 * failures or results tagged with a requestCode.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi;

import java.util.UUID;

public interface Bt4ThCallback {
    void bt4ThConnectSucess();

    void bt4ThFailure(int requestCode);

    void disConnectTh(UUID[] uuids);

    void bt4ThElec(Integer index, Double electric, Double value);

    void bt4ThSuccess(int requestCode,Object data);
}
