/*
 * Opens one conversation named by the intent's id and type, and hands it to a ChatPresenter that
 * loads and delivers messages through the ChatView callbacks. Incoming and sent messages become
 * "sender: text" lines in a ListView. The send button passes the input's text to the presenter,
 * and the input is cleared only when the presenter reports success. The video button starts a
 * StartRoomActivity for the same conversation with a random room number.
 */
package com.tencent.IM.imChat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbetor.doctor.R;
import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.IM.imChat.model.GroupInfo;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.presentation.presenter.ChatPresenter;
import com.tencent.IM.presentation.viewfeatures.ChatView;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;
import com.tencent.video.view.StartRoomActivity;

import java.util.List;
import java.util.Random;

/**
 * 聊天界面: one conversation's messages, a text input, a send button and a video-call button. Only text is sent here.
 */
public class ChatActivity extends Activity implements ChatView {

    /**
     * Made in onCreate after the views, since it calls back into this activity.
     */
    private ChatPresenter presenter;
    /**
     * Holds the display lines; clearAllMessage empties it.
     */
    private ArrayAdapter<String> adapter;
    private EditText input;

    /**
     * context may be the application's, so the screen starts in a new task.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identify", identify);
        // The type travels as its ordinal and onCreate turns it back with values(), so both sides
        // depend on the enum's order.
        intent.putExtra("type", type.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String identify = getIntent().getStringExtra("identify");
        // A missing extra gives ordinal 0, the enum's first constant.
        TIMConversationType type = TIMConversationType.values()[getIntent().getIntExtra("type", 0)];
        // A group looks up its cached name, which is "" when unknown; a friend gets remark,
        // nickname or id, and a stranger gets the id. An empty name makes the title the id.
        String name = type == TIMConversationType.Group ? GroupInfo.getInstance().getGroupName(identify)
                : FriendshipInfo.getInstance().getProfile(identify).getName();
        ((TextView) findViewById(R.id.chat_title)).setText(name.equals("") ? identify : name);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        input = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.chat_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        // Started last so that any callback it makes already finds the adapter and input set.
        presenter = new ChatPresenter(this, identify, type);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void clearAllMessage() {
        adapter.clear();
    }

    @Override
    public void sendText() {
        sendText(input.getText().toString());
    }

    @Override
    public void sendText(String text) {
        // Only an empty string is skipped; text of spaces alone is sent.
        if (text.length() > 0) {
            // The input is cleared in onSendMessageSuccess, so a failed send leaves the text for
            // another try.
            presenter.sendMessage(new TextMessage(text).getMessage());
        }
    }

    @Override
    public void sendPhoto() {
    }

    @Override
    public void sendVideo(String path) {
    }

    /** A video call to this conversation, in a new room: iLive rooms are numbers the caller picks. */
    @Override
    public void startVideo() {
        // nextInt(Integer.MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so with 1 added the room lies
        // between 1 and MAX_VALUE - 1: never 0 and never overflowing.
        String roomId = String.valueOf(1 + new Random().nextInt(Integer.MAX_VALUE - 1));
        // The conversation's id and type ordinal are passed on from this activity's own intent.
        StartRoomActivity.starAct(this, roomId, getIntent().getStringExtra("identify"), getIntent().getIntExtra("type", 0), false);
    }

    @Override
    public void sendVideoEmiter() {
    }

    @Override
    public void sendImage() {
    }

    @Override
    public void sendFile() {
    }

    @Override
    public void startSendVoice() {
    }

    @Override
    public void endSendVoice() {
    }

    @Override
    public void cancelSendVoice() {
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** One line: "sender: text". */
    @Override
    public void showMessage(TIMMessage timMessage) {
        // Non-text elements add nothing, so a picture from user u1 shows as "u1: ".
        adapter.add(timMessage.getSender() + ": " + new TextMessage(timMessage).getSummary());
    }

    @Override
    public void showMessage(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            showMessage(message);
        }
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // The sent message is shown here, so it appears only once the send succeeds.
        input.setText("");
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // The code is appended straight after the string resource, with no space.
        showToast(getString(R.string.chat_send_fail) + code);
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the presenter's Context.
        return this;
    }

    @Override
    public void sending() {
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
    }
}
