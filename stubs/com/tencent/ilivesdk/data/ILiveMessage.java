package com.tencent.ilivesdk.data;

/** Stand-in for the iLive SDK's room message (rooms here carry no messages: imsupport is off). */
public class ILiveMessage {
}
