/*
 * Runs a video call screen: it reads room number, peer id and conversation type from the launching
 * intent, and on first creation builds the shared static video view, joins the room through the
 * RoomHelper singleton and overlays a control bar for mic, camera, beauty and camera facing.
 * Broadcasts end the call when the matching peer hangs up, or shrink it into a floating window
 * when the app goes to background. Shrinking hands the static view to FloatingViewService and
 * finishes without leaving the room, so onDestroy tears the room down only on a real hangup.
 * RoomHelper callbacks send chat notices and emit a quit event to the front end.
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
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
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

public class VideoingRoomAct extends Activity implements IRoomView {
    private static String TAG = "gnn-VideoingRoomAct";
    /**
     * Static so the video view outlives this activity while it is shown in the floating window; a
     * non-null value at onCreate means a call is already running, so permission checks and the
     * room join are skipped and the existing view is re-attached.
     */
    private static YNAvrootView avRootView;
    private RelativeLayout container;
    private View setView;
    private ImageView mMicCtrBtn, mCameraCtrBtn;
    private boolean mMicEnable = true;
    private boolean mCameraEnable = true;
    private RoomHelper roomHelper;
    /**
     * Set when the user is sent to overlay-permission settings; onResume checks it once and clears
     * it, and while it is set the background broadcast does not shrink the call.
     */
    private boolean toStartSmallRoom = false;
    /**
     * Guards startSmallRom so the view is handed off only once; onDestroy reads it to decide
     * whether to keep the room alive and the global videoing flag true.
     */
    private boolean startedSmallRoom = false;
    private boolean isFront = true;
    /**
     * Beauty level; onClick toggles it between 5.0 and 0.0.
     */
    private float enableBeauty = 5.0f;
    private LinearLayout shrink_layout;
    private ChatPresenter presenter;
    private String identify;
    private TIMConversationType type;
    private LinearLayout rollover_layout;
    private AlertDialog dialog;
    private int roomId;
    private boolean quitClicked = false;

    /**
     * The room is passed as a string and parsed in onCreate, and type is a TIMConversationType
     * ordinal. NEW_TASK allows starting from a non-activity context; SINGLE_TOP reuses an instance
     * already on top.
     */
    public static void starAct(Context context, String room, String identify, int type) {
        Intent intent = new Intent(context, VideoingRoomAct.class);
        intent.putExtra("roomId", room);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YNGloable.getInstance().isVideoing = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.room);

        String room = getIntent().getStringExtra("roomId");
        identify = getIntent().getStringExtra("identify");
        // The type extra is an ordinal index, so a missing extra gives the first constant.
        type = TIMConversationType.values()[getIntent().getIntExtra("type", 0)];
        // Without a roomId extra, roomId stays 0; a non-numeric string makes parseInt throw
        // NumberFormatException.
        if (room != null) {
            roomId = Integer.parseInt(room);
        }
        YNLog.logD(TAG, "onCreate: roomId-" + room + "-" + identify + "-" + type);
        presenter = new ChatPresenter(null, identify, type);
        //权限检查
        if (avRootView == null) {
            checkPermission();
            checkAudioPermission();
        }
        initView();
        registReceiver();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("HungupVideo");
        filter.addAction("ForegroundToBack");
        // Only senders holding the app's VIDEO_CALL permission can deliver these two actions.
        registerReceiver(receiver, filter, com.dalbetor.doctor.Manifest.permission.VIDEO_CALL, null);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A hangup broadcast only ends C2C calls, and only when its identify extra equals this
            // call's peer.
            if (intent.getAction().equals("HungupVideo") && type.equals(TIMConversationType.C2C)) {
                String peer = intent.getStringExtra("identify");
                Log.e(TAG, "onReceive: identify1-" + peer);
                if (peer.equals(identify)) {
                    finishAct();
                }
            } else if (intent.getAction().equals("ForegroundToBack")) {
                YNLog.logD(TAG, "前台到后台了-toStartSmallRoom" + toStartSmallRoom);
                // While the overlay-permission flow is pending, the shrink is left to onResume
                // instead.
                if (!toStartSmallRoom) {
                    startSmallRom();
                }
            }
        }
    };

    /**
     * Marks quit before finishing so a later quit click sends no second hangup message; the zero
     * resources disable the close animation.
     */
    private void finishAct() {
        quitClicked = true;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from onQuitRoomSuccess to tell the front end which room ended, via the quitRoom
     * event.
     */
    private void emitCloudQuit() {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("roomId", roomId);
        // 通知前端退出房间
        EmitterCenter.emit("quitRoom", writableMap);
    }

    private void checkAudioPermission() {
        // The dialog only informs; its button just dismisses it and requests nothing.
        if (!Tools.hasRecordPermission()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.open_audio)
                    .setMessage(R.string.audio_msg)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Lets the floating window return the view, so the next onCreate reuses it instead of joining
     * again.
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
        shrink_layout.setVisibility(View.VISIBLE);
        rollover_layout = (LinearLayout) setView.findViewById(R.id.rollover_layout);
        rollover_layout.setVisibility(View.VISIBLE);
        roomHelper = RoomHelper.getInstance();
        roomHelper.addLinsener(this);
        // First creation only: builds the view, gives it to RoomHelper, applies beauty level 5.0
        // and joins roomId; the outcome arrives in onEnterRoom or onEnterRoomFailed.
        if (avRootView == null) {
            avRootView = new YNAvrootView(this);
            avRootView.setGravity(2);
            roomHelper.init(avRootView);
            roomHelper.enableBeauty(enableBeauty);// 美颜
            roomHelper.joinRoom(roomId);
        }
        // Restores normal touch dispatch to child views instead of the view consuming every touch
        // itself.
        avRootView.setDispatchable(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The control bar sits 50 px above the bottom edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.bottomMargin = 50;
        setView.setLayoutParams(params);
        // The video view is added first so the control bar draws above it.
        container.addView(avRootView);
        container.addView(setView);
    }

    /**
     * Collects which of the five permissions are not granted and requests them together with
     * request code 100; returns true when none are missing or the device is below API 23, false
     * when a request was made.
     */
    protected boolean checkPermission() {
        // 检查并申请运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (list.size() == 0) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, list.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches control-bar clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_mic:
                mMicEnable = !mMicEnable;
                if (mMicEnable) {
                    mMicCtrBtn.setImageResource(R.drawable.ic_mic_on);
                } else {
                    mMicCtrBtn.setImageResource(R.drawable.ic_mic_off);
                }
                roomHelper.enableMic(mMicEnable);
                break;
            case R.id.enable_camera:
                mCameraEnable = !mCameraEnable;
                if (mCameraEnable) {
                    mCameraCtrBtn.setImageResource(R.drawable.ic_camera_on);
                } else {
                    mCameraCtrBtn.setImageResource(R.drawable.ic_camera_off);
                }
                // Camera index 0 while isFront is true, 1 otherwise.
                roomHelper.enableCamera(isFront ? 0 : 1, mCameraEnable);
                break;
            case R.id.shrink_btn:
                // Without overlay permission the dialog leads to settings and onResume completes
                // the shrink; with it, the call shrinks at once.
                boolean canDraw = SettingsCompat.canDrawOverlays(VideoingRoomAct.this);
                if (!canDraw) {
                    showDialog(getString(R.string.open_float_title), getString(R.string.open_float_msg));
                } else {
                    startSmallRom();
                }
                Log.e(TAG, "canDrawOverlays- " + canDraw);
                break;
            case R.id.quit_btn:
                // quitClicked is set by finishAct, so the hangup text is sent at most once.
                if (!quitClicked) {
                    TextMessage expressMessage = new TextMessage("*$已挂断*#");
                    presenter.sendMessage(expressMessage.getMessage());
                    finishAct();
                }
                break;
            case R.id.rollover:
                isFront = !isFront;
                roomHelper.switchCamera(isFront);
                break;
            case R.id.beauty:
                // Exactly 5.0 becomes 0.0; any other value becomes 5.0.
                enableBeauty = enableBeauty == 5.0f ? 0.0f : 5.0f;
                roomHelper.enableBeauty(enableBeauty);
                break;
        }
    }

    /**
     * The positive button sets toStartSmallRoom, then tries to grant overlay permission directly
     * and opens the system overlay screen if that returns false. The dialog is kept in a field so
     * onResume can dismiss it.
     */
    private void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toStartSmallRoom = true;
                        boolean allowed = SettingsCompat.setDrawOverlays(VideoingRoomAct.this, true);
                        if (!allowed) {
                            SettingsCompat.manageDrawOverlays(VideoingRoomAct.this);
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

    @Override
    public void onEnterRoom() {
        YNLog.logD(TAG, "onEnterRoom:进入房间成功 ");
        // Tells the peer by chat text that this side joined.
        TextMessage expressMessage = new TextMessage("*$已加入*#");
        presenter.sendMessage(expressMessage.getMessage());
    }

    @Override
    public void onEnterRoomFailed(String module, int errCode, String errMsg) {
        Toast.makeText(this, getString(R.string.create_video_fail), Toast.LENGTH_SHORT).show();
        YNLog.logD(TAG, "onEnterRoom:进入房间失败 " + errCode + "--" + errMsg);
        // finishAct leads to onDestroy, which quits and destroys the room because startedSmallRoom
        // is still false.
        finishAct();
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
        Toast.makeText(this, "连接断开", Toast.LENGTH_SHORT).show();
        YNLog.logD(TAG, "onEnterRoom:连接断开 ");
    }

    @Override
    public void onSendMsgSuccess(ILiveMessage message) {

    }

    @Override
    public void onSendMsgFailed(String module, int errCode, String errMsg) {

    }

    @Override
    public void onUsersUpdateInfo(int eventid, LinkedList<String> identifiers) {
        YNLog.logE(TAG, "eventid:" + eventid + "-" + identifiers.size());
    }

    @Override
    public void onVedioRequestErr(int errId, String errMsg) {

    }

    /**
     * Acts only with overlay permission and only once. Both views are detached so the video view
     * can be placed in the floating window; identify, the type ordinal and roomId go to the
     * service. startedSmallRoom being true keeps onDestroy from leaving the room.
     */
    private void startSmallRom() {
        boolean canDraw = SettingsCompat.canDrawOverlays(VideoingRoomAct.this);
        if (canDraw && !startedSmallRoom) {
            startedSmallRoom = true;
            container.removeView(avRootView);
            container.removeView(setView);
            FloatingViewService.setView(avRootView, false);
            FloatingViewService.startService(VideoingRoomAct.this, identify, type.ordinal(), roomId);
            finishAct();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the room manager; onResume forwards the resume.
        ILiveRoomManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        ILiveRoomManager.getInstance().onResume();
        // On return from overlay settings: shrink if now granted, else ask again; the flag is
        // cleared either way so each attempt is checked once.
        if (toStartSmallRoom) {
            boolean canDraw = SettingsCompat.canDrawOverlays(VideoingRoomAct.this);
            if (canDraw) {
                startSmallRom();
                dismissDialog();
            } else {
                showDialog(getString(R.string.open_float_title_again), getString(R.string.open_float_msg));
            }
            toStartSmallRoom = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // The global flag stays true while the floating window carries the call.
        YNGloable.getInstance().isVideoing = startedSmallRoom;
        unregisterReceiver(receiver);
        container.removeAllViews();
        container = null;
        setView = null;
        // Only a real hangup tears down: camera and mic off, quit the room (its success callback
        // emits quitRoom), then destroy. Clearing avRootView makes the next onCreate start a fresh
        // call.
        if (!startedSmallRoom) {
            avRootView = null;
            roomHelper.enableCamera(0, false);
            roomHelper.enableMic(false);
            roomHelper.quitRoom();
            roomHelper.destory();
        }
        // The listener is removed after quitRoom has been issued.
        roomHelper.removeLinsener(this);
    }
}
