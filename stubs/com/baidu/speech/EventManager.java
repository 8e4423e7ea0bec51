package com.baidu.speech;

/**
 * Stand-in for the closed Baidu speech SDK's engine handle (not on Maven Central): commands go in by name with
 * JSON parameters, events come out to the registered listeners.
 */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
