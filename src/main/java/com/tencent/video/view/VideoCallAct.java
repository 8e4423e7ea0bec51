/*
 * Shows the incoming video call screen: it rings, displays the caller's name and avatar, and lets
 * the user answer or refuse. starAct is the entry point. When another call is under way, tracked
 * by the shared YNGloable isVideoing flag, it replies with a busy text instead of opening the
 * screen. Answering opens VideoingRoomAct with the same room and peer. Refusing, pressing back, or
 * a CancelVideo broadcast for this peer closes the screen. onDestroy stops the ring and leaves the
 * flag set only if the call was answered.
 */
package com.tencent.video.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.utils.YNLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.IM.imChat.model.FriendProfile;
import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.IM.imChat.model.GroupInfo;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.presentation.presenter.ChatPresenter;
import com.tencent.TIMConversationType;

public class VideoCallAct extends FragmentActivity {

    private final String TAG = "gnn-VideoCallAct";
    private String name;
    private String faceUrl;
    private String roomId;
    private String identify;
    private TIMConversationType type;
    private TextView nameTextView;
    private ImageView headImageView;
    private ChatPresenter presenter;
    private MediaPlayer mediaPlayer;
    /**
     * Set when the call is answered, so onDestroy keeps isVideoing true while VideoingRoomAct
     * takes over.
     */
    private boolean videoing = false;

    /**
     * type is a TIMConversationType ordinal. SINGLE_TOP stops a second launch from stacking
     * another copy when this screen is already on top.
     */
    public static void starAct(Context context, String identify, String roomId, int type) {
        if (YNGloable.getInstance().isVideoing) {
            //当前通话中
            ChatPresenter presenter = new ChatPresenter(null, identify, TIMConversationType.values()[type]);
            TextMessage message = new TextMessage("*$忙线中*#");
            presenter.sendMessage(message.getMessage());
        } else {
            Intent intent = new Intent(context, VideoCallAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify", identify);
            intent.putExtra("roomId", roomId);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        YNLog.logE(TAG,"onCreate");
        YNGloable.getInstance().isVideoing = true;
        setContentView(R.layout.activity_video_call);

        Intent intent = getIntent();
        identify = intent.getStringExtra("identify");
        roomId = intent.getStringExtra("roomId");
        int index = intent.getIntExtra("type", 0);
        type = TIMConversationType.values()[index];
        // Group calls show the group name, or the group id when the name is empty. C2C calls take
        // the name and avatar from the friend profile.
        if (type == TIMConversationType.Group) {
            name = GroupInfo.getInstance().getGroupName(identify);
            if (name.equals(""))
                name = identify;
        } else {
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
            name = profile.getName();
            faceUrl = profile.getAvatarUrl();
        }

        YNLog.logD(TAG, "getFaceUrl-ww-getBubbleView--2" + name + "-" + faceUrl);

        initView();
        presenter = new ChatPresenter(null, identify, type);

        // Only CancelVideo broadcasts from senders holding VIDEO_CALL are received; onDestroy
        // unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CancelVideo");
        registerReceiver(receiver, intentFilter, com.dalbetor.doctor.Manifest.permission.VIDEO_CALL, null);
        YNLog.logD(TAG, "timMessages: f-" + identify + "--" + faceUrl + "--" + roomId + "--" + type);
        playRing();
    }

    private void initView() {
        headImageView = (ImageView) findViewById(R.id.avatar);
        // Runs before nameTextView is looked up; it needs only headImageView, which is set just
        // above.
        handleHeadImg();
        nameTextView = (TextView) findViewById(R.id.name);
        nameTextView.setText(name!=null?name:identify);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only when the cancel names this screen's caller, so a cancel from another
            // peer is ignored.
            if (intent.getAction().equals("CancelVideo")) {
                String peer = intent.getStringExtra("identify");
                Log.e(TAG, "onReceive: identify1-"+peer );
                if (peer.equals(identify)){
                    finishAct();
                }
            }
        }
    };

    private void playRing() {
        mediaPlayer = MediaPlayer.create(this,R.raw.video_call);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    private void stopRing(){
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void handleHeadImg() {
        // Loads only a non-empty URL; otherwise the layout's own image stays. The options show
        // head_default while loading or on failure, and cache the image in memory and on disk.
        if (faceUrl != null && !faceUrl.equals("") && faceUrl.length() > 0 && headImageView != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.head_default)
                    .showImageForEmptyUri(R.drawable.head_default)
                    .showImageOnFail(R.drawable.head_default)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new SimpleBitmapDisplayer()).build();

            ImageLoader.getInstance().displayImage(faceUrl, headImageView,
                    options);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refuse_layout:
                //拒绝
                TextMessage message = new TextMessage("*$已拒绝*#");
                presenter.sendMessage(message.getMessage());
                finishAct();
                break;
            case R.id.answer_layout:
                //接通
                VideoingRoomAct.starAct(VideoCallAct.this,roomId,identify,type.ordinal());
                videoing = true;
                finishAct();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back refuses the call like the refuse button, after super has closed the screen.
        super.onBackPressed();
        TextMessage message = new TextMessage("*$已拒绝*#");
        presenter.sendMessage(message.getMessage());
    }

    private void finishAct(){
        finish();
        overridePendingTransition(0,0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        YNLog.logE(TAG,"onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YNLog.logE(TAG,"onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        YNLog.logE(TAG,"onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YNLog.logE(TAG,"onDestroy");
        unregisterReceiver(receiver);
        stopRing();
        // False after refuse, back or cancel, which frees the busy flag for the next incoming
        // call.
        YNGloable.getInstance().isVideoing = videoing;
    }

}
