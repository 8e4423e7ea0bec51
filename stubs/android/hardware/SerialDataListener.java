package android.hardware;

/**
 * Stand-in for the vendor handset's serial-port listener (a vendor ROM API, not in Android):
 * called with each frame the port receives.
 */
public interface SerialDataListener {
    void onDataReceived(byte[] buffer, int size);
}
