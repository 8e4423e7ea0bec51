package com.Android1;

/**
 * Stand-in for the MQ monitor vendor's closed glucose algorithm. It works on RNMQModule's array
 * {index, electric, elecAdjust (out), lastElecAdjust, reference, referenceGlucose, b, glucose (out)}
 * and returns a new array in the same layout. This plain version smooths the current (0.3 of the
 * last adjusted value, 0.7 of the new one), takes the first adjusted current as the reference
 * current when none is given yet, and scales the glucose linearly between b and the reference:
 * glucose = (elecAdjust - b) * referenceGlucose / (reference - b), never below 0.
 */
public class GlucoseCalculationArray {

    public static int[] GlucoseCalculation(int[] input) {
        int[] output = input.clone();
        int electric = input[1];
        int lastElecAdjust = input[3];
        int elecAdjust = lastElecAdjust == 0 ? electric : (3 * lastElecAdjust + 7 * electric) / 10;
        int reference = input[4] == 0 ? elecAdjust : input[4];
        int b = input[6];
        output[2] = elecAdjust;
        output[4] = reference;
        output[7] = reference == b ? 0 : Math.max(0, (elecAdjust - b) * input[5] / (reference - b));
        return output;
    }
}
