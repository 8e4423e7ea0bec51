package com.baidu.speech;

/**
 * Stand-in for the closed Baidu speech SDK's event callback (not on Maven Central): the engine reports each event
 * by name, with its parameters as JSON text.
 */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
