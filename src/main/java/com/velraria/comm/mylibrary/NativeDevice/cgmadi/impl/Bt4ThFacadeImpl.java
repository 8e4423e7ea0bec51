/*
 * Turns facade calls into RequestBean objects and sends each one over the IBtConnection obtained
 * at construction. Most methods stamp the caller's request value on the matching static bean in
 * Command, then send it. Because those beans are shared static objects, the value set by the most
 * recent call is the one sent. The two indexed reads build a new bean per call, with a payload
 * encoded by DataFormatUtil. Connection setup and status are passed directly to the same
 * connection object.
 */
package com.velraria.comm.mylibrary.NativeDevice.cgmadi.impl;

import android.content.Context;

import com.velraria.comm.mylibrary.NativeDevice.cgmadi.Bt4ThFacade;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.IBtConnection;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.ITh4Connect;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.bean.RequestBean;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.Command;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.constants.RequestCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OBJCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.enums.OPCode;
import com.velraria.comm.mylibrary.NativeDevice.cgmadi.util.DataFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class Bt4ThFacadeImpl implements Bt4ThFacade {

    protected ITh4Connect mITh4Connect;
    /**
     * Every request and connection call in this class goes through this object, which is fetched
     * when the facade is constructed.
     */
    protected IBtConnection btConnection = IBtConnectionImpl.getInstance();

    @Override
    public <T extends Context> void startMonitor(T content, int requestCode) {
        // setRequest must run before sendRequest so the shared bean carries this caller's request
        // value when it is sent.
        Command.MONITOR_START.setRequest(requestCode);
        btConnection.sendRequest(Command.MONITOR_START);
    }

    @Override
    public <T extends Context> void stopMonitor(T content, int requestCode) {
        Command.MONITOR_STOP.setRequest(requestCode);
        btConnection.sendRequest(Command.MONITOR_STOP);
    }

    @Override
    public <T extends Context> void getNumberDataFromIndex(final T content, int requestCode, int index, int number) {

        // Both values are encoded with the same helper. The payload puts the number bytes first
        // and the index bytes second, the reverse of the parameter order.
        byte[] number_byte = DataFormatUtil.int2WordBytesAndLow(number);
        byte[] index_byte = DataFormatUtil.int2WordBytesAndLow(index);
        List<Byte> dataList = new ArrayList<>();
        // A null encoding adds nothing, so the payload shrinks. For example, if both encode to 2
        // bytes the payload is 4 bytes; if one is null it is 2 bytes.
        if (number_byte != null) {
            for (byte b : number_byte) {
                dataList.add(b);
            }
        }
        if (index_byte != null) {
            for (byte b : index_byte) {
                dataList.add(b);
            }
        }
        // The List<Byte> is unboxed into the byte[] that RequestBean takes.
        byte[] data = new byte[dataList.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataList.get(i);
        }
        // A new bean per call carries both the NDFI command code and the caller's requestCode, so
        // no shared state is changed.
        RequestBean NDFI = new RequestBean(OPCode.GET, OBJCode.NDFI, data, RequestCode.NDFI,requestCode);
        btConnection.sendRequest(NDFI);
    }

    @Override
    public <T extends Context> void getAllDataFromIndex(final T content, int requestCode, int index) {
        // The payload is the encoded index alone; there is no count field as in
        // getNumberDataFromIndex.
        byte[] data = DataFormatUtil.int2WordBytesAndLow(index);
        RequestBean ADFI = new RequestBean(OPCode.GET, OBJCode.ADFI, data, RequestCode.ADFI,requestCode);
        btConnection.sendRequest(ADFI);
    }

    @Override
    public <T extends Context> void getAllDataCount(final T content, int requestCode) {
        Command.AC.setRequest(requestCode);
        btConnection.sendRequest(Command.AC);

    }

    @Override
    public <T extends Context> void getAllData(final T content, int requestCode) {
        Command.AD.setRequest(requestCode);
        btConnection.sendRequest(Command.AD);

    }

    @Override
    public <T extends Context> void getName(final T content, int requestCode) {
        Command.GET_NAME.setRequest(requestCode);
        btConnection.sendRequest(Command.GET_NAME);

    }

    @Override
    public <T extends Context> void getMaxNumber(final T content, int requestCode) {

        Command.GET_MAXNUM.setRequest(requestCode);
        btConnection.sendRequest(Command.GET_MAXNUM);

    }

    @Override
    public <T extends Context> void disConnection(T content, int requestCode) {

        Command.CON_DIS.setRequest(requestCode);
        btConnection.sendRequest(Command.CON_DIS);

    }

    @Override
    public <T extends Context> void getSn(final T content, int requestCode) {
        Command.GET_SN.setRequest(requestCode);
        btConnection.sendRequest(Command.GET_SN);
    }

    @Override
    public <T extends Context> void getVersion(final T content, int requestCode) {
        Command.GET_VERSION.setRequest(requestCode);
        btConnection.sendRequest(Command.GET_VERSION);
    }

    @Override
    public <T extends Context> void doAuthorization(final T content, int requestCode) {
        Command.AUTHO.setRequest(requestCode);
        btConnection.sendRequest(Command.AUTHO);
    }

    @Override
    public <T extends Context> void getRecord(final T content, int requestCode) {
        Command.GET_RECORD.setRequest(requestCode);
        btConnection.sendRequest(Command.GET_RECORD);

    }

    @Override
    public <T extends Context> boolean connectTh(final T context, String mac) {
        // Starts a connection to the given MAC address through the shared connection object.
        btConnection.createConnect(mac);
        return false;
    }

    @Override
    public <T extends Context> boolean isConnected(final T content) {
        // Connection state is reported from the connection object's isRequest().
        return btConnection.isRequest();
    }

    @Override
    public <T extends Context> void getMonitorStatus(T content, int requestCode) {

        // Same order as the other fixed commands: set the request value on the shared status bean,
        // then send it.
        Command.MONITOR_STATUS.setRequest(requestCode);
        btConnection.sendRequest(Command.MONITOR_STATUS);

    }

}
