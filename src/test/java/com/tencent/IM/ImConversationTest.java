/*
 * Checks conversations as the IM module reports them to JS: the recent-contact list, message
 * paging, read marks, deletion, and how group conversations are named. A Peer sends from its own
 * server session to the account logged in on this device. The module then pushes an updated
 * observeRecentContact list by itself and posts a notification. queryMessageListEx only answers
 * between startSession and stopSession; after stopSession it rejects with -1.
 */
package com.tencent.IM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalbetor.doctor.host.ReactHost;
import com.tencent.ChatServer;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.TIMConversationType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImConversationTest extends ImTest {

    private JSONArray recent() throws Exception {
        // The latest observeRecentContact payload, a JSON array of conversations with the newest
        // first.
        return new JSONArray((String) last("observeRecentContact"));
    }

    /**
     * An empty json asks for the newest messages. A {"msgId":...} object asks for those older than
     * that message, with count capping the page.
     */
    private JSONArray page(String json, int count) throws Exception {
        ReactHost.Result result = new ReactHost.Result();
        im.queryMessageListEx(json, count, result.promise);
        return new JSONArray(settled(result));
    }

    @Test
    public void messagesFromAnotherAccountAreListedReadPagedAndDeleted() throws Exception {
        Peer bob = new Peer(id("bob"));
        String alice = login("alice");
        bob.send(alice, "one");
        bob.send(alice, "two");
        bob.send(alice, "three");

        im.getRecentContactList();
        JSONObject conversation = recent().getJSONObject(0);
        assertEquals(bob.session.id, conversation.getString("id"));
        // Type 1 marks this one-to-one conversation; the group test below expects 2.
        assertEquals(1, conversation.getInt("type"));
        assertEquals(3, conversation.getInt("unread"));
        assertEquals("three", conversation.getString("lastMsg"));

        im.startSession(bob.session.id, "1");
        // With three messages and a count of 2, the newest page holds "two" then "three", oldest
        // first. Paging from "two"'s msgId leaves only "one".
        JSONArray latest = page("", 2);
        assertEquals("two", latest.getJSONObject(0).getString("text"));
        assertEquals("three", latest.getJSONObject(1).getString("text"));
        assertEquals(bob.session.id, latest.getJSONObject(1).getString("sender"));
        JSONArray older = page("{\"msgId\":\"" + latest.getJSONObject(0).getString("msgId") + "\"}", 2);
        assertEquals(1, older.length());
        assertEquals("one", older.getJSONObject(0).getString("text"));

        // Marks the started session's messages read, so the next list shows 0 unread.
        im.readMessages();
        im.getRecentContactList();
        assertEquals(0, recent().getJSONObject(0).getInt("unread"));

        // A new message updates the list by itself, and shows a notification.
        bob.send(alice, "four");
        // No getRecentContactList call came before this check: the module sent the new list on its
        // own.
        assertEquals(1, recent().getJSONObject(0).getInt("unread"));
        assertEquals("four", recent().getJSONObject(0).getString("lastMsg"));
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The first notification posted carries the new message's text.
        assertEquals("four", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        im.stopSession();
        ReactHost.Result closed = new ReactHost.Result();
        im.queryMessageListEx("", 2, closed.promise);
        // After stopSession there is no open conversation, so the query rejects with -1.
        assertEquals("reject:-1", settled(closed));

        im.deleteConversation(bob.session.id);
        // Deleting the conversation sends a new, empty list without another getRecentContactList
        // call.
        assertEquals(0, recent().length());
    }

    @Test
    public void groupMessagesAreListedUnderTheGroupName() throws Exception {
        Peer bob = new Peer(id("bob"));
        String alice = login("alice");
        String ward = id("ward");
        ChatServer.get().createGroup(ward, "Ward 3", alice, bob.session.id);
        // The group has alice and bob as members; send returns 0 on success.
        assertEquals(0, ChatServer.get().send(bob.session, TIMConversationType.Group, ward, new TextMessage("rounds").getMessage()));

        im.getRecentContactList();
        JSONObject conversation = recent().getJSONObject(0);
        assertEquals(ward, conversation.getString("id"));
        assertEquals(2, conversation.getInt("type"));
        assertEquals("Ward 3", conversation.getString("name"));
        assertEquals("rounds", conversation.getString("lastMsg"));
    }
}
