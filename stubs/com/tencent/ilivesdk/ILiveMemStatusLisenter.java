package com.tencent.ilivesdk;

/** Stand-in for the iLive SDK's room-member listener: an event (3 camera on, 4 camera off) and whose. */
public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
