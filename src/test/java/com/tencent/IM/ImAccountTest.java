/*
 * Exercises the IM module's account lifecycle against the chat server: registration, password and
 * signature logins, being kicked by a login elsewhere, and ending the session through onExit or
 * videoLogout. Each test calls the module as JS would. It then checks the events the host
 * collected (observeTimLogin, didGetLoginUserProfile), the latest toast, or the server's session
 * table. Logout work runs on the main looper, so the looper is idled before checking that the
 * session is gone.
 */
package com.tencent.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.ChatServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImAccountTest extends ImTest {

    @Test
    public void registerThenPasswordLoginSignsInSendsTheProfileAndExitEndsIt() throws Exception {
        String id = id("ann");
        im.regist(id, "secret");
        assertEquals("成功注册 " + id, ShadowToast.getTextOfLatestToast());
        // Registering the same id again must not show the success toast a second time.
        im.regist(id, "other");
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("成功注册"));

        im.loginWithSecrete(id, "wrong");
        // A wrong password produces no observeTimLogin event at all, not an error event.
        assertTrue(host.events("observeTimLogin").isEmpty());
        im.loginWithSecrete(id, "secret");
        assertEquals(Collections.singletonList("timSuccess"), host.events("observeTimLogin"));
        // The profile arrives as a JSON string, and a fresh account's nickName is empty.
        JSONObject profile = new JSONObject((String) last("didGetLoginUserProfile"));
        assertEquals("", profile.getString("nickName"));
        // The kept signature logs in again without the password.
        Peer elsewhere = new Peer(id);
        // Cleared so that last() below can only see the event from this third login.
        host.events.clear();
        im.loginWithSecrete(id, "no password needed");
        assertEquals("timSuccess", last("observeTimLogin"));
        // Creating the Peer logged the same id in on another session, and this login forces that
        // session offline.
        assertTrue(elsewhere.forcedOffline);
        // Exit ends the session the password login made.
        im.onExit();
        // The teardown onExit starts is posted to the main looper; idling runs it before the
        // session check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ChatServer.get().session(id));
    }

    @Test
    public void loginRegistersTheOfflinePushToken() {
        String id = login("push");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ChatServer.get().pushToken(id).getToken());
        // The token must match the one FirebaseInstanceId reports, and the business id must be
        // 169.
        assertEquals(169, ChatServer.get().pushToken(id).getBussid());
        // The reminder sound is named by its number.
        assertEquals("raw", RuntimeEnvironment.getApplication().getResources().getResourceTypeName(2131165189));
    }

    @Test
    public void wrongSignatureIsReported() {
        String id = id("bad");
        // Prefixing "not-" gives a signature the server never issued for this id, so the result is
        // timSignError and no session is made.
        im.loginWithSign("not-" + sig(id), id);
        assertEquals(Collections.singletonList("timSignError"), host.events("observeTimLogin"));
        assertNull(ChatServer.get().session(id));
    }

    @Test
    public void loginElsewhereKicksThisDeviceWhichCanLogInAgain() {
        String id = login("kim");
        Peer elsewhere = new Peer(id);
        // The Peer's login with the same id kicks this device, which JS hears as timOnKick.
        assertTrue(host.events("observeTimLogin").contains("timOnKick"));

        host.events.clear();
        // videoLogin signs in again with a fresh signature and kicks the Peer in turn.
        im.videoLogin(id, sig(id));
        assertEquals(Arrays.asList("timSuccess"), host.events("observeTimLogin"));
        assertTrue(elsewhere.forcedOffline);
    }

    @Test
    public void exitAndVideoLogoutEndTheSession() {
        String id = login("out");
        im.onExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ChatServer.get().session(id));

        // After exit, a videoLogin makes a new session, and videoLogout ends it the same way
        // onExit did.
        im.videoLogin(id, sig(id));
        assertEquals("timSuccess", last("observeTimLogin"));
        assertTrue(ChatServer.get().session(id) != null);
        im.videoLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ChatServer.get().session(id));
    }
}
