/*
 * Hands raw video frames from a producer to listeners on the main thread, matched by a string tag.
 * cacheRawData keeps only the newest buffer for each tag, replacing any that has not been
 * delivered, and also passes it to TXRtmpApi. dispatchRawData then posts a RawDataTask, which
 * takes that buffer out and gives it to the tag's listener. Listeners are held weakly, so
 * registering does not keep them alive, and a frame must be cached before dispatch for the task to
 * find it.
 */
package com.tencent.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class RawDataDispatcher {
    
    static ConcurrentHashMap<String,WeakReference<TXLivePlayer.ITXVideoRawDataListener>> listenerMap = new ConcurrentHashMap<>();

    static ConcurrentHashMap<String,byte[]> rawDataMap = new ConcurrentHashMap<>();
    
    private static Handler mainHandler;

    public static void registerListener(String tag, TXLivePlayer.ITXVideoRawDataListener listener){
        if(tag == null || tag.isEmpty() || listener==null){
            return;
        }

        if(listenerMap==null){
            listenerMap = new ConcurrentHashMap<>();
        }

        listenerMap.put(tag,new WeakReference<>(listener));
    }

    public static void unregisterListener(String tag) {
        if(tag == null || tag.isEmpty()){
            return;
        }

        if(listenerMap != null && listenerMap.containsKey(tag)){
            listenerMap.remove(tag);
        }
    }

    public static void cacheRawData(String tag, byte[] data) {
        if(tag == null || tag.isEmpty()){
            return;
        }

        if(data==null || data.length==0){
            return;
        }

        if(rawDataMap==null){
            rawDataMap = new ConcurrentHashMap<>();
        }
        rawDataMap.put(tag,data);

        TXRtmpApi.addVideoRawData(tag,data);
    }

    public static void dispatchRawData(String tag, int width, int height, int rotation){
        if(tag == null || tag.isEmpty()){
            return;
        }

        // The main-looper Handler is made on the first dispatch and reused after that.
        if(mainHandler==null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        RawDataTask task = new RawDataTask(tag,width,height,rotation);
        mainHandler.post(task);
    }
}
