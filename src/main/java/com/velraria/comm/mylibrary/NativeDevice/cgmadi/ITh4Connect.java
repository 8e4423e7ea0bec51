/*
 * Opens a connection by MAC address, sends RequestBean commands over it and closes it.
 * createConnect also takes a first request and reports through ConnectCallBack.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;

public interface ITh4Connect {
    /**
     * @param macAddress  mac地址
     * @param bt4ThConnect bean中包含了需要进行哪些请求操作
     */
    boolean createConnect(String macAddress, ConnectCallBack callBack, RequestBean bt4ThConnect);

    boolean closeConnect();

    boolean sendRequest(RequestBean request);

}
