/*
 * Shared setup for the IM tests: each test gets a fresh ReactHost and its YNNativeIMMethod module,
 * and ends with onExit so that no login carries into the next test. Ids take a running counter
 * because the ChatServer singleton keeps accounts and sessions from test to test. Peer is another
 * account logged straight into the server, and it records what that account receives. login, last
 * and settled are how tests drive the module and read back what it sent to JS.
 */
package com.tencent.IM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalbetor.doctor.host.ReactHost;
import com.telnotra.Constants;
import com.tencent.ChatServer;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.rnMethod.YNNativeIMMethod;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** The IM module from the app's package, and other accounts on the chat-server stand-in to talk to. */
public abstract class ImTest {
    /**
     * Shared by all subclasses and never reset, so every id() across the run is new.
     */
    private static int accounts;
    protected ReactHost host;
    protected YNNativeIMMethod im;

    /** Another account's device: what it receives, and a way to send. */
    protected static class Peer implements ChatServer.Listener {
        final ChatServer.Session session;
        final List<String> received = new ArrayList<>();
        /**
         * Set when the server forces this session offline, as happens when the same id logs in on
         * this device.
         */
        boolean forcedOffline;

        Peer(String id) {
            // The Peer logs in on the server with a signature the server issued, without going
            // through the module.
            session = ChatServer.get().login(Constants.SDK_APPID, id, sig(id));
            session.listen(this);
        }

        @Override
        public void onMessage(TIMMessage message) {
            received.add(new TextMessage(message).getSummary());
        }

        @Override
        public void onForceOffline() {
            forcedOffline = true;
        }

        void send(String to, String text) {
            // The server returns 0 for a delivered message; asserting it makes a failed send fail
            // the test.
            assertEquals(0, ChatServer.get().send(session, TIMConversationType.C2C, to, new TextMessage(text).getMessage()));
        }
    }

    @Before
    public void startHost() throws Exception {
        host = ReactHost.start();
        im = host.module(YNNativeIMMethod.class);
    }

    @After
    public void exit() {
        im.onExit();
        // onExit's teardown is posted to the main looper; idling runs it before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh account id: the server outlives each test. */
    protected static String id(String name) {
        // For example, id("ann") on the third call of the run returns "ann3".
        return name + (++accounts);
    }

    protected static String sig(String id) {
        return ChatServer.get().userSig(Constants.SDK_APPID, id);
    }

    /** Logs a fresh account in on this device, as JS does, and clears the events. */
    protected String login(String name) {
        String id = id(name);
        im.loginWithSign(sig(id), id);
        // The login must have succeeded before the events are cleared for the test.
        assertEquals("timSuccess", last("observeTimLogin"));
        host.events.clear();
        return id;
    }

    protected Object last(String event) {
        List<Object> events = host.events(event);
        // Null when the event never arrived; otherwise the payload of its latest occurrence.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** What the promise was settled with: the value, or "reject:" and the code. */
    protected static String settled(ReactHost.Result result) {
        // settled[0] holds the outcome kind and settled[1] the value or code; a rejection with
        // code 30520 gives "reject:30520".
        return result.settled[0].equals("resolve") ? String.valueOf(result.settled[1]) : "reject:" + result.settled[1];
    }
}
