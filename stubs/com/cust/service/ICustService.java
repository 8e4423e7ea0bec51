package com.cust.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor handset's "CustService" (temperature calibration of the built-in strip
 * meter). As with AIDL, asInterface finds the service's interface on the binder that ServiceManager
 * hands out under "CustService"; a handset (or a test) registers the implementation there.
 */
public interface ICustService extends IInterface {
    double getCalibTemp(float temp) throws RemoteException;

    abstract class Stub {
        public static ICustService asInterface(IBinder binder) {
            return binder == null ? null : (ICustService) binder.queryLocalInterface(ICustService.class.getCanonicalName());
        }
    }
}
