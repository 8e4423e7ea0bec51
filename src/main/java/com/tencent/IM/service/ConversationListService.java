/*
 * Keeps the JavaScript recent-contact list in step with the IM SDK and routes incoming video-call
 * signalling. The singleton subscribes to MessageEvent and RefreshEvent in its constructor. Each
 * notification first checks a message for a call marker, then rebuilds the list from the SDK's
 * conversations. A rebuild walks the C2C and group conversations, asks each for its newest message
 * asynchronously, and emits the array through EmitterCenter. The Context passed to getInstanse is
 * kept in a static field and used for starting screens and sending broadcasts.
 */
package com.tencent.IM.service;

import android.content.Context;
import android.content.Intent;

import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.utils.YNLog;
import com.tencent.IM.imChat.model.FriendProfile;
import com.tencent.IM.imChat.model.FriendshipInfo;
import com.tencent.IM.imChat.model.GroupInfo;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.presentation.event.MessageEvent;
import com.tencent.IM.presentation.event.RefreshEvent;
import com.tencent.IM.presentation.viewfeatures.ConversationView;
import com.tencent.IM.rnMethod.EmitterCenter;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.video.view.VideoCallAct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The recent conversations for JS: observeRecentContact carries them as a JSON array string, latest first:
 * {"id","type" (TIMConversationType index),"name","faceURL","unread","lastMsg","time"}. It is sent again on
 * each new message and after login. Incoming video-call markers (YNGloable) open the call screen or are
 * broadcast to the video screens with the "identify" extra.
 */
public class ConversationListService implements ConversationView, Observer {

    private static String TAG = "gnn--ConversationListService";
    /**
     * Replaced on every getInstanse call, so the most recent caller's Context is the one used for
     * broadcasts and starting activities.
     */
    private static Context mContext;

    private ConversationListService() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
    }

    private static class singletonHolder {
        private static ConversationListService instance = new ConversationListService();
    }

    /**
     * The first call creates the instance, which is what subscribes it to message and refresh
     * events.
     */
    public static ConversationListService getInstanse(Context context) {
        mContext = context;
        return singletonHolder.instance;
    }

    public void getRecentContactList() {
        // Reads the SDK's conversation list at call time; every refresh runs this same full
        // rebuild.
        initView(TIMManager.getInstance().getConversationList());
    }

    /** Deletes the conversations with that peer or group. */
    public void deleteConversation(String idf) {
        // Every conversation type is scanned, so an id used both as a C2C peer and as a group id
        // loses both conversations.
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            if (conversation.getPeer().equals(idf)) {
                TIMManager.getInstance().deleteConversation(conversation.getType(), idf);
            }
        }
        // Rebuilds and re-emits the list without the deleted entries.
        removeConversation(idf);
    }

    @Override
    public void update(Observable observable, Object data) {
        // RefreshEvent notifies with no argument, so only MessageEvent data reaches the
        // call-marker check; both paths then rebuild the list.
        if (data instanceof TIMMessage) {
            receiveNewMsg((TIMMessage) data);
        }
        refresh();
    }

    @Override
    public void initView(List<TIMConversation> conversations) {
        final JSONArray array = new JSONArray();
        for (final TIMConversation conversation : conversations) {
            // System and other conversation types are left out of the JS list.
            if (conversation.getType() != TIMConversationType.C2C && conversation.getType() != TIMConversationType.Group) {
                continue;
            }
            // One message is enough, because only the newest one is read for the summary and the
            // time.
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    String id = conversation.getPeer();
                    FriendProfile profile = FriendshipInfo.getInstance().getProfile(id);
                    // Groups take their name from GroupInfo and have no avatar; C2C peers use
                    // their friend profile for both.
                    boolean group = conversation.getType() == TIMConversationType.Group;
                    String name = group ? GroupInfo.getInstance().getGroupName(id) : profile.getName();
                    try {
                        array.put(new JSONObject().put("id", id)
                                .put("type", conversation.getType().ordinal())
                                .put("name", name.equals("") ? id : name)
                                .put("faceURL", group ? "" : profile.getAvatarUrl())
                                .put("unread", conversation.getUnreadMessageNum())
                                .put("lastMsg", messages.isEmpty() ? "" : new TextMessage(messages.get(0)).getSummary())
                                .put("time", messages.isEmpty() ? 0 : messages.get(0).timestamp()));
                    } catch (JSONException e) {
                        // An entry that fails is logged and left out; the other entries are
                        // unaffected.
                        YNLog.logE(TAG, "initView: " + e);
                    }
                }
            });
        }
        EmitterCenter.emit(EmitterCenter.observeRecentContact, array.toString());
    }

    @Override
    public void removeConversation(String identify) {
        // The identify argument is not used: the whole list is rebuilt from the SDK.
        refresh();
    }

    /** A video-call marker from the peer (or group) starts the call screen or tells the video screens. */
    @Override
    public void receiveNewMsg(TIMMessage timMessage) {
        // Call signalling travels as message text, so markers are recognised by string prefix and
        // by equality on the summary.
        String text = new TextMessage(timMessage).getSummary();
        TIMConversation conversation = timMessage.getConversation();
        // The account's own messages, and any text without the shared marker prefix, are ordinary
        // chat and are ignored here.
        if (timMessage.isSelf() || !text.startsWith(YNGloable.FORMAT_START)) {
            return;
        }
        String action = null;
        // Matched by prefix because the room id follows the marker: for a text made of VIDEO_CALL
        // followed by "r7", "r7" is passed as the room id along with the peer and the type index.
        // All other markers must match exactly.
        if (text.startsWith(YNGloable.VIDEO_CALL)) {
            startRoomAct(text.substring(YNGloable.VIDEO_CALL.length()), conversation.getPeer(), conversation.getType().ordinal());
        } else if (text.equals(YNGloable.CANCEL_VIDEO)) {
            action = EmitterCenter.CancelVideo;
        } else if (text.equals(YNGloable.ADD_VIDEO)) {
            action = EmitterCenter.AddVideoRoom;
        } else if (text.equals(YNGloable.REJECT_VIDEO)) {
            action = EmitterCenter.RejectVideo;
        } else if (text.equals(YNGloable.VIDEO_BUSY)) {
            action = EmitterCenter.BusylVideo;
        } else if (text.equals(YNGloable.HUNG_UP_VIDEO)) {
            action = EmitterCenter.HungupVideo;
        }
        // An unrecognised marker leaves action null, so nothing is broadcast.
        if (action != null) {
            // Receivers get the conversation's peer, which is the group id for group
            // conversations, as the "identify" extra.
            mContext.sendBroadcast(new Intent(action).putExtra("identify", conversation.getPeer()));
        }
    }

    @Override
    public void updateMessage(TIMMessage timMessage, Boolean isDel) {
    }

    @Override
    public void updateFriendshipMessage() {
    }

    /** The incoming-call screen (VideoCallAct.starAct). */
    @Override
    public void startRoomAct(String room_id, String sender, int conversationType) {
        // Uses the stored Context, so a call can ring from whichever screen last fetched the
        // instance.
        VideoCallAct.starAct(mContext, sender, room_id, conversationType);
    }

    @Override
    public void refresh() {
        // A refresh is always a full rebuild, never an incremental update.
        getRecentContactList();
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
    }
}
