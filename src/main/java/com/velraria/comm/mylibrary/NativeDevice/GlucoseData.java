/*
 * Holds one decoded meter reading as plain fields filled and read through setters and getters. The
 * date and time are split into six ints, the glucose value is one int, and two more ints carry the
 * mask and flag values the drivers set.
 */
package com.velraria.comm.mylibrary.NativeDevice;

/**
 * One reading of a spot glucose/ketone meter, as the drivers decode it from a frame.
 */
public class GlucoseData {
    /**
     * Every field defaults to 0 until set, so an unset part of the timestamp reads as 0.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Stored as the integer the driver passes in; this class applies no unit or scale.
     */
    private int glucose;
    private int mask;
    private int flagValue;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getGlucose() {
        return glucose;
    }

    public void setGlucose(int glucose) {
        this.glucose = glucose;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getFlagValue() {
        return flagValue;
    }

    public void setFlagValue(int flagValue) {
        this.flagValue = flagValue;
    }
}
