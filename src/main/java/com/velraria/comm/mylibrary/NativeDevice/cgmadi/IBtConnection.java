package com.velraria.comm.mylibrary.NativeDevice.cgmadi;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;

/**
 * 单个已经连接的蓝牙状态
 */
public interface IBtConnection {

    // 创建连接
    boolean createConnect(String macAddress);

    // 正在请求
    boolean isRequest();

    // 发送请求
    boolean sendRequest(RequestBean request);

}
