/*
 * Checks the IM module's friend operations (adding, checking, remarking and deleting) and the
 * logged-in user's own nickname and face URL. Each call settles a promise from a ReactHost.Result.
 * settled turns the outcome into the friend id or "1" on success, or "reject:" plus the server's
 * code. The other accounts are prepared on the server first: some have only logged in as Peers,
 * and some have a deny-all allow type or a blacklist entry. "me" logs in last, so it is this
 * device's account when the requests run.
 */
package com.tencent.IM;

import static org.junit.Assert.assertEquals;

import com.dalbetor.doctor.host.ReactHost;
import com.tencent.ChatServer;
import com.tencent.TIMFriendAllowType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImContactsTest extends ImTest {

    /**
     * Sends a friend request with the greeting "hello" and returns the settled outcome, for
     * example the friend's id or "reject:30520".
     */
    private String add(String id) {
        ReactHost.Result result = new ReactHost.Result();
        im.addFriend(id, "", "", "hello", result.promise);
        return settled(result);
    }

    /** An account that has logged in with the app, which lets anyone add it. */
    private String appUser(String name) {
        String id = login(name);
        // Exiting frees this device for the next login, while the server still has the account as
        // one that logged in through the app.
        exit();
        return id;
    }

    @Test
    public void addFriendMapsEachOutcome() {
        String open = appUser("open");
        // Peers log in directly on the server and never through the app; adding such an account is
        // rejected with 30539.
        String closed = new Peer(id("closed")).session.id;
        String denying = new Peer(id("deny")).session.id;
        ChatServer.get().setProfile(denying, null, null, TIMFriendAllowType.TIM_FRIEND_DENY_ANY);
        String blocking = new Peer(id("blocking")).session.id;
        String blocked = new Peer(id("blocked")).session.id;
        String me = login("me");
        ChatServer.get().blacklist(blocking, me);
        ChatServer.get().blacklist(me, blocked);

        assertEquals(open, add(open));
        assertEquals("reject:30520", add(open));
        assertEquals("reject:30539", add(closed));
        assertEquals("reject:30516", add(denying));
        assertEquals("reject:30525", add(blocking));
        assertEquals("reject:30515", add(blocked));
        assertEquals("reject:-1", add(id("nobody")));
    }

    @Test
    public void friendsRemarksAndOwnProfile() throws Exception {
        String bob = appUser("bob");
        login("me");
        assertEquals(bob, add(bob));
        ReactHost.Result isFriend = new ReactHost.Result();
        im.isFriend(bob, isFriend.promise);
        assertEquals("1", settled(isFriend));
        ReactHost.Result remark = new ReactHost.Result();
        im.setRemarkName(bob, "Dr. B", remark.promise);
        assertEquals("1", settled(remark));

        ReactHost.Result deleted = new ReactHost.Result();
        im.deleteFriend(bob, deleted.promise);
        assertEquals(bob, settled(deleted));
        // The same Result objects are reused: each assertion reads whatever the latest call
        // settled them with.
        im.isFriend(bob, isFriend.promise);
        assertEquals("reject:-1", settled(isFriend));
        im.deleteFriend(bob, deleted.promise);
        assertEquals("reject:-1", settled(deleted));
        im.setRemarkName(bob, "Dr. B", remark.promise);
        // Once the friendship is gone, a remark is rejected with the server's not-friend code
        // rather than -1.
        assertEquals("reject:" + ChatServer.ERR_NOT_FRIEND, settled(remark));

        ReactHost.Result nick = new ReactHost.Result();
        im.setMyNick("Ann", nick.promise);
        ReactHost.Result face = new ReactHost.Result();
        im.setHeadImage("http://example.org/ann.png", face.promise);
        // Both profile changes are requested before either is checked.
        assertEquals("1", settled(nick));
        assertEquals("1", settled(face));
        // getMyNick and getHeadImage answer through the didGetLoginUserProfile event, not through
        // a promise.
        im.getMyNick();
        JSONObject profile = new JSONObject((String) last("didGetLoginUserProfile"));
        assertEquals("Ann", profile.getString("nickName"));
        // Cleared so that last() reads the event from getHeadImage and not the one from getMyNick.
        host.events.clear();
        im.getHeadImage();
        assertEquals("http://example.org/ann.png", new JSONObject((String) last("didGetLoginUserProfile")).getString("faceURL"));
    }
}
