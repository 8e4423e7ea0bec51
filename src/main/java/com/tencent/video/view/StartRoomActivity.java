/*
 * Runs the calling side of a video call. It creates a video room, sends the room id to the peer as
 * a chat text, rings, and for C2C calls starts a 60-second no-answer timer. App broadcasts
 * (reject, busy, hang-up, peer joined, timeout, app sent to background) reach the shared receiver
 * and change state, while onClick handles the call controls. The video view is kept in a static
 * field so it can be handed to FloatingViewService when the call shrinks to a floating window. In
 * that case onDestroy keeps the room alive; otherwise it tears the room down through RoomHelper.
 */
package com.tencent.video.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.utils.YNLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.IM.imChat.model.Message;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.presentation.presenter.ChatPresenter;
import com.tencent.IM.rnMethod.EmitterCenter;
import com.tencent.TIMConversationType;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.ILiveMessage;
import com.tencent.video.presenter.RoomHelper;
import com.tencent.video.utils.SettingsCompat;
import com.tencent.video.utils.Tools;
import com.tencent.video.viewInterface.IRoomView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartRoomActivity extends Activity implements IRoomView {

    private static String TAG = "gnn-StartRoomActivity";
    private RelativeLayout container;
    private View setView;
    private ImageView mMicCtrBtn;
    private ImageView mCameraCtrBtn;
    private RoomHelper roomHelper;
    /**
     * Static so the video view can outlive this activity. initView reuses a non-null value, for
     * example one passed in through setView, and creates a room only when it is null. onDestroy
     * clears it unless the call moved to the floating window.
     */
    private static YNAvrootView avRootView;

    /**
     * Controls for shrinking to a floating window and flipping the camera. They are shown only
     * once the call is connected, either at startup or on the AddVideoRoom broadcast.
     */
    private LinearLayout shrink_layout, rollover_layout;//缩小、翻转

    /**
     * toStartSmallRoom is set while the user is away granting overlay permission, so onResume and
     * the background broadcast know a shrink is pending. startedSmallRoom records that the view
     * went to the floating service; it changes onDestroy cleanup and stops startSmallRom from
     * running twice.
     */
    private boolean toStartSmallRoom = false, startedSmallRoom = false;
    private AlertDialog dialog;

    private boolean mMicEnable = true;
    private boolean mCameraEnable = true;
    private boolean isFront = true;
    /**
     * Beauty level passed to RoomHelper; the beauty button toggles it between 5 and 0.
     */
    private float enableBeauty = 5;
    private int roomId;
    /**
     * Set by destory, so a second tap on the quit button sends no further message.
     */
    private boolean quitClicked = false;
    /**
     * True once the peer has joined, or when the activity is started with the extra already true.
     * It decides whether quitting sends the hang-up or the cancel text, and whether shrinking is
     * allowed.
     */
    private boolean isConnected = false;
    private ChatPresenter presenter;
    private String identify;
    private TIMConversationType type;
    /**
     * Holds the pending no-answer timer. Null means none is scheduled, which videoTimer checks so
     * it never schedules twice.
     */
    private Timer videoTimer;
    private MediaPlayer mediaPlayer;

    /**
     * Launch entry point. roomId travels as a string and is parsed in onCreate, and type is a
     * TIMConversationType ordinal. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity
     * context.
     */
    public static void starAct(Context context, String roomId, String identify, int type, boolean isConnected) {
        Intent intent = new Intent(context, StartRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("isConnected", isConnected);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the app as in a call, so VideoCallAct.starAct answers new incoming calls with a
        // busy reply. onDestroy resets it.
        YNGloable.getInstance().isVideoing = true;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.room);

        String roomIdStr = getIntent().getStringExtra("roomId");
        // Without a roomId extra, roomId keeps its default of 0.
        if (roomIdStr != null) {
            roomId = Integer.parseInt(roomIdStr);
        }
        identify = getIntent().getStringExtra("identify");
        isConnected = getIntent().getBooleanExtra("isConnected", false);
        int index = getIntent().getIntExtra("type", 0);
        // The int extra is an ordinal, so the enum order must match the order senders used with
        // ordinal().
        type = TIMConversationType.values()[index];
        YNLog.logD(TAG, "onCreate: roomId-"+roomIdStr +"-"+identify+"-"+type);

        presenter = new ChatPresenter(null, identify, type);

        initView();
        // A start that is already connected skips the permission prompts.
        if (!isConnected) {
            checkPermission();
            checkAudioPermission();
        }
        // Registered after type and identify are assigned, because the receiver reads both.
        registReceiver();
    }



    /**
     * Loops the ringtone until stopRing runs. It starts from onEnterRoom and stops when the peer
     * joins or in onDestroy.
     */
    private void playRing() {
        mediaPlayer = MediaPlayer.create(this, R.raw.video_call);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    private void stopRing() {
        // The null check lets this run twice without harm: once on AddVideoRoom and again in
        // onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BusylVideo");
        intentFilter.addAction("RejectVideo");
        intentFilter.addAction("HungupVideo");
        intentFilter.addAction("AddVideoRoom");
        intentFilter.addAction("VideoTimout");
        intentFilter.addAction("ForegroundToBack");
        // Only senders holding the app's VIDEO_CALL permission can deliver these actions. The same
        // receiver is unregistered in onDestroy.
        registerReceiver(receiver, intentFilter, com.dalbetor.doctor.Manifest.permission.VIDEO_CALL, null);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reject, busy and hang-up close the screen only for C2C calls and only when the
            // broadcast names this call's peer. In a group call these actions fall to the later
            // branches, which match none of them, so they are ignored.
            if (type.equals(TIMConversationType.C2C) && (intent.getAction().equals("RejectVideo") || intent.getAction().equals("BusylVideo") || intent.getAction().equals("HungupVideo"))) {
                String peer = intent.getStringExtra("identify");
                YNLog.logD(TAG, "onReceive: identify1-" + peer);
                if (peer.equals(identify)) {
                    //销毁当前页面
                    destory();

                }
            } else if (intent.getAction().equals("AddVideoRoom")) {
                String peer = intent.getStringExtra("identify");
                YNLog.logE(TAG, "onReceive:AddVideoRoom- identify1-" + peer);
                // Peer joined: cancel the no-answer timer and the ringtone, mark the call
                // connected so quit now sends the hang-up text, and reveal the shrink and flip
                // controls.
                if (peer.equals(identify)) {
                    //接通视频布局变化
                    stopTimer();
                    stopRing();
                    isConnected = true;
                    shrink_layout.setVisibility(View.VISIBLE);
                    rollover_layout.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("VideoTimout")) {
                //60s未接听
                YNLog.logD(TAG, "handler-60s时间到了");
                TextMessage tm = new TextMessage("*$已取消*#");
                presenter.sendMessage(tm.getMessage());
                destory();

            } else if (intent.getAction().equals("ForegroundToBack")) {
                //前台切回后台
                YNLog.logD(TAG,"前台到后台了toStartSmallRoom-"+toStartSmallRoom);
                // Skipped when a shrink is already pending from the overlay dialog, since onResume
                // will perform it. startSmallRom still needs a connected call and overlay
                // permission.
                if (!toStartSmallRoom)
                    startSmallRom();
            }
        }
    };


    private void videoTimer() {
        // One timer per C2C call. The TimerTask runs on the Timer's own thread, so it only sends a
        // broadcast, which the receiver above handles on the main thread.
        if (type.equals(TIMConversationType.C2C) && videoTimer == null) {
            YNLog.logD(TAG, "videoTimer");
            videoTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    Intent intent = new Intent("VideoTimout");
                    sendBroadcast(intent);
                }
            };
            // 60000 ms, that is 60 s, before the call counts as unanswered.
            videoTimer.schedule(task, 60000L);
        }
    }

    private void stopTimer() {
        if (videoTimer != null) {
            videoTimer.cancel();
            videoTimer = null;
        }
    }

    /**
     * Common exit path: it marks the quit so the quit button goes inert, finishes, and turns off
     * the exit animation. Room teardown happens later in onDestroy.
     */
    private void destory() {
        YNLog.logV(TAG, "--destory--");
        quitClicked = true;
        this.finish();
        this.overridePendingTransition(0, 0);
    }

    /**
     * Sends the quitRoom event with the left room's id to the React Native side; called from
     * onQuitRoomSuccess.
     */
    private void emitCloudQuit() {
        WritableMap pram = Arguments.createMap();
        pram.putInt("roomId", roomId);
        EmitterCenter.emit("quitRoom", pram);
    }

    /**
     * Only informs the user; the dialog's button closes it and requests nothing.
     */
    private void checkAudioPermission() {
        if (!Tools.hasRecordPermission()) {
            new AlertDialog.Builder(StartRoomActivity.this).setTitle(R.string.open_audio).setMessage(R.string.audio_msg)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
        }
    }

    /**
     * Lets another component hand in a video view before this activity starts, so initView
     * reattaches it instead of creating a new room.
     */
    public static void setView(YNAvrootView view) {
        avRootView = view;
    }

    private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);

        setView = LayoutInflater.from(this).inflate(R.layout.test, null);
        mMicCtrBtn = (ImageView) setView.findViewById(R.id.enable_mic);
        mCameraCtrBtn = (ImageView) setView.findViewById(R.id.enable_camera);

        shrink_layout = (LinearLayout) setView.findViewById(R.id.shrink_layout);
        rollover_layout = (LinearLayout) setView.findViewById(R.id.rollover_layout);
        roomHelper = RoomHelper.getInstance();
        // Registers this activity for the IRoomView callbacks; onDestroy removes it.
        roomHelper.addLinsener(this);

        // A fresh view means no room exists yet. Bind the view to RoomHelper, apply beauty level 5
        // and create the room; onEnterRoom or onEnterRoomFailed reports the result.
        if (avRootView == null) {
            avRootView = new YNAvrootView(this);
            avRootView.setDispatchable(true);
            avRootView.setGravity(2);
            roomHelper.init(avRootView);
            roomHelper.enableBeauty(enableBeauty);
            roomHelper.createRoom(roomId);
        }
        if (isConnected) {
            rollover_layout.setVisibility(View.VISIBLE);
            shrink_layout.setVisibility(View.VISIBLE);
        }

        // The control bar spans the width and sits 50 px above the container bottom. It is added
        // after the video view, so it draws on top of it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.bottomMargin = 50;
        setView.setLayoutParams(params);

        container.addView(avRootView);
        container.addView(setView);
    }


    /**
     * Requests every missing permission in one batch with request code 100. It returns false when
     * a request was issued, and true when all are granted or the OS is below M.
     */
    protected boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(StartRoomActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(StartRoomActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(StartRoomActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(StartRoomActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(StartRoomActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (requestPermissions.size() != 0) {
                ActivityCompat.requestPermissions(StartRoomActivity.this,
                        requestPermissions.toArray(new String[0]),
                        100);
                return false;
            }
        }
        return true;
    }


    /**
     * Dispatches the call-control buttons by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shrink_btn:
                //点击缩小,开启小窗，退出当前房间
                //首现判断是否已开启悬浮窗权限，如果已开启进行小窗操作设置，否则给出弹窗询问
                boolean canDraw = SettingsCompat.canDrawOverlays(StartRoomActivity.this);

                // Without overlay permission, ask first. The dialog's open button sets
                // toStartSmallRoom, so the shrink resumes in onResume.
                if (!canDraw) {
                    showDialog(getString(R.string.open_float_title), getString(R.string.open_float_msg));
                } else {
                    startSmallRom();
                }
                YNLog.logD(TAG, "canDrawOverlays- " + canDraw);
                break;
            case R.id.quit_btn:
                //退出
                if (!quitClicked) {
                    Message message;
                    if (isConnected) {
                        message = new TextMessage("*$已挂断*#");
                    } else {
                        message = new TextMessage("*$已取消*#");
                    }
                    presenter.sendMessage(message.getMessage());
                    StartRoomActivity.this.destory();
                }
                break;
            case R.id.enable_camera:
                mCameraEnable = !mCameraEnable;
                if (mCameraEnable)
                    mCameraCtrBtn.setImageResource(R.drawable.ic_camera_on);
                else
                    mCameraCtrBtn.setImageResource(R.drawable.ic_camera_off);
                // Camera id 0 when front, 1 when back, following the current isFront state.
                roomHelper.enableCamera(isFront ? 0 : 1, mCameraEnable);
                break;
            case R.id.enable_mic:
                mMicEnable = !mMicEnable;
                if (mMicEnable)
                    mMicCtrBtn.setImageResource(R.drawable.ic_mic_on);
                else
                    mMicCtrBtn.setImageResource(R.drawable.ic_mic_off);

                roomHelper.enableMic(mMicEnable);
                break;
            case R.id.beauty:
                // Toggles between 5 and 0: 5 becomes 0 and turns beauty off, and the next tap
                // turns 0 back into 5.
                enableBeauty = enableBeauty == 5 ? 0 : 5;
                roomHelper.enableBeauty(enableBeauty);
                break;
            case R.id.rollover:
                isFront = !isFront;
                roomHelper.switchCamera(isFront);
                break;
        }
    }

    /**
     * The dialog is kept in a field so onResume can dismiss it once permission is granted.
     */
    private void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartRoomActivity.this);
        builder.setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toStartSmallRoom = true;
                        //开启悬浮窗权限，再返回此页面继续操作，小窗
                        boolean allowed = SettingsCompat.setDrawOverlays(StartRoomActivity.this, true);
                        if (!allowed) {
                            SettingsCompat.manageDrawOverlays(StartRoomActivity.this);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Room created: the peer gets the video-call marker text with roomId appended, which tells it
     * which room to join.
     */
    @Override
    public void onEnterRoom() {
        //创建房间回调
        YNLog.logD(TAG, "onEnterRoom:创建房间成功 ");
        TextMessage message = new TextMessage("*$视频通话*#" + roomId);
        presenter.sendMessage(message.getMessage());
        if (type.equals(TIMConversationType.C2C))
            videoTimer();
        playRing();
    }

    @Override
    public void onEnterRoomFailed(String module, int errCode, String errMsg) {
        Toast.makeText(this, getString(R.string.create_video_fail), Toast.LENGTH_SHORT).show();
        YNLog.logD(TAG, "onEnterRoom:创建房间失败 " + errCode + "--" + errMsg);
        // A failed room creation closes the screen. onDestroy still quits and destroys the room
        // through RoomHelper, since no shrink happened.
        destory();
    }

    @Override
    public void onQuitRoomSuccess() {
        YNLog.logD(TAG, "onEnterRoom:退出房间成功 ");
        emitCloudQuit();
    }

    @Override
    public void onQuitRoomFailed(String module, int errCode, String errMsg) {
        Toast.makeText(this, getString(R.string.quit_room_fail), Toast.LENGTH_SHORT).show();
        YNLog.logD(TAG, "onEnterRoom:退出房间失败 ");
    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        // 连接断开通知
        Toast.makeText(this, "连接断开", Toast.LENGTH_SHORT).show();
        YNLog.logD(TAG, "onEnterRoom:连接断开 ");
    }

    @Override
    public void onSendMsgSuccess(ILiveMessage message) {
        //消息发送成功
    }

    @Override
    public void onSendMsgFailed(String module, int errCode, String errMsg) {
        //消息发送失败
    }

    @Override
    public void onUsersUpdateInfo(int eventid, LinkedList<String> identifiers) {
        YNLog.logE(TAG, "eventid:" + eventid + "-" + identifiers.size());
    }

    @Override
    public void onVedioRequestErr(int result, String errMsg) {

    }

    /**
     * Moves the live video into a floating window. It needs a connected call, overlay permission
     * and no earlier shrink. Both views are detached from container first, because a view can have
     * only one parent. startedSmallRoom is set before destory, so onDestroy keeps the room and the
     * static view alive for FloatingViewService.
     */
    private void startSmallRom() {
        //点击缩小,开启小窗，退出当前房间
        //首现判断是否已开启悬浮窗权限，如果已开启进行小窗操作设置，否则给出弹窗询问
        boolean canDraw = SettingsCompat.canDrawOverlays(StartRoomActivity.this);
        YNLog.logE(TAG, "onStartCommand--startSmallRom-" + canDraw);
        if (isConnected && canDraw && !startedSmallRoom) {
            startedSmallRoom = true;
            container.removeView(avRootView);
            container.removeView(setView);
            FloatingViewService.setView(avRootView, true);
            FloatingViewService.startService(this, identify, type.ordinal(), roomId);
            destory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the live room manager, paired with onResume.
        ILiveRoomManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        YNLog.logE(TAG, "onResume");
        ILiveRoomManager.getInstance().onResume();

        // Coming back from overlay settings: shrink if permission was granted, otherwise ask
        // again. The flag is cleared either way, so the prompt appears once per return.
        if (toStartSmallRoom) {
            boolean canDraw = SettingsCompat.canDrawOverlays(StartRoomActivity.this);
            YNLog.logE(TAG, "onResume-1" + canDraw);
            if (canDraw) {
                startSmallRom();
                dismissDialog();
            } else
                showDialog(getString(R.string.open_float_title_again), getString(R.string.open_float_msg));
            toStartSmallRoom = false;
        }
    }

    @Override
    protected void onStop() {
        YNLog.logE(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        YNLog.logE(TAG, "onDestroy-" + startedSmallRoom);

        // Stays true only when the call goes on in the floating window, so incoming calls keep
        // getting the busy reply.
        YNGloable.getInstance().isVideoing = startedSmallRoom;

        stopTimer();
        unregisterReceiver(receiver);
        container.removeAllViews();
        container = null;
        setView = null;
        stopRing();

        // Without a shrink, this activity owns the room. It turns off camera and mic, quits and
        // destroys the room, and clears the static view so the next call creates a new room.
        if (!startedSmallRoom) {
            avRootView = null;
            roomHelper.enableCamera(0, false);
            roomHelper.enableMic(false);
            roomHelper.quitRoom();
            roomHelper.destory();
        }
        // Always removed, even after a shrink, so later room callbacks no longer reach this
        // finished activity.
        roomHelper.removeLinsener(this);
    }
}
