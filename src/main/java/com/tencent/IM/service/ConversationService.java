/*
 * Holds the single chat session JavaScript has open and serves its history in pages. startSession
 * picks the conversation and clears the remembered messages. queryMessageListEx looks up its page
 * anchor among the messages it returned earlier in the same session, and stopSession drops both.
 * Every other method depends on startSession having run; without a session they do nothing or
 * reject.
 */
package com.tencent.IM.service;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one chat session JS has open: its conversation, read marks and history pages. Messages go to JS as
 * a JSON array string, oldest first: {"msgId","sender","text","time","isSelf"}.
 */
public class ConversationService {

    /**
     * Null outside a session; readMessages and queryMessageListEx both check for that.
     */
    private TIMConversation conversation;
    /** The messages given to JS in this session by id, so that a page can start before one of them. */
    private final Map<String, TIMMessage> shown = new HashMap<>();

    private ConversationService() {
    }

    private static class singletonHolder {
        private static ConversationService instance = new ConversationService();
    }

    /**
     * The context is not used, so every caller shares the same session.
     */
    public static ConversationService getInstance(Context context) {
        return singletonHolder.instance;
    }

    /**
     * type is the index into TIMConversationType.values(), as for startChatAct.
     */
    public void startSession(String idf, String type) {
        // type is parsed as an int index, so "1" picks values()[1]. Text that is not a number
        // throws NumberFormatException, and an index out of range throws
        // ArrayIndexOutOfBoundsException; both reach the caller.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.values()[Integer.parseInt(type)], idf);
        // Clearing here stops ids from the previous peer from anchoring a page in the new
        // conversation.
        shown.clear();
    }

    public void stopSession() {
        conversation = null;
        shown.clear();
    }

    public void readMessages() {
        if (conversation != null) {
            conversation.setReadMessage();
        }
    }

    /**
     * Up to count messages before the one json names ({"msgId": ...}); with no such message, the latest
     * ones. Rejects "-1" with no session open, or the error code.
     */
    public void queryMessageListEx(String json, int count, final Promise promise) {
        if (conversation == null) {
            promise.reject("-1");
            return;
        }
        TIMMessage last = null;
        try {
            // An empty json, a missing msgId, or an id not returned in this session all give null,
            // which asks the SDK for the latest messages instead of failing.
            last = TextUtils.isEmpty(json) ? null : shown.get(new JSONObject(json).optString("msgId"));
        } catch (JSONException e) {
            // Malformed JSON is rejected with the same -1 code as a missing session.
            promise.reject("-1");
            return;
        }
        conversation.getMessage(count, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                promise.reject(code + "");
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                JSONArray array = new JSONArray();
                try {
                    for (TIMMessage message : messages) {
                        // Each returned message is remembered so JS can name it in its next
                        // request; the map keeps growing until the session ends.
                        shown.put(message.getMsgId(), message);
                        array.put(new JSONObject().put("msgId", message.getMsgId())
                                .put("sender", message.getSender())
                                .put("text", new TextMessage(message).getSummary())
                                .put("time", message.timestamp())
                                .put("isSelf", message.isSelf()));
                    }
                } catch (JSONException e) {
                    // A JSON failure rejects the whole page, but messages already remembered stay
                    // in the map.
                    promise.reject("-1");
                    return;
                }
                // The whole page is resolved as one JSON string.
                promise.resolve(array.toString());
            }
        });
    }
}
