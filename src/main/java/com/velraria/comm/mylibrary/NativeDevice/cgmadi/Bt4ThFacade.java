/*
 * Declares the meter operations a caller can start, each given an Android Context. Only connectTh
 * and isConnected return an answer directly, as a boolean.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi;

import android.content.Context;

/**
 * Every other operation returns nothing and takes a requestCode, so its outcome must reach the
 * caller by some other route, and the code lets the caller match it. getAllDataFromIndex adds a
 * start index; getNumberDataFromIndex adds a start and a count.
 */
public interface Bt4ThFacade {

    /**
     * 连接血糖仪
     *
     * @param context
     * @param MAC
     * @param <T>
     * @return
     */
    <T extends Context> boolean connectTh(T context, String MAC);

    /**
     * 判断血糖仪是否已连接
     *
     * @param context
     * @param <T>
     * @return
     */
    <T extends Context> boolean isConnected(T context);

    <T extends Context> void getMonitorStatus(T context, int requestCode);

    <T extends Context> void startMonitor(T context, int requestCode);

    <T extends Context> void stopMonitor(T context, int requestCode);

    <T extends Context> void getAllDataCount(T context, int requestCode);

    <T extends Context> void doAuthorization(T context, int requestCode);

    <T extends Context> void getAllData(T context, int requestCode);

    <T extends Context> void getAllDataFromIndex(T context, int requestCode, int index);

    <T extends Context> void getNumberDataFromIndex(T context, int requestCode, int start, int num);

    <T extends Context> void getName(T context, int requestCode);

    <T extends Context> void getMaxNumber(T context, int requestCode);

    <T extends Context> void disConnection(T context, int requestCode);

    <T extends Context> void getSn(T context, int requestCode);

    <T extends Context> void getVersion(T context, int requestCode);

    <T extends Context> void getRecord(T context, int requestCode);
}
