/*
 * Shows a shared call video view in a small system window that floats above other apps, and lets
 * the user drag it. The view is handed in through setView before startService is called, because
 * onCreate adds it at once; the peer id, conversation type and room id only arrive later in
 * onStartCommand. Drags from the view move the window. A near-still click passes the view to one
 * of two full-screen activities and stops the service. onDestroy either leaves the room alive for
 * that activity or clears the shared references and quits the room.
 */
package com.tencent.video.view;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.utils.YNLog;
import com.tencent.TIMConversationType;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;

public class FloatingViewService extends Service implements YNAvrootView.onViewClick {
    private static String TAG = "gnn-FloatingViewService";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private View mFloatingView;
    /**
     * The window's top-left position at the end of the last drag. onMove shows positions relative
     * to it, and onClick commits the offset into it.
     */
    private int windowX = 0, windowY = 0;
    /**
     * This is static so the activities and the service can pass the same view back and forth. It
     * must be non-null before onCreate runs.
     */
    private static YNAvrootView avRootView;
    private LinearLayout contentLayout;
    private int viewWidth = 350;
    private int viewHeight = 450;
    private String identify;
    private TIMConversationType type;
    private int roomId;
    /**
     * Set only on the click hand-over. onDestroy reads it to decide whether the room is kept or
     * quit.
     */
    private boolean isStartFullRoom = false;
    /**
     * Picks which activity gets the view on a click: true means StartRoomActivity, false means
     * VideoingRoomAct.
     */
    public static boolean isStartRoomAct = true;
    public static void setView(YNAvrootView view,boolean isStartRoom) {
        avRootView = view;
        isStartRoomAct = isStartRoom;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context, String identify, int type, int roomId) {
        Intent intent = new Intent(context, FloatingViewService.class);
        intent.putExtra("identify", identify);
        // The conversation type is sent as a TIMConversationType ordinal and decoded by index in
        // onStartCommand.
        intent.putExtra("type", type);
        intent.putExtra("roomId", roomId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        identify = intent.getStringExtra("identify");
        // A missing extra gives 0, which is the first enum constant. An index outside the enum
        // throws ArrayIndexOutOfBoundsException.
        type =  TIMConversationType.values()[intent.getIntExtra("type", 0)];
        roomId = intent.getIntExtra("roomId", 0);
        Log.e(TAG, "onStartCommand: 00");
        YNLog.logD(TAG,"onStartCommand-"+identify+"-"+type+"roomId-"+roomId);
        // Not restarted after the process dies: the call and its video view die with it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        mWindowParams = new WindowManager.LayoutParams();
        initWindowParams();
        mFloatingView = LayoutInflater.from(FloatingViewService.this).inflate(R.layout.small_room, null);
        contentLayout = (LinearLayout) mFloatingView.findViewById(R.id.contentLayout);
        // After this, the view reports touches to this service's onMove and onClick.
        contentLayout.addView(avRootView);
        avRootView.setDispatchable(false);
        avRootView.setOnViewClick(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, mWindowParams);
        registReceiver();
    }

    /**
     * Acts only on C2C calls whose hung-up peer matches identify. stopSelf leads to onDestroy,
     * which quits the room because isStartFullRoom is still false.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!type.equals(TIMConversationType.C2C)){
                return;
            }
            if(intent.getAction().equals("HungupVideo")){
                String peer = intent.getStringExtra("identify");
                Log.e(TAG, "onReceive: identify1-"+peer);
                if(peer.equals(identify)){
                    stopSelf();
                }
            }
        }
    };

    private void registReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("HungupVideo");
        // Only broadcasts from senders that hold the VIDEO_CALL permission are delivered.
        registerReceiver(receiver,intentFilter, com.dalbetor.doctor.Manifest.permission.VIDEO_CALL, null);
    }

    public void initWindowParams(){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Place the floating window near the top right corner
        windowX = screenWidth - viewWidth - 50;
        windowY = 50;
        Log.d(TAG, "initWindowParams: " + screenWidth + ":" + windowX + ":" + screenHeight + ":" + windowY);
        // TYPE_PHONE draws over other apps. FLAG_NOT_FOCUSABLE passes key input to the windows
        // beneath.
        mWindowParams.type = LayoutParams.TYPE_PHONE;
        mWindowParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, which
        // matches the drag arithmetic.
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.x = windowX;
        mWindowParams.y = windowY;
        mWindowParams.width = viewWidth;
        mWindowParams.height = viewHeight;
        mWindowParams.format = PixelFormat.RGBA_8888;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: " + isStartFullRoom);
        // The receiver is registered in onCreate, so each created service has one to remove here.
        unregisterReceiver(receiver);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        // After a click hand-over this is null, because onClick already removed the window.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        // After a hand-over to a full-screen activity the room and view stay alive. Otherwise the
        // shared view references are cleared, the call is over and the room is left.
        if (!isStartFullRoom) {
            avRootView = null;
            StartRoomActivity.setView(null);
            VideoingRoomAct.setView(null);
            YNGloable.getInstance().isVideoing = false;
            quitRoom();
        }
    }

    /**
     * A failure only shows a toast; success needs no action.
     */
    private void quitRoom() {
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Toast.makeText(FloatingViewService.this, getString(R.string.quit_room_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(int scrollX, int scrollY) {
        // A click with hardly any movement opens the full screen room
        if (Math.abs(scrollX) <= 10 && Math.abs(scrollY) <= 10) {
            // The view is detached from this layout first, because a view can have only one parent
            // and the activity will add it again.
            contentLayout.removeView(avRootView);
            mWindowManager.removeView(mFloatingView);
            mFloatingView = null;
            avRootView.setDispatchable(true);
            avRootView.setOnViewClick(null);
            if (isStartRoomAct) {
                StartRoomActivity.setView(avRootView);
                StartRoomActivity.starAct(FloatingViewService.this, roomId + "", identify, type.ordinal(), true);
            } else {
                VideoingRoomAct.setView(avRootView);
                VideoingRoomAct.starAct(FloatingViewService.this, roomId + "", identify, type.ordinal());
            }
            // This must be set before stopSelf so that onDestroy keeps the room and the shared
            // view.
            isStartFullRoom = true;
            stopSelf();
        } else {
            Log.e(TAG, "onClick-1: " + windowX + "--" + windowY);
            // Commits the drag. For example, windowX 680 with scrollX -200 becomes 480.
            windowX += scrollX;
            windowY += scrollY;
        }
    }

    @Override
    public void onMove(int scrollX, int scrollY) {
        // Shows the live position during a drag as base plus offset, without changing the
        // committed base.
        mWindowParams.x = windowX + scrollX;
        mWindowParams.y = windowY + scrollY;
        mWindowManager.updateViewLayout(mFloatingView, mWindowParams);
    }
}
