/*
 * The recognition states StatusRecogListener moves between; the shown code only compares them.
 */
package com.baidu.ars.recognization;

/**
 * The states of a recognition.
 */
public interface IStatus {
    int STATUS_NONE = 2;
    int STATUS_READY = 3;
    int STATUS_SPEAKING = 4;
    int STATUS_FINISHED = 5;
}
