package android.hardware;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor handset's SerialManager ("serial" system service): Android's class plus the
 * vendor members the strip meter uses. The framework builds it (SystemServiceRegistry calls the
 * constructor), so that constructor stays. Standing in for the port's other end, a test feeds the
 * frames the meter's MCU would send (receive) and reads what the app sent (sent).
 */
public class SerialManager {
    private final List<SerialDataListener> mListeners = new ArrayList<>();
    /** Each frame the app sent, in order. */
    public final List<byte[]> sent = new ArrayList<>();

    public SerialManager(Context context, ISerialManager service) {
    }

    public synchronized void registerDataListener(SerialDataListener listener) {
        mListeners.add(listener);
    }

    public synchronized void unregisterDataListener(SerialDataListener listener) {
        mListeners.remove(listener);
    }

    /** Sends the first length bytes of the buffer. */
    public synchronized void send(ByteBuffer buffer, int length) throws IOException {
        byte[] frame = new byte[length];
        for (int i = 0; i < length; i++) {
            frame[i] = buffer.get(i);
        }
        sent.add(frame);
    }

    /** The port receives a frame: every registered listener gets it. */
    public void receive(byte[] frame) {
        List<SerialDataListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (SerialDataListener listener : listeners) {
            listener.onDataReceived(frame, frame.length);
        }
    }
}
