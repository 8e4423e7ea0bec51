/*
 * Holds one glucose reading, with the sync flags it inherits from Tag. It stores a timestamp, raw
 * bytes, an index, computed and reference values, electric readings and marker data, all through
 * plain accessors. Identity is the pair of time and sign: equals and hashCode ignore every other
 * field, so two records with the same time and sign count as duplicates in sets and maps.
 */
package com.velraria.comm.mylibrary.NativeDevice.MQ;

import com.velraria.comm.mylibrary.NativeDevice.ByteUtil;

public class BloodGlucose extends Tag{
    private long time;
    /**
     * Starts as an empty array rather than null. The getter and setter pass the array reference
     * itself, so callers share it with this record.
     */
    private byte[] BGBytes = {};
    private int index ;
    private float power;
    private float BGValue;
    private String sign;
    private  float BGElectric;
    private int originalElectric;
    private boolean isFull =false;
    private boolean isReference = false;
    private int marker;
    private long markerTime;
    private long referenceTime;
    private float realBGValue;

    public boolean isReference() {
        return isReference;
    }

    /**
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public BloodGlucose setReference(boolean reference) {
        isReference = reference;
        return this;
    }

    /**
     * Sets sign to an empty string, so a fresh record has a non-null sign for equals and hashCode.
     * Time, index and power keep their Java default of 0.
     */
    public BloodGlucose(){
        BGValue = 0;
        BGElectric =0;
        this.sign = "";
        marker =0;
        markerTime =0;
        originalElectric = 0;
        realBGValue =0;
        referenceTime = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // BloodGlucose.
        if (obj == null || getClass() != obj.getClass()) return false;

        BloodGlucose that = (BloodGlucose) obj;

        if (time != that.time) return false;
        // Null-safe on sign: two null signs match, but null against non-null does not.
        return sign != null ? sign.equals(that.sign) : that.sign == null;

    }

    public byte[] getBGBytes() {
        return BGBytes;
    }

    public float getBGElectric() {
        return BGElectric;
    }

    public float getBGValue() {
        return BGValue;
    }

    public int getIndex() {
        return index;
    }

    public int getMarker() {
        return marker;
    }

    public long getMarkerTime() {
        return markerTime;
    }

    public int getOriginalElectric() {
        return originalElectric;
    }

    public float getPower() {
        return power;
    }

    public float getRealBGValue() {
        return realBGValue;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public String getSign() {
        return sign;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XORing its high and low halves: time 0x100000002
        // gives 2 ^ 1 = 3, and an empty sign then yields 31 * 3 + 0 = 93.
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + (sign != null ? sign.hashCode() : 0);
        return result;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setBGBytes(byte[] BGBytes) {
        this.BGBytes = BGBytes;
    }

    public void setBGElectric(float BGElectric) {
        this.BGElectric = BGElectric;
    }

    public void setBGValue(float BGValue) {
        this.BGValue = BGValue;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMarker(int marker) {
        this.marker = marker;
    }

    public void setMarkerTime(long markerTime) {
        this.markerTime = markerTime;
    }

    public void setOriginalElectric(int originalElectric) {
        this.originalElectric = originalElectric;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public void setRealBGValue(float realBGValue) {
        this.realBGValue = realBGValue;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(long time) {
        this.time = time;
    }
    @Override
    public String toString() {
        // markerTime, realBGValue, isReference and the inherited Tag flags are not printed.
        return "BloodGlucose{" +
                "time=" + time +
                ", BGBytes=" + ByteUtil.byteArrToHexString(BGBytes) +
                ", index=" + index +
                ", BGValue=" + BGValue +
                ", power=" + power +
                ", sign='" + sign + '\'' +
                ", BGElectric=" + BGElectric +
                ", originalElectric=" + originalElectric +
                ", isFull=" + isFull +
                ", referenceTime=" + referenceTime +
                ", marker=" + marker +
                '}';
    }
}
