/*
 * Fixed set of baseline options, each carrying its integer value; getValue returns that value, so
 * I4_40 gives 40.
 */
package com.velraria.comm.DGMS.algorithm;

/**
 * The baseline currents the calibration chooses from (I4 = I3 - baseline).
 */
public enum I4Algorithm {
    I4_0(0),
    I4_20(20),
    I4_40(40),
    I4_60(60),
    I4_80(80);

    private final int value;

    I4Algorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
