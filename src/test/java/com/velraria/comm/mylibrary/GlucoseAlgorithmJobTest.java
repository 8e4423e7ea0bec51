/*
 * Builds series maps with series, passes them to caculateBloodGlucose and caculateDyRoc, and reads
 * how each promise settled through ReactHost.Result. glucose requires a resolve and converts the
 * resolved array into doubles for string comparison. roc returns the raw resolved value, which the
 * tests compare with integer trend levels, 0 meaning no trend. The hand-worked numbers in the test
 * comments trace the calibration and smoothing the class comment outlines.
 */
package com.velraria.comm.mylibrary;

import static org.junit.Assert.assertEquals;

import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * CGM glucose from sensor currents: caculateBloodGlucose and caculateDyRoc of the RNMethodModule the
 * app's package creates. The reference goes with the first sample; samples 0-3 give the reference
 * (sample 3 calibrates k), later ones (I3 - baseline) / k, I3 smoothed 0.3 / 0.7.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseAlgorithmJobTest {
    private RNMethodModule module;

    @Before
    public void setUp() throws Exception {
        module = ReactHost.start().module(RNMethodModule.class);
    }

    /**
     * The map carries the sample index, the reference glucose and the currents in order as
     * doubles.
     */
    private static JavaOnlyMap series(int index, double refValue, double... currents) {
        JavaOnlyArray values = new JavaOnlyArray();
        for (double current : currents) {
            values.pushDouble(current);
        }
        return JavaOnlyMap.of("index", index, "refValue", refValue, "values", values);
    }

    private double[] glucose(JavaOnlyMap series) {
        ReactHost.Result result = new ReactHost.Result();
        module.caculateBloodGlucose(series, result.promise);
        // settled[0] names how the promise ended; anything but resolve fails the test before the
        // value is cast.
        assertEquals("resolve", result.settled[0]);
        ReadableArray values = (ReadableArray) result.settled[1];
        double[] glucose = new double[values.size()];
        for (int i = 0; i < glucose.length; i++) {
            glucose[i] = values.getDouble(i);
        }
        return glucose;
    }

    private Object roc(JavaOnlyMap series) {
        ReactHost.Result result = new ReactHost.Result();
        module.caculateDyRoc(series, result.promise);
        assertEquals("resolve", result.settled[0]);
        return result.settled[1];
    }

    @Test
    public void risingSeriesGivesGlucoseAndRisingTrend() {
        // k = (100 - 40) / 5.0 = 12; then I3 103 -> 63 / 12 = 5.25 -> 5.3, I3 108.1 -> 5.675 -> 5.7.
        JavaOnlyMap rising = series(1000, 5.0, 100, 100, 100, 100, 100, 110, 120);
        assertEquals("[5.0, 5.0, 5.0, 5.0, 5.0, 5.3, 5.7]", Arrays.toString(glucose(rising)));
        // The same rise gives trend level 1, against 4 for the falling series and 3 for the flat
        // one below.
        assertEquals(1, roc(rising));
    }

    @Test
    public void calibrationBandsOutOfRangeCurrentsAndTrendLevels() {
        // k on baseline 40 is 3.33 (< 10): baseline 20, k = 74.67 / 6 = 12.44.
        assertEquals("[6.0, 6.0, 6.0, 6.0, 6.6, 7.3, 8.0]",
                Arrays.toString(glucose(series(0, 6.0, 80, 90, 100, 110, 120, 130, 140))));
        // Falling: 4.9, 4.7 -> r = -0.0633, level 4; flat: level 3.
        assertEquals("[5.0, 5.0, 5.0, 5.0, 5.0, 4.9, 4.7]",
                Arrays.toString(glucose(series(0, 5.0, 100, 100, 100, 100, 100, 95, 90))));
        assertEquals(4, roc(series(0, 5.0, 100, 100, 100, 100, 100, 95, 90)));
        assertEquals(3, roc(series(0, 5.0, 100, 100, 100, 100, 100, 100)));
        // A current of 30 or less (or 600 and more) reads 0.0, and a 0.0 among the last three gives no trend.
        assertEquals(0.0, glucose(series(0, 5.0, 100, 100, 100, 100, 100, 100, 30))[6], 0);
        assertEquals(0, roc(series(0, 5.0, 100, 100, 100, 100, 100, 100, 30)));
        // A series with no currents resolves with an empty array rather than rejecting.
        assertEquals(0, glucose(series(0, 5.0)).length);
    }
}
