/*
 * Drives a Bluetooth Classic ID-card reader over an RFCOMM socket. connect opens the socket, gets
 * its streams and starts RecvThread, and the callback reports the outcome. sendCmd writes a
 * command frame and then polls mResult, while RecvThread appends incoming bytes to mData (or to
 * mDataExt in pack mode) under mRxLock and sets mResult once a frame checks out. readCardCmd
 * parses a good reply into mInvsIdCard and mWlt, which readCard, readCert and readPhoto reuse.
 * ReadThread loops the find, read and poll commands and broadcasts each result to mBltReceiver,
 * which forwards it to the callback; disconnect, or a read failure in RecvThread, tears everything
 * down.
 */
package com.velraria.comm.mylibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.velraria.comm.mylibrary.NativeDevice.InvsDes3;
import com.velraria.comm.mylibrary.NativeDevice.InvsIdCard;
import com.velraria.comm.mylibrary.NativeDevice.InvsUid;
import com.velraria.comm.mylibrary.NativeDevice.InvsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BTCSFZReaderDevice extends BleDevice
{

	private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	public static final String msg = "invs.blt.readcard";
	private       String                TAG               = "BT_CLASSIC_DEVICE";
	private BluetoothAdapter    mBltAdapter;
	protected String                  mAddr1            = null;
	protected String                  mAddr             = "";
	protected Timer                   mTimer            = null;
	protected TimerTask               mTimerTask        = null;
	public    Context                 mContext          = null;
	/**
	 * Zero while a reply is pending. RecvThread sets it to the status byte mData[9], to 0x41 when
	 * the checksum fails, or to -1 when a read throws. recvCmdResult returns as soon as it is
	 * nonzero.
	 */
	protected int                     mResult           = 0;
	protected int                     mPos              = 0;
	protected int                     mDataLen          = 0;
	/**
	 * Holds the reply frame. The length is at bytes 5 and 6, the status at byte 9 and the payload
	 * from byte 10. mPos is the fill count and mDataLen is the parsed length.
	 */
	protected byte[]                  mData             = new byte[3000];
	public    InvsIdCard              mInvsIdCard       = null;
	private   ReentrantReadWriteLock  mRxLock           = new ReentrantReadWriteLock();
	protected int                     m_iRecvLen        = 0;
	protected int                     mValue            = 0;

	/**
	 * Set by getKey or getKey1 from the command-21 reply. It is passed to InvsUtil.getCmdData for
	 * every later command and used as the DES3 key in readCert.
	 */
	protected byte[] mParam = null;

	/**
	 * Pack-mode state: mDataExt collects one pack, mPosExt is its fill count and mPackNum is the
	 * next pack number to request.
	 */
	protected int mPosExt   = 0;
	protected int mPackNum  = 0;
	protected byte[] mDataExt=new byte[3000];
	/**
	 * Photo bytes cached from the last successful readCardCmd. Each new connect, read or
	 * disconnect clears them.
	 */
	protected byte[]                 mWlt           = null;
	/**
	 * Set to 7 only by sendCmd, so that RecvThread routes bytes through recvPackData.
	 * recvCmdResult sets it back to 0.
	 */
	protected int                    mCmd           = 0;
	/**
	 * Return codes shared by recvPackData and checkData. RecvThread acts only on Suc_RecvOk and
	 * Err_CheckCrc; Err_CheckHead is never returned in this class.
	 */
	protected final static int       Suc_RecvContinue = 0;
	protected final static int       Suc_RecvOk    = 1;
	protected final static int       Err_CheckHead = 2;
	protected final static int       Err_CheckCrc  = 3;

	/**
	 * Written by the connect thread in connSock: 0 while pending, 1 on success, -1 on IOException.
	 */
	private int mConnect=0;
	private BluetoothSocket mSocket=null;
	private OutputStream os=null;
	private InputStream is=null;


	BTCSFZReaderDeviceCallback mClassicDeviceCallback = null;
	private BleDeviceManager mDeviceManager;
	private BleDevice.DeviceConnectState mDeviceState = DeviceConnectState.Discovered;
	private BluetoothSocket              mBluetoothSocket;
	RecvThread mRecvThread = null;
	/**
	 * Lets the inner threads and the receiver pass the outer device to callbacks and to uhOh.
	 */
	BTCSFZReaderDevice mDevice = this;
	private String mMacAddress;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;

	/**
	 * Registers mBltReceiver at construction time, so the receiver is live before any connect.
	 * disconnect unregisters it.
	 */
	public BTCSFZReaderDevice(	BluetoothAdapter bluetoothAdapter, BleDeviceManager deviceManager,	BluetoothDevice bluetoothDevice) {
		this.mDeviceManager = deviceManager;
		this.mMacAddress = bluetoothDevice.getAddress();
		this.mBluetoothAdapter = bluetoothAdapter;
		this.mBluetoothDevice = bluetoothDevice;
		mBluetoothSocket = null;
        regRecv();
	}

	/**
	 * Stops the manager's scan as a side effect of every call, including the one made from
	 * connect(BleDeviceCallback).
	 */
	public BluetoothDevice getBluetoothDevice()
	{
		this.mDeviceManager.stopScan();
		return this.mBluetoothDevice;
	}

	public void tryConnect()
	{
		this.mDeviceManager.stopScan();
		this.connect(this.mBluetoothDevice);
	}

	public String getMacAddress()
	{
		return this.mMacAddress;
	}

	public void setDeviceCallback(BTCSFZReaderDeviceCallback deviceCallback)
	{
		this.mClassicDeviceCallback = deviceCallback;
	}

	private boolean postNeeded()
	{
		return this.mDeviceManager.getUpdateLoop().postNeeded();
	}

	private void post(Runnable runnable)
	{
		this.mDeviceManager.getUpdateLoop().postIfNeeded(runnable);
	}

	private boolean postMainThreadNeeded()
	{
		return this.mDeviceManager.getMainUpdateLoop().postNeeded();
	}

	private void postMainThread(Runnable runnable)
	{
		this.mDeviceManager.getMainUpdateLoop().postIfNeeded(runnable);
	}

	/**
	 * The callback must implement BTCSFZReaderDeviceCallback; any other type throws
	 * ClassCastException here.
	 */
	public void connect(BleDeviceCallback deviceCallback)
	{
		this.mClassicDeviceCallback = (BTCSFZReaderDeviceCallback) deviceCallback;
		connect(this.getBluetoothDevice());
	}

	/**
	 * Blocks the calling thread for up to about 15 seconds inside connSock. Success goes to
	 * onConnect; failure goes to the manager's uhOh, not to the callback.
	 */
	public void connect(final BluetoothDevice btDevice)
	{
		boolean isConnected = btConnect(btDevice);
		if (isConnected) {
			mDeviceState = DeviceConnectState.Connected;
			if (this.mClassicDeviceCallback != null) {
				this.mClassicDeviceCallback.onConnect(this);
			}
		}else {
			mDeviceState = DeviceConnectState.ConnectFailed;
			this.mDeviceManager.uhOh(this, "connect error");
		}
	}

	/** Opens the RFCOMM socket to the reader and starts the receive thread. */
	private boolean btConnect(BluetoothDevice btDevice)
	{
		mWlt = null;
		String szAdd = btDevice.getAddress();
		if(szAdd == null || szAdd == "" || BluetoothAdapter.checkBluetoothAddress(szAdd) == false) {
			return false;
		}

		// Addresses starting with 00:0E:0B are reached through the matching 00:0E:0E address
		if (szAdd.indexOf("00:0E:0B") == 0) {
			mAddr1 = szAdd;
			// For example, "00:0E:0B:12:34:56" keeps ":12:34:56" from index 8 and becomes
			// "00:0E:0E:12:34:56". mAddr1 keeps the original so that readCert can report it as
			// "mac".
			szAdd = "00:0E:0E" + mAddr1.substring(8);
		}else {
			mAddr1 = null;	
		}
		mAddr = szAdd;
		// Works through the default adapter, not the one passed to the constructor.
		if (initialize() == false) {
			return false;
		}

		if (initSock(szAdd) == false) {
			return false;
		}


      if(connSock() == false) {
    	  return false;
      }

      // Started only after connSock has set is and os, because recvData reads from is straight
      // away.
      mRecvThread = new RecvThread();
    	mRecvThread.start();
	    return true;
	}

	/**
	 * Order matters: stop the receive loop, close the streams under the lock, drop the device from
	 * the manager, stop ReadThread, unregister the receiver, then call onDisconnect last.
	 */
	public void disconnect()
	{
		mWlt = null;
		// The receive thread ends on the read that the closed socket fails, without a second disconnect
		if (mRecvThread != null) {
			mRecvThread.over();
		}
		// Holding the write lock keeps this close apart from RecvThread's buffer handling and from
		// its error path, which also closes and nulls these fields.
		mRxLock.writeLock().lock();
		if (mSocket != null) {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				mSocket.close();
			} catch (Exception e) {
			}
			os = null;
			is = null;
			mSocket = null;
		}
		mRxLock.writeLock().unlock();

		
		if (mBluetoothSocket != null)
		{
			mBluetoothSocket = null;

		}
		this.mDeviceState = DeviceConnectState.Disconnect;
		this.mDeviceManager.removeDevice(this);
		stopThreadReadCard();
		try {
			mDeviceManager.getContext().unregisterReceiver(mBltReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered by the read thread's error path, or by an earlier disconnect
		}
		if (this.mClassicDeviceCallback != null) {
			this.mClassicDeviceCallback.onDisconnect(this);
		}
		
	}
	
	/**
	 * Returns true as soon as enable has been requested; it does not wait for the adapter to
	 * report that it is on.
	 */
	public boolean initialize()
	{
		mBltAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBltAdapter == null) {
			return false;
		}
		if (mBltAdapter.isEnabled() == false) {
			mBltAdapter.enable();	
		}
		return true;
	}	


	private boolean initSock(String szAdd)
	{
		// Discovery is cancelled before the socket is created and connected on the address in
		// szAdd.
		mBltAdapter.cancelDiscovery();
		BluetoothDevice btDev = mBltAdapter.getRemoteDevice(szAdd);
		
		boolean bResult = true;
		try {
			
			mSocket = btDev.createInsecureRfcommSocketToServiceRecord(InvsUid.MY_UUID);
			
		} catch (IOException e) {
			// The fallback is tried only when the factory method throws IOException. In that case
			// the result depends entirely on initSock1.
			bResult = initSock1(btDev);
		}		
		return bResult;
	}
	
	// Fallback through the hidden createRfcommSocket(int) method on channel 1
	private boolean initSock1(BluetoothDevice btDev)
	{
		boolean bResult = true;
		
		try {
			Method m = btDev.getClass().getMethod("createRfcommSocket",
					new Class[] { int.class });
			try {
				 mSocket = (BluetoothSocket) m.invoke(btDev, 1);
			} catch (IllegalArgumentException e) {
				bResult = false;
			} catch (IllegalAccessException e) {
				bResult = false;
			} catch (InvocationTargetException e) {
				bResult = false;
			}
		} catch (NoSuchMethodException e) {
			bResult = false;
		}
		return bResult;
	}
	
	
	/**
	 * Runs the blocking connect on its own thread while this thread polls mConnect, so the wait is
	 * capped: 150 ms times at most 100 rounds is about 15 seconds.
	 */
	private boolean connSock()
	{
		boolean bResult = false;
		mConnect=0;

	    new Thread()
	    {   	
	        public void run()
	        {
	            try
	            {
	            	mSocket.connect();
	                mConnect=1;
	            } 
	            catch (IOException e)
	            {
	            	mConnect=-1;
	            }
	        } 
	    }.start();


 
      int Count = 0;

      // Wait up to about 15 seconds for the connect thread to finish
      do {
    	  SystemClock.sleep(150);
      } while(mConnect==0 && ++Count <=100);
      
      // The streams are fetched only when the connect thread reported success. A failure or a
      // timeout leaves bResult false.
      if (mConnect == 1) {
        try {
              os = mSocket.getOutputStream();
              is = mSocket.getInputStream();
      		  bResult = true;
        } catch (IOException e) 
        {
        }
      } 


		return bResult;
	}
	
	

	/**
	 * Returns null unless the status is 0x90. onResult fires only on success, with the card that
	 * readCardCmd just parsed.
	 */
	public InvsIdCard readCard()
	{

		InvsIdCard Card = null;
		
		int nResult = readCardCmd();
		
		if (nResult != 0x90) {
			 	

		}else {

			if (mClassicDeviceCallback != null) {
				this.mClassicDeviceCallback.onResult(this, mInvsIdCard);
			}
			Card = mInvsIdCard;
		}

		return Card;


	}


	/**
	 * Sends command 6 and waits up to 2500 ms. On status 0x90 it parses the whole of mData into
	 * mInvsIdCard and caches its wlt for readPhoto.
	 */
	public int readCardCmd()
	{
		int nResult = 0;
		boolean bNewCard=false;
		mWlt = null;
		if (bNewCard == false) {
			nResult  = sendCmd(6, 2500);	
		}else {
		    byte[] bm = getKey1();
		    if (bm == null) {
			    return nResult;
		    }
		    nResult  = sendCmd(22, 2500);	
		}

		Log.i(TAG,"iCmd:"+nResult);

		if (nResult == 0x90) {
		     if (bNewCard == true) {
			     try {
			    	 InvsDes3 invsDes3 = new InvsDes3();
			    	 byte[] inBuf = new byte[1280];
			    	 System.arraycopy(mData, 14, inBuf, 0, inBuf.length);
			    	 byte[] outData = invsDes3.des3EncodeCBC(mParam,null,inBuf);
			    	 System.arraycopy(outData, 0, mData, 14, mData.length);
			     }catch (Exception e) {
					 return 0;
				 }
		    }
		    // Parses the full 3000-byte buffer, so bytes left over from an earlier, longer frame
		    // are still present past the current reply.
		    mInvsIdCard = InvsUtil.IdCardByte2String(mData);
		    mWlt = mInvsIdCard.wlt;
		} 
		return nResult;
	}
	
	
	/**
	 * Polls every 100 ms. With a 500 ms timeout that is about five checks, and it returns 0 if no
	 * frame arrived. It clears mCmd so that the next reply is parsed in normal mode.
	 */
	private int recvCmdResult(int iTimeout)
	{
		long iTick = SystemClock.uptimeMillis();
		while((SystemClock.uptimeMillis()-iTick) < iTimeout) {
			SystemClock.sleep(100);
			if (mResult != 0) {
				break;
			}
		}
		mCmd = 0;
		return mResult;
	}
	
	/**
	 * Fetches the key first with command 21, because mParam is both sent with the read and used to
	 * encrypt the result. Every path fills resultFlag, errorMsg, mac and resultContent; mac is
	 * mAddr1 when the address was rewritten.
	 */
	public Map readCert()
	{  
		mWlt = null;
		Map returnMap = new HashMap();
		byte[] bm = getKey1();
        if (bm == null) {
			// Broadcasts the failure under action "invs.blt", which mBltReceiver does not listen
			// for.
			sendMsg(0x0006, false);
			returnMap.put("resultFlag", -1);
			returnMap.put("errorMsg", "\u5931\u8d25");
			if (mAddr1 == null) {
				returnMap.put("mac", mAddr);
			}else {
				returnMap.put("mac", mAddr1);
			}
			returnMap.put("resultContent", null);
        }else {
	        int nResult = readCardCmd();
	        if (nResult == 0x90) {
				returnMap.put("resultFlag", 0);
				returnMap.put("errorMsg", "\u6210\u529f");
				if (mAddr1 == null) {
					returnMap.put("mac", mAddr);
				}else {
					returnMap.put("mac", mAddr1);
				}
				String szXml = "<certificate>\r\n";
				szXml += "<partyName>" + mInvsIdCard.name + "</partyName>\r\n";
				String szTmp = "0";
				// gender becomes "1" only when sex matches the given string, ignoring case; any
				// other value gives "0".
				if (mInvsIdCard.sex.equalsIgnoreCase("\u7537")) {
					szTmp = "1";
				}
				szXml += "<gender>" + szTmp + "</gender>\r\n";
				szXml += "<nation>" + mInvsIdCard.nation + "</nation>\r\n";
				szXml += "<bornDay>" + mInvsIdCard.birth + "</bornDay>\r\n";
				szXml += "<certAddress>" + mInvsIdCard.address + "</certAddress>\r\n";
				szXml += "<certNumber>" + mInvsIdCard.idNo + "</certNumber>\r\n";
				szXml += "<certOrg>" + mInvsIdCard.police + "</certOrg>\r\n";
				szXml += "<effDate>" + mInvsIdCard.start + "</effDate>\r\n";
				szXml += "<expDate>" + mInvsIdCard.end + "</expDate>\r\n";
				szXml += "</certificate>\r\n";
				// DES3 encryption with the key read from the device
				String szData = "";
				try {
					InvsDes3 invsDes3 = new InvsDes3();
					// Encrypts the UTF-8 bytes of the XML with mParam as the key and a null second
					// argument. Base64.DEFAULT output wraps long results with line breaks.
					byte[] bmpdata = invsDes3.des3EncodeCBC(mParam,null,szXml.getBytes("utf8"));
					szData = Base64.encodeToString(bmpdata, Base64.DEFAULT);
					
				}catch (Exception e) {
					returnMap.put("resultFlag", -1);
					returnMap.put("errorMsg", "fail");
					if (mAddr1 == null) {
						returnMap.put("mac", mAddr);
					}else {
						returnMap.put("mac", mAddr1);
					}
					returnMap.put("resultContent", null);
					return returnMap ;
				}				
				returnMap.put("resultContent", szData);
			}else {
				
				returnMap.put("resultFlag", -1);
				returnMap.put("errorMsg", "\u5931\u8d25");
				returnMap.put("mac", mAddr);
				if (mAddr1 == null) {
					returnMap.put("mac", mAddr);
				}else {
					returnMap.put("mac", mAddr1);
				}
				returnMap.put("resultContent", null);
			}
        }
	   return returnMap;

	}	

	/**
	 * Uses action "invs.blt", or "invs.blt1" for command 1, and adds an extra only on success for
	 * commands 6, 8 and 21. The broadcast is limited to mContext's own package, and any exception,
	 * including one from a null mContext, is swallowed.
	 */
	protected void sendMsg(final int iCmd, boolean bResult)
    {
   	 Intent intent = new Intent();

        intent.setAction("invs.blt");
        intent.putExtra("cmd", iCmd);
        intent.putExtra("tag", bResult);
        if (bResult == true && iCmd==6) {
       	 intent.putExtra("InvsIdCard", mInvsIdCard);
        }
        if (bResult == true && iCmd==8) {
          	 intent.putExtra("value", mValue);
        }
        if (bResult == true && iCmd==21) {
       	 intent.putExtra("param", mParam);
        }

        if (iCmd == 0x0001) {
       	 intent.setAction("invs.blt1");
        }
        try
        {
       	 intent.setPackage(mContext.getPackageName());
       	 mContext.sendBroadcast(intent);
        } catch (Exception e) {
		
		}
     
    }
	
	/**
	 * Returns the cached photo without touching the device when a read has already cached it.
	 * Otherwise it runs a full read and returns "" on failure.
	 */
	public String readPhoto()
	{
		
		if (mWlt != null) {
			return Base64.encodeToString(mWlt, Base64.DEFAULT);
		}
		
		int nResult = readCardCmd();
		if (nResult != 0x90) {
			return "";
		}
		
		return Base64.encodeToString(mWlt, Base64.DEFAULT);
		

	}
	
	/**
	 * Command 15 with a 500 ms wait. ReadThread uses its status to tell whether the card is still
	 * present.
	 */
	public int readAppCmd()
	{	
		return sendCmd(15, 500);
	}

	public int  findCardCmd()
	{	
		return sendCmd(4, 500);
	}
	
	/**
	 * The payload runs from byte 10 for mDataLen - 4 bytes. For example, mDataLen 20 gives 16
	 * bytes, mData[10..25], leaving out bytes 7 to 9 and the last byte, mData[26]. getKey1 does
	 * the same.
	 */
	public byte [] getKey()
	{
		byte [] bm = null;
		int nResult = sendCmd(21, 1500);
		if (nResult == 0x90) {
			mParam = new byte[mDataLen - 4];
			System.arraycopy(mData, 10, mParam, 0, mParam.length);
			bm = mParam;
		}
		return bm;
	}	

	public byte [] getKey1()
	{
		byte [] bm = null;
		int nResult = sendCmd(21, 1500);
		if (nResult == 0x90) {
			mParam = new byte[mDataLen - 4];
			System.arraycopy(mData, 10, mParam, 0, mParam.length);
			bm = mParam;
		}
		return bm;
	}	
	
	
	
	/**
	 * clearData runs before the write, so a reply that arrives quickly is not wiped afterwards.
	 * For command 7, mCmd is set before getPack so that RecvThread already routes the first pack
	 * into mDataExt.
	 */
	protected int sendCmd(int iCmd, int iTimeout)
	{
		byte[]      data1;
		clearData();
		if (iCmd == 7) {
			// Packet mode: the response is fetched in numbered packs
			mCmd = iCmd;
			getPack(0);
			data1 = null;
		}else {
			data1 = InvsUtil.getCmdData(iCmd, mParam);
			if (sendCmdData(data1) != true) {
				return -1;
			}
		}
		return recvCmdResult(iTimeout);

	}

	
	/**
	 * Sends a three-byte request (0xE1, the pack number, 0x32) wrapped by InvsUtil.CmdData. Pack 0
	 * also resets mData and the pack counter; the number is cast to a byte, so values above 255
	 * wrap.
	 */
	protected boolean getPack(int iPack)
	{
		if (iPack == 0) {
			clearData();
			mPackNum = 0;
		}

		byte[] data= new byte[3];
		clearDataExt();
		data[0] = (byte)0xe1; 
		data[1] = (byte)iPack;
		data[2] = 0x32;
		data =  InvsUtil.CmdData(data);
		if (sendCmdData(data) != true) {
			return false;
		}
		return true;
	}

	private void clearDataExt()
	{
		mPosExt = 0;
	}

	
	/**
	 * Returns false when the write throws, which includes the NullPointerException from a null os
	 * after disconnect.
	 */
	protected boolean sendCmdData(byte[] data)
	{
		try {
			os.write(data, 0, data.length);
		}catch (Exception e) {
			return false;
		}
		
		return true;
	}

	
	/**
	 * Takes the write lock so that RecvThread cannot append to mData while the counters and
	 * mResult are being reset.
	 */
	protected void clearData()
	{
		mRxLock.writeLock().lock();
		mPos     = 0;
		mDataLen = 0;
		m_iRecvLen   = 0;
		mResult  = 0;
		mRxLock.writeLock().unlock();

	}

	/**
	 * A pack is 0xCC, a pack number, a length n, n data bytes and one more byte, so it is complete
	 * once mPosExt reaches n + 4. For example, n = 50 needs 54 bytes, and mDataExt[3..52] is
	 * appended to mData at mPos. Pack 255 ends the transfer; any other pack number requests the
	 * next one from inside the receive thread.
	 */
	int recvPackData()
	{
		if ((mDataExt[0]&0xff) != 0xCC) {
			// A bad lead byte resets the mData counters and mResult but leaves mPosExt as it was.
			clearData();
		} else {
			if (mPosExt >= 3) {
				int iPackNo  = mDataExt[1]&0xff;
				int iPackLen = mDataExt[2]&0xff;
				if (mPosExt >= 4+iPackLen) {
					int iChk =	InvsUtil.ChkSum(mDataExt, 0, iPackLen + 4); 
					if (iChk != 0) {
						return Err_CheckCrc;
					}
					System.arraycopy(mDataExt, 3, mData, mPos, iPackLen);
					mPos += iPackLen;
					if (iPackNo != 255) {
						mPackNum++;
						if (getPack(mPackNum) != true) {
							return Err_CheckCrc;
						}
					}else {
						return Suc_RecvOk;
					}
				}	
				
			}
		}
		return Suc_RecvContinue;
	}

	/**
	 * Waits for 7 bytes before it checks the header, then reads a big-endian length from bytes 5
	 * and 6. For example, 0x00 and 0x14 give mDataLen 20, so the frame is complete at mPos 27. The
	 * sum over bytes 5 through 26 must then come to 0.
	 */
	int checkData()
	{
		if (mPos < 5) {
			mDataLen = 0;
		}else {
			if (mDataLen == 0 && mPos >= 7) {
				boolean bChecked = InvsUtil.checkHead(mData);
				if (!bChecked) {
					clearData();
					return Suc_RecvContinue;
				}
					
				int iLen1   = mData[6]&0xff;
				int iLen2  = (mData[5]&0xff)<<8;
				mDataLen = iLen1 + iLen2;
			}
			if (mPos-7 >= mDataLen) {
				int iChk =	InvsUtil.ChkSum(mData, 5, mDataLen + 2); 
				if (iChk != 0) {
					return Err_CheckCrc;
				}		
				return Suc_RecvOk;
			}
		}

		return Suc_RecvContinue;
	}


	/**
	 * Listens only for "invs.blt.readcard", which ReadThread.sendMsg sends. A true tag carries the
	 * card to onResult; a false tag delivers onResult with null.
	 */
	private final BroadcastReceiver mBltReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			final String action = intent.getAction();
			
			
			
			if (msg.equals(action)) {
				
			    if(intent.getBooleanExtra("tag", false)== true){
				    InvsIdCard icrd =(InvsIdCard)intent.getSerializableExtra("InvsIdCard");
					if (mClassicDeviceCallback != null) {
						mClassicDeviceCallback.onResult(mDevice, icrd);
					}
					Log.i(TAG,"\u63a5\u6536\u5230\u8fde\u7eed\u8bfb\u5361\u4fe1\u606f:"+ icrd.getName());
				}else {
					if (mClassicDeviceCallback != null) {
						mClassicDeviceCallback.onResult(mDevice, null);
					}	
					Log.i(TAG,"\u8bfb\u5361\u5931\u8d25");
				}  
			}
		}
	};
	
	void regRecv()
	{
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(msg); 
        // From API 33 it registers with RECEIVER_NOT_EXPORTED, so only broadcasts from this app
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mDeviceManager.getContext().registerReceiver(mBltReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mDeviceManager.getContext().registerReceiver(mBltReceiver, intentFilter);
        }
	}

	/**
	 * mOver is the stop flag. Loops test it only between iterations, so over() does not break a
	 * read that is already blocking.
	 */
	public class BaseThread extends Thread
	{
		public boolean mOver;

		public BaseThread(){
				mOver = false;
			}
		  public boolean isOver() { return interrupted() || mOver; }
		
		  public void over() { interrupted(); mOver = true; } 
	}


	/**
	 * Each pass waits 1 s and then sends find-card. Only status 159 leads on to a full read, and a
	 * -1 from either command reports through uhOh and stops the thread.
	 */
	public class ReadThread extends BaseThread
	{
		public InvsIdCard mCard = null;

		/**
		 * Uses the same action as msg, so mBltReceiver on this device picks the broadcast up and
		 * forwards it to the callback.
		 */
		protected void  sendMsg(final int iCmd, boolean bResult)
	    {
	   	 Intent intent = new Intent();

	        intent.setAction("invs.blt.readcard");
	        intent.putExtra("cmd", iCmd);
	        intent.putExtra("tag", bResult);
	        if (bResult == true && iCmd==6) {
	       	 intent.putExtra("InvsIdCard", mCard);
	        }

	        intent.setPackage(mDeviceManager.getContext().getPackageName());
	        mDeviceManager.getContext().sendBroadcast(intent);
	     
	    }


		void readCard()
		{
			try {
			SystemClock.sleep(1000);
            Log.i(TAG,"find card cmd");
			int iResult = findCardCmd();
			if (iResult == -1) {
                Log.i(TAG,"error"+iResult);
				mDeviceManager.getContext().unregisterReceiver(mBltReceiver);
				mDeviceManager.uhOh(mDevice,"unknown error"+iResult);
				over();
			} else if (iResult == 159) {
                Log.i(TAG,"read card cmd");
				iResult = readCardCmd();
				if (iResult == -1) {
					mDeviceManager.getContext().unregisterReceiver(mBltReceiver);
					mDeviceManager.uhOh(mDevice, "unknown error"+iResult);
					over();
				}else {
					if (iResult == 0x90) {
						mCard = mInvsIdCard;
						sendMsg(6, true);
					
						// Poll until the card is removed
						while (true) {
							// The stop flag is checked here too, so stopThreadReadCard can end a
							// poll that would otherwise last as long as the card stays in place.
							if (isOver()) {
								break;
							}
							SystemClock.sleep(50);
							iResult  = readAppCmd();
							if (iResult != 0x90 && iResult != 0x91) {
								break;
							}
						}
						if (iResult == -1) {
							mDeviceManager.uhOh(mDevice,"unknown error");
							over();
						}
					}else {
						sendMsg(6, false);
					}
				}
			}else {
				sendMsg(6, false);
			
			}
		}catch (Exception e) {
			
		}
		}

		public void run()
		{
			while (true) {
				if (isOver()) {
					break;
				}
				readCard();
			}
			SystemClock.sleep(5);
		}
	}
	ReadThread mReadThread = null;
	/**
	 * Needs a connected socket, because every command goes through os; each call starts a new
	 * thread.
	 */
	public void startThreadReadCard()
	{
		mReadThread = new ReadThread();
		mReadThread.start();
	 }

	/**
	 * Only sets the stop flag. The thread finishes its current pass before it ends.
	 */
	public void stopThreadReadCard()
	{
		if (mReadThread != null && mReadThread.isAlive()) {
			mReadThread.over();
			mReadThread = null;
		 }
	 }


	public class RecvThread extends BaseThread {

		/**
		 * Size of each read from the socket. Bytes are appended at mPos or mPosExt without a check
		 * against the 3000-byte buffers.
		 */
		int    m_iBufLen = 4096;

		public RecvThread() {

		}

		public void run() {
			while (!isOver()) {
				recvData();
			}
		}

		public void recvData() {
			Log.i(TAG, "\u8bfb\u53d6\u6570\u636e!!!!!");
			try {
				byte[] recvBuf = new byte[m_iBufLen];

				// Blocks until data arrives. In normal mode a count of zero or less resets mPos,
				// dropping any partial frame.
				int iRecvLen = is.read(recvBuf, 0, m_iBufLen);
				Log.i(TAG, "\u8bfb\u53d6\u6570\u636e:" + iRecvLen + recvBuf);

				mRxLock.writeLock().lock();

				if (mCmd == 7) {
					System.arraycopy(recvBuf, 0, mDataExt, mPosExt, iRecvLen);
					mPosExt += iRecvLen;
					if (recvPackData() == Suc_RecvOk) {
						switch (checkData()) {
							case Suc_RecvOk:
								// Publishing a nonzero status ends the recvCmdResult wait for the
								// command that was sent.
								mResult = mData[9] & 0xff;
								break;
							case Err_CheckCrc:
								mResult = 0X41;
								break;
							default:
								break;
						}
					}
				} else {
					if (iRecvLen > 0) {
						System.arraycopy(recvBuf, 0, mData, mPos, iRecvLen);
						mPos += iRecvLen;
					} else {
						mPos = 0;
					}
					switch (checkData()) {
						case Suc_RecvOk:
							mResult = mData[9] & 0xff;
							break;
						case Err_CheckCrc:
							mResult = 0X41;
							break;
						default:
							break;
					}
				}
				mRxLock.writeLock().unlock();
			} catch (Exception e) {
				// The copy into mData may throw while the lock is held already; take it only once
				if (!mRxLock.isWriteLockedByCurrentThread()) {
					mRxLock.writeLock().lock();
				}
				// -1 makes a sendCmd that is still waiting return at once. Nulling mRecvThread
				// keeps the later disconnect from calling over on this thread.
				mResult = -1;
				mRecvThread = null;
				try {
					if (mSocket != null) {
						mSocket.close();
					}
				} catch (IOException closeError) {
				}
				os = null;
				is = null;
				mSocket = null;
				mRxLock.writeLock().unlock();
				// A disconnect already under way stopped this thread and closed the socket itself
				if (!isOver()) {
					post(new Runnable() {
						@Override
						public void run() {
							disconnect();
						}
					});
				}
				over();
			}
		}
	}

	/**
	 * Set to Connected or ConnectFailed by connect and to Disconnect by disconnect; it starts as
	 * Discovered.
	 */
	@Override
	public DeviceConnectState getDeviceState()
	{
		return this.mDeviceState;
	}

	/**
	 * onConnect runs on the thread that called connect. onResult comes from readCard or from
	 * mBltReceiver, and onDisconnect comes from disconnect.
	 */
	public interface BTCSFZReaderDeviceCallback extends BleDeviceCallback
	{
		void onConnect(BleDevice bleDevice);
		
		void onResult(BleDevice bleDevice, InvsIdCard card);
		
	    void onError(BleDevice bleDevice, String errorString);
		
		void onDisconnect(BleDevice bleDevice);
		
	}

}
