/*
 * Value holder for a reference reading. The constructor used decides whether a time or a sample
 * index is set.
 */
package com.velraria.comm.DGMS.algorithm;

import java.util.Date;

/**
 * A reference (finger-stick) glucose value, tied to a time or to a sample index.
 */
public class Reference {
    /**
     * Boxed so that getValue returns a Double, but never null, since both constructors take a
     * primitive.
     */
    private final Double value;
    private Date time;
    /**
     * Stays 0 when the object is built with a time, and time stays null when it is built with an
     * index, so callers must know which constructor was used.
     */
    private int index;

    public Reference(double value, Date time) {
        this.value = value;
        this.time = time;
    }

    public Reference(double value, int index) {
        this.value = value;
        this.index = index;
    }

    public Double getValue() {
        return value;
    }

    public Date getTime() {
        return time;
    }

    public int getIndex() {
        return index;
    }
}
