/*
 * Singleton bridge between the ILive room API and the app's room screens. init binds an AVRootView
 * and the local user's view. createRoom, joinRoom and quitRoom forward to ILiveRoomManager and
 * pass each success or error to every registered IRoomView. Camera and screen-share updates for
 * members are tracked in userAndTypes and turn into requests for that user's video, which the SDK
 * answers in onComplete, where the returned views are rendered and made draggable. autoRender is
 * off, so rendering is done here, and every step that touches rootView needs init to have run
 * since the last destory.
 */
package com.tencent.video.presenter;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalbetor.doctor.utils.YNLog;
import com.tencent.av.sdk.AVView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.video.viewInterface.IRoomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RoomHelper implements ILiveRoomOption.onExceptionListener
        , ILiveRoomOption.onRoomDisconnectListener
        , ILiveMemStatusLisenter
        , ILiveRoomOption.onRequestViewListener
{
    private String TAG = "dev-RoomHelper";
    private AVRootView rootView;
    /**
     * Maps each user id to a video type: 1 for camera video and 2 for screen share, as set in
     * onEndpointsUpdateInfo. The first type seen for a user is kept.
     */
    private Map<String,Integer> userAndTypes = new HashMap<>();
    /**
     * Set when two or more views arrive in one onComplete, so slots 0 and 1 are swapped
     * automatically only once; init clears it.
     */
    private boolean autoSwap = false;
    /**
     * Each room callback is passed to every one of these in order of registration.
     */
    private List<IRoomView> roomLinseners = new ArrayList<>();

    private RoomHelper(){}

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder
    {
        private static final RoomHelper instance = new RoomHelper();
    }

    public static RoomHelper getInstance()
    {
        return InstanceHolder.instance;
    }

    public void init(AVRootView avRootView){
        // Clearing autoSwap lets the automatic swap in onComplete happen again for the new root
        // view.
        this.autoSwap = false;
        ILiveRoomManager.getInstance().initAvRootView(avRootView);
        this.rootView = avRootView;
        avRootView.setAutoOrientation(false);
        // Index 0 of the root view is bound to the local user id with type 1, the same type that
        // camera endpoints get.
        avRootView.bindIdAndView(0, 1, ILiveLoginManager.getInstance().getMyUserId());
    }

    public void destory(){
        // Only the view reference is dropped; listeners and userAndTypes stay, and the rootView
        // methods below need init to be called again before use.
        rootView = null;
    }

    public void addLinsener(IRoomView listener){
        roomLinseners.add(listener);
    }

    public void removeLinsener(IRoomView listener){
        roomLinseners.remove(listener);
    }

    public int createRoom(int roomId){
        YNLog.logD("dev-createRoom","createRoom: "+roomId);
        // Rendering is left off here and is done by this class in onComplete and
        // changeRenderState; joinRoom builds identical options.
        ILiveRoomOption option = new ILiveRoomOption<>()
                .autoRender(false)
                .imsupport(false)//不需要IM
                .exceptionListener(RoomHelper.this)//监听异常信息
                .roomDisconnectListener(RoomHelper.this)//监听断线
                .setRoomMemberStatusLisenter(RoomHelper.this)//监听成员状态
                .setRequestViewLisenter(RoomHelper.this)
                .controlRole("LiveMaster")
                .autoCamera(true)
                .autoMic(true);
        // Returns ILiveRoomManager's immediate result; the outcome arrives later through the
        // callback, which notifies every listener.
        return ILiveRoomManager.getInstance().createRoom(roomId, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onEnterRoom();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onEnterRoomFailed(module,errCode,errMsg);
                }
            }
        });
    }

    public int joinRoom(int roomId){
        ILiveRoomOption option = new ILiveRoomOption<>()
                .autoRender(false)
                .imsupport(false)//不需要IM
                .exceptionListener(RoomHelper.this)//监听异常信息
                .roomDisconnectListener(RoomHelper.this)//监听断线
                .setRoomMemberStatusLisenter(RoomHelper.this)//监听成员状态
                .setRequestViewLisenter(RoomHelper.this)
                .controlRole("LiveMaster")
                .autoCamera(true)
                .autoMic(true);
        return ILiveRoomManager.getInstance().joinRoom(roomId, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onEnterRoom();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onEnterRoomFailed(module,errCode,errMsg);
                }
            }
        });
    }

    public int quitRoom(){
        return ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onQuitRoomSuccess();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                for (IRoomView listener : roomLinseners)
                {
                    listener.onQuitRoomFailed(module,errCode,errMsg);
                }
            }
        });
    }

    public int enableCamera(int cameraId,boolean enable){
        return ILiveRoomManager.getInstance().enableCamera(cameraId, enable);
    }

    public int switchCamera(boolean isFront){
        Log.e(TAG, "switchCamera: "+isFront );
        // isFront true selects camera 0, and false selects camera 1.
        return isFront ? ILiveRoomManager.getInstance().switchCamera(0)
                : ILiveRoomManager.getInstance().switchCamera(1);
    }

    public int enableBeauty(float beautyValue){
        return ILiveRoomManager.getInstance().enableBeauty(beautyValue);
    }

    public int enableMic(boolean enable){
        return ILiveRoomManager.getInstance().enableMic(enable);
    }

    @Override
    public void onException(int exceptionId, int errCode, String errMsg) {
        // Exceptions are only logged, not passed to listeners.
        System.out.println(errMsg);
        YNLog.logE(TAG, "onException: " + errCode + "--" + errMsg);
    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        System.out.println(errMsg);
        YNLog.logD(TAG, "onRoomDisconnect: " + errCode + "--" + errMsg);
        for (IRoomView listener : roomLinseners)
        {
            listener.onRoomDisconnect(errCode, errMsg);
        }
    }

    /**
     * Toggles a user's view using the type stored in userAndTypes: a user not found among the
     * first ten views is rendered and true is returned; otherwise the view is closed and false is
     * returned.
     */
    public boolean changeRenderState(String userId) {
        boolean isRender = false;
        if (!isRender(userId)) {
            rootView.renderVideoView(true, userId, userAndTypes.get(userId), true);
            isRender = true;
        } else {
            rootView.closeUserView(userId, userAndTypes.get(userId), true);
            isRender = false;
        }
        return isRender;
    }

    public boolean isRender(String userId){
        boolean isRender = false;
        // Only view indices 0 to 9 are checked, so a user shown beyond them counts as not
        // rendered.
        for (int i = 0; i < 10; i++) {
            if (userId.equals(rootView.getViewByIndex(i).getIdentifier())) {
                isRender = true;
                break;
            }
        }
        return isRender;
    }

    @Override
    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
        YNLog.logD(TAG, "onEndpointsUpdateInfo: " + "eventid-" + eventid +"--"+updateList.length);
        switch (eventid){
            case 3://摄像头
                for (String id : updateList){
                    // An existing type is kept: a user already stored as 1 who starts screen
                    // sharing stays 1 in the map, though type 2 video is still requested.
                    if (!userAndTypes.keySet().contains(id)){
                        userAndTypes.put(id,1);
                    }
                    ILiveSDK.getInstance().getContextEngine().requestUserVideoData(id, 1);
                }
                break;
            case 4:
                for (String id : updateList){
                    // Removal events drop the user from the map and close this type's view,
                    // whatever type was stored.
                    userAndTypes.remove(id);
                    ILiveSDK.getInstance().getContextEngine().removeUserVideoData(id, 1);
                    rootView.closeUserView(id,1,true);
                }
                break;
            case 7://屏幕分享
                for (String id : updateList){
                    if (!userAndTypes.keySet().contains(id)){
                        userAndTypes.put(id,2);
                    }
                    ILiveSDK.getInstance().getContextEngine().requestUserVideoData(id, 2);
                }
                break;
            case 8:
                for (String id : updateList){
                    userAndTypes.remove(id);
                    ILiveSDK.getInstance().getContextEngine().removeUserVideoData(id, 2);
                    rootView.closeUserView(id,2,true);
                }
                break;
            default:
                // Other event ids return here without notifying listeners.
                return false;
        }
        // Listeners receive a copy of the current user ids, so later map changes do not alter the
        // list they hold.
        List<String> userIds = new LinkedList<>(userAndTypes.keySet());
        for (IRoomView listener : roomLinseners)
        {
            listener.onUsersUpdateInfo(eventid, userIds);
        }

        // False is returned for handled events as well.
        return false;
    }

    @Override
    public void onComplete(String[] PidsSucc, AVView[] avviews, int count, int errCode, String errMsg) {
        YNLog.logE(TAG,"eventid:" + "1" + "-onComplete-" + "errMsg-" + errCode+errMsg+"-count-"+count+"-"+PidsSucc.length);
        if (errCode == 0){
            // PidsSucc[i] is paired with avviews[i], so the two arrays are read by the same index.
            for (int i = 0; i < PidsSucc.length; i++) {
                rootView.renderVideoView(true, PidsSucc[i], avviews[i].videoSrcType, true);
                AVVideoView view = rootView.getUserAvVideoView(PidsSucc[i], avviews[i].videoSrcType);
                if(view != null) {
                    view.setDragable(true);
                    // A confirmed single tap on any returned view swaps root view slots 0 and 1.
                    view.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            Log.e(TAG, "onSingleTapConfirmed: ");
                            rootView.swapVideoView(0, 1);
                            return true;
                        }
                    });
                }
            }
            // Example: the first onComplete with two ids swaps slots 0 and 1 and sets autoSwap,
            // and later calls with two or more ids do not swap.
            if (!autoSwap&&PidsSucc.length>=2){
                autoSwap = true;
                rootView.swapVideoView(0, 1);
            }
            // Whichever view is in slot 0 after the swaps is made non-draggable and loses its tap
            // listener.
            rootView.getViewByIndex(0).setDragable(false);
            rootView.getViewByIndex(0).setGestureListener(null);
        }else {
            // A nonzero errCode renders nothing and is passed to every listener.
            for (IRoomView listener : roomLinseners)
            {
                listener.onVedioRequestErr(errCode, errMsg);
            }
        }
    }

}
