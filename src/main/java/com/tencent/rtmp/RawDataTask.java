/*
 * Main-thread step of RawDataDispatcher: delivers the buffer cached for one tag to its listener,
 * with the width, height and rotation given at dispatch.
 */
package com.tencent.rtmp;

import java.lang.ref.WeakReference;

final class RawDataTask implements Runnable {
    
    final String tag;
    final int width;
    final int height;
    final int rotation;

    RawDataTask(String tag,int width, int height, int rotation) {
        this.tag = tag;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        if(RawDataDispatcher.rawDataMap==null || !RawDataDispatcher.rawDataMap.containsKey(tag)){
            return;
        }
        // The buffer is removed before the listener check, so it is dropped when no listener is
        // registered and is never delivered twice.
        byte[] data = RawDataDispatcher.rawDataMap.remove(tag);

        if(RawDataDispatcher.listenerMap==null || !RawDataDispatcher.listenerMap.containsKey(tag)){
            return;
        }
        WeakReference<TXLivePlayer.ITXVideoRawDataListener> ref = RawDataDispatcher.listenerMap.get(tag);
        TXLivePlayer.ITXVideoRawDataListener listener = ref.get();
        if(listener!=null){
            listener.onVideoRawDataAvailable(data,width,height,rotation);
        }else{
            // The two-argument remove drops the entry only if it still holds this cleared
            // reference, so a listener registered in the meantime is kept.
            RawDataDispatcher.listenerMap.remove(tag,ref);
        }
    }
}
