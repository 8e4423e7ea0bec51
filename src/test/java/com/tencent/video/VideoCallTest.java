/*
 * Drives whole video calls through real screens, the floating window service and the server's
 * rooms. Each test logs "me" in, then places or receives a call with a Peer. The test opens each
 * activity or service from the intent the app started and destroys screens the app finished. After
 * each step it idles the main looper so that posted work runs. The test checks room membership,
 * the texts each side received, quitRoom events sent to JS, and the shared YNGloable isVideoing
 * flag. logout finishes and destroys whatever a test left open so that no call leaks into the next
 * test.
 */
package com.tencent.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbetor.doctor.R;
import com.dalbetor.doctor.YNGloable;
import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableMap;
import com.telnotra.Constants;
import com.tencent.ChatRooms;
import com.tencent.ChatServer;
import com.tencent.IM.imChat.model.TextMessage;
import com.tencent.IM.imChat.ui.ChatActivity;
import com.tencent.IM.rnMethod.YNNativeIMMethod;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.video.view.FloatingViewService;
import com.tencent.video.view.StartRoomActivity;
import com.tencent.video.view.VideoCallAct;
import com.tencent.video.view.VideoingRoomAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Video calls between this device's account (logged in through the app's IM module, as JS does) and other
 * accounts on the chat-server stand-in, through the app's own call screens. The test plays Android's part:
 * it creates the screens and the service the app starts, and finishes the ones the app finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Counts both "me" ids and Peer ids ("doc" plus the count), so no id repeats during the run.
     */
    private static int accounts;
    /**
     * invite uses ++rooms, so the first room made is 1001 and each later one is new.
     */
    private static int rooms = 1000;
    /**
     * Controllers of the activities the test has built and not yet destroyed; closeFinished and
     * logout remove them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by openFloating; null until a test shrinks a call into the floating window.
     */
    private ServiceController<FloatingViewService> floating;
    private ReactHost host;
    private YNNativeIMMethod im;
    private String me;

    /** Another account's device: the texts it receives, what it hears in a room, and a way to send. */
    static class Peer implements ChatServer.Listener, ChatRooms.Listener {
        final String id = "doc" + (++accounts);
        final ChatServer.Session session = ChatServer.get().login(Constants.SDK_APPID, id, sig(id));
        final List<String> texts = new ArrayList<>();
        final List<String> heard = new ArrayList<>();

        Peer() {
            session.listen(this);
        }

        @Override
        public void onMessage(TIMMessage message) {
            texts.add(new TextMessage(message).getSummary());
        }

        @Override
        public void onEndpoints(int event, String[] ids) {
            // Stored as "event:id,id", for example CAMERA_ON followed by ":" and this device's id.
            heard.add(event + ":" + String.join(",", ids));
        }

        void send(String to, String text) {
            assertEquals(0, ChatServer.get().send(session, TIMConversationType.C2C, to, new TextMessage(text).getMessage()));
        }

        /** Into the room with camera and microphone on. */
        void enter(int room, boolean create) {
            // enter returns 0 on success; with create set, the Peer makes the room.
            assertEquals(0, ChatServer.get().rooms().enter(session, room, create, this));
            ChatServer.get().rooms().send(session, room, true, true, 0, 0);
        }

        void hangUp(String to, int room) {
            // The hang-up text is sent before the Peer leaves the room.
            send(to, YNGloable.HUNG_UP_VIDEO);
            ChatServer.get().rooms().quit(session, room);
        }

        String last() {
            // Throws if the Peer has received nothing yet; tests call it only after a text is
            // expected.
            return texts.get(texts.size() - 1);
        }
    }

    @Before
    public void login() throws Exception {
        host = ReactHost.start();
        im = host.module(YNNativeIMMethod.class);
        me = "me" + (++accounts);
        im.loginWithSign(sig(me), me);
        // JS lists the recent conversations after login; the list then follows each new message.
        im.getRecentContactList();
        // Granted up front so that the call screens never stop to ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The overlay is allowed by default; the shrink test withdraws it to reach the permission
        // dialog.
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric plays no media: the ring tone gets a length, as a decoder would find.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Whatever a test left open is closed, so that no call outlives it. */
    @After
    public void logout() {
        // Only destroyed here if it has not stopped itself; tests that saw it stop destroy it
        // themselves.
        if (floating != null && !shadowOf(floating.get()).isStoppedBySelf()) {
            floating.destroy();
        }
        for (ActivityController<?> screen : screens) {
            // Every remaining screen is finished, so that closeFinished below destroys them all
            // before onExit ends the login.
            screen.get().finish();
        }
        closeFinished();
        im.onExit();
        idle();
    }

    @Test
    public void placedCallRefusedClosesTheCallersScreen() {
        Peer peer = new Peer();
        StartRoomActivity call = placeCall(peer);
        // The call screen has already sent the Peer its invitation, which carries the room number.
        int room = invitedRoom(peer);
        // The caller is in the room before anyone answers.
        assertTrue(ChatServer.get().rooms().members(room).containsKey(me));
        assertTrue(YNGloable.getInstance().isVideoing);

        peer.send(me, YNGloable.REJECT_VIDEO);
        idle();
        assertTrue(call.isFinishing());
        // Membership is checked after the finished caller screen is destroyed.
        closeFinished();
        assertTrue(ChatServer.get().rooms().members(room).isEmpty());
        assertFalse(YNGloable.getInstance().isVideoing);
    }

    @Test
    public void placedCallAnsweredThenHungUpOnEitherSide() {
        // The same call runs twice, first with the Peer hanging up and then with this side
        // pressing quit, each time with a new Peer and room.
        for (boolean peerHangsUp : new boolean[]{true, false}) {
            Peer peer = new Peer();
            StartRoomActivity call = placeCall(peer);
            int room = invitedRoom(peer);
            View shrink = call.findViewById(R.id.shrink_layout);
            // The shrink control stays hidden until the Peer has joined.
            assertEquals(View.GONE, shrink.getVisibility());

            peer.enter(room, false);
            peer.send(me, YNGloable.ADD_VIDEO);
            idle();
            // The Peer's ADD_VIDEO text, after it entered the room, shows the shrink and camera
            // rollover controls.
            assertEquals(View.VISIBLE, shrink.getVisibility());
            assertEquals(View.VISIBLE, call.findViewById(R.id.rollover_layout).getVisibility());
            // Each sees the other's video.
            assertTrue(peer.heard.contains(ChatRooms.CAMERA_ON + ":" + me));
            // Index 1 of the call's video root view shows the Peer's video.
            assertEquals(peer.id, video(call).getViewByIndex(1).getIdentifier());

            if (peerHangsUp) {
                peer.hangUp(me, room);
                idle();
                // After the Peer's hang-up, its video view is removed and the screen finishes.
                assertNull(video(call).getUserAvVideoView(peer.id, 1));
                assertTrue(call.isFinishing());
            } else {
                call.findViewById(R.id.quit_btn).performClick();
                assertEquals(YNGloable.HUNG_UP_VIDEO, peer.last());
            }
            closeFinished();
            assertFalse(ChatServer.get().rooms().members(room).containsKey(me));
            // JS is told, through a quitRoom event, which room was left.
            assertEquals(room, quitRoom());
            // The Peer leaves too, so the room is empty again whichever side hung up.
            ChatServer.get().rooms().quit(peer.session, room);
        }
    }

    @Test
    public void incomingCallRefusedOrCancelled() {
        Peer peer = new Peer();
        // After invite, the app has started the ringing screen, which open takes next.
        int room = invite(peer);
        VideoCallAct ring = open(VideoCallAct.class);
        // The ringing screen names the caller by its id.
        assertEquals(peer.id, ((TextView) ring.findViewById(R.id.name)).getText().toString());
        ring.findViewById(R.id.refuse_layout).performClick();
        assertEquals(YNGloable.REJECT_VIDEO, peer.last());
        assertTrue(ring.isFinishing());
        closeFinished();

        // A second invitation to the same room, which the caller then cancels while it rings.
        peer.send(me, YNGloable.VIDEO_CALL + room);
        idle();
        ring = open(VideoCallAct.class);
        peer.send(me, YNGloable.CANCEL_VIDEO);
        idle();
        assertTrue(ring.isFinishing());
        closeFinished();
        assertFalse(YNGloable.getInstance().isVideoing);
        // Neither the refusal nor the cancelled call made this account join the room.
        assertFalse(ChatServer.get().rooms().members(room).containsKey(me));
    }

    @Test
    public void answeredCallJoinsTheRoomAnswersOthersBusyAndEndsOnHangUp() {
        Peer caller = new Peer();
        int room = invite(caller);
        VideoingRoomAct call = answer();
        assertTrue(ChatServer.get().rooms().members(room).containsKey(me));
        // Answering tells the caller through an ADD_VIDEO text.
        assertEquals(YNGloable.ADD_VIDEO, caller.last());
        assertTrue(caller.heard.contains(ChatRooms.CAMERA_ON + ":" + me));
        assertEquals(caller.id, video(call).getViewByIndex(1).getIdentifier());
        assertEquals(View.VISIBLE, call.findViewById(R.id.shrink_layout).getVisibility());

        Peer other = new Peer();
        // Room 77 never exists; a call arriving during a call is answered VIDEO_BUSY and starts no
        // screen.
        other.send(me, YNGloable.VIDEO_CALL + 77);
        idle();
        assertEquals(YNGloable.VIDEO_BUSY, other.last());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        caller.hangUp(me, room);
        idle();
        assertTrue(call.isFinishing());
        closeFinished();
        assertTrue(ChatServer.get().rooms().members(room).isEmpty());
        assertEquals(room, quitRoom());
        assertFalse(YNGloable.getInstance().isVideoing);
    }

    @Test
    public void controlsChangeWhatIsSentAndTheirIcons() {
        Peer caller = new Peer();
        int room = invite(caller);
        VideoingRoomAct call = answer();
        // The test reads this same member record after each click, so the controls must change it
        // in place.
        ChatRooms.Member sent = ChatServer.get().rooms().members(room).get(me);
        // Answering sends with the mic and camera on, beauty at 5 and camera 0.
        assertTrue(sent.mic && sent.camera && sent.beauty == 5 && sent.cameraId == 0);

        click(call, R.id.enable_mic);
        assertFalse(sent.mic);
        assertEquals(R.drawable.ic_mic_off, icon(call, R.id.enable_mic));
        click(call, R.id.rollover);
        // Rollover switches the camera from 0 to 1.
        assertEquals(1, sent.cameraId);
        click(call, R.id.enable_camera);
        assertFalse(sent.camera);
        // Turning the camera off is heard by the caller as CAMERA_OFF for this account.
        assertEquals(ChatRooms.CAMERA_OFF + ":" + me, caller.heard.get(caller.heard.size() - 1));
        assertEquals(R.drawable.ic_camera_off, icon(call, R.id.enable_camera));
        click(call, R.id.beauty);
        // Beauty toggles from 5 to 0; the second click below restores 5.
        assertEquals(0, sent.beauty, 0);

        click(call, R.id.enable_mic);
        click(call, R.id.enable_camera);
        // The camera comes back on as the back one, rolled over to before it went off.
        assertTrue(sent.camera && sent.cameraId == 1);
        click(call, R.id.beauty);
        // A second rollover goes back from camera 1 to camera 0.
        click(call, R.id.rollover);
        assertTrue(sent.mic && sent.camera && sent.beauty == 5 && sent.cameraId == 0);
        assertEquals(R.drawable.ic_mic_on, icon(call, R.id.enable_mic));
        assertEquals(R.drawable.ic_camera_on, icon(call, R.id.enable_camera));

        click(call, R.id.quit_btn);
        closeFinished();
        assertEquals(YNGloable.HUNG_UP_VIDEO, caller.last());
    }

    /** A connected call's control bar on a 320 dp screen: every control has width, every word room for its characters. */
    @Test
    @Config(qualifiers = "w320dp")
    public void theBarGivesEveryControlWidthAndEachWordItsCharacters() {
        invite(new Peer());
        VideoingRoomAct call = answer();
        // Each control must have some width. A text control must also be at least its text size
        // times its character count wide, so four characters at 14 px need at least 56 px.
        for (int id : new int[]{R.id.enable_mic, R.id.enable_camera, R.id.beauty, R.id.shrink_btn, R.id.rollover, R.id.quit_btn}) {
            View control = call.findViewById(id);
            assertTrue(control.getWidth() > 0);
            if (control instanceof TextView) {
                TextView word = (TextView) control;
                assertTrue(word.getWidth() >= word.getTextSize() * word.getText().length());
            }
        }
    }

    @Test
    public void homeShrinksTheCallAFinishingCallScreenDoesNot() {
        invite(new Peer());
        // Hanging up leaves the call screen finishing.
        click(answer(), R.id.quit_btn);
        // The hung-up screen, the app's last, stops finishing.
        ActivityController<?> screen = screens.remove(screens.size() - 1);
        screen.pause().stop();
        idle();
        // A finishing screen that stops starts no floating window.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        screen.destroy();

        // Home: the app's last screen stops and is not finishing.
        invite(new Peer());
        VideoingRoomAct call = answer();
        AVRootView video = video(call);
        screen = screens.remove(screens.size() - 1);
        // A call screen that stops without finishing makes the app finish it and start the
        // floating service.
        screen.pause().stop();
        idle();
        assertTrue(call.isFinishing());
        screen.destroy();
        openFloating();
        // The call's video view now sits in the floating window's contentLayout.
        assertEquals(R.id.contentLayout, ((View) video.getParent()).getId());
    }

    @Test
    public void turningThePhoneKeepsTheCall() {
        int room = invite(new Peer());
        VideoingRoomAct call = answer();
        ActivityController<?> screen = screens.get(screens.size() - 1);
        Configuration landscape = new Configuration(call.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity gets the landscape configuration; assertSame shows it was not recreated.
        screen.configurationChange(landscape);
        idle();
        assertSame(call, screen.get());
        assertFalse(call.isFinishing());
        assertTrue(ChatServer.get().rooms().members(room).containsKey(me));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // No room was left and no floating window was started.
        assertTrue(host.events("quitRoom").isEmpty());
    }

    @Test
    public void shrinkToTheFloatingWindowAndBack() {
        Peer caller = new Peer();
        int room = invite(caller);
        VideoingRoomAct call = answer();
        AVRootView video = video(call);

        // Without the overlay permission the screen asks for it and opens the system's settings.
        ShadowSettings.setCanDrawOverlays(false);
        click(call, R.id.shrink_btn);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's positive button opens the system's overlay permission settings.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(call).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back with the permission granted, the screen finishes itself and starts the
        // floating service.
        screens.get(screens.size() - 1).pause().resume();
        assertTrue(call.isFinishing());
        closeFinished();
        openFloating();
        // The same video view now sits in the floating window, and the room is kept.
        assertEquals(R.id.contentLayout, ((View) video.getParent()).getId());
        assertTrue(ChatServer.get().rooms().members(room).containsKey(me));

        // The call goes on in the window: a new call is answered busy.
        Peer other = new Peer();
        other.send(me, YNGloable.VIDEO_CALL + 77);
        idle();
        assertEquals(YNGloable.VIDEO_BUSY, other.last());

        // A tap brings the same call back full screen.
        tap(video);
        // The tap makes the service stop itself and start VideoingRoomAct, which takes the same
        // AVRootView back into its container.
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        call = open(VideoingRoomAct.class);
        assertSame(video, ((RelativeLayout) call.findViewById(R.id.container)).getChildAt(0));
        assertTrue(ChatServer.get().rooms().members(room).containsKey(me));

        // Shrunk again, the caller hangs up: the window closes and the room is left.
        click(call, R.id.shrink_btn);
        closeFinished();
        openFloating();
        caller.hangUp(me, room);
        idle();
        // A hang-up while floating stops the window and leaves the room.
        assertTrue(shadowOf(floating.get()).isStoppedBySelf());
        floating.destroy();
        assertTrue(ChatServer.get().rooms().members(room).isEmpty());
        assertFalse(YNGloable.getInstance().isVideoing);

        // The next call answered joins its own room.
        Peer next = new Peer();
        int nextRoom = invite(next);
        answer();
        // The next answered call joins its own room.
        assertTrue(ChatServer.get().rooms().members(nextRoom).containsKey(me));
        next.hangUp(me, nextRoom);
        idle();
        closeFinished();
    }

    @Test
    public void aClickListenerOnTheCallsVideoHearsATap() {
        invite(new Peer());
        AVRootView video = video(answer());
        List<View> clicked = new ArrayList<>();
        // A tap (down and up at the same point) reaches the view's own click listener once.
        video.setOnClickListener(clicked::add);
        tap(video);
        assertEquals(Collections.singletonList(video), clicked);
    }

    @Test
    public void theSystemDoesNotRestartTheFloatingWindowAfterTheAppDies() {
        invite(new Peer());
        click(answer(), R.id.shrink_btn);
        closeFinished();
        // Peeked, not taken, so that openFloating still gets this intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        openFloating();
        // Asked again with start id 2, the service answers START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, floating.get().onStartCommand(start, 0, 2));
    }

    /** The chat screen JS opens (startChatAct), and its video-call button. */
    private StartRoomActivity placeCall(Peer peer) {
        // The conversation type is passed as the ordinal of C2C, as a string.
        im.startChatAct(peer.id, String.valueOf(TIMConversationType.C2C.ordinal()));
        ChatActivity chat = open(ChatActivity.class);
        chat.findViewById(R.id.chat_video).performClick();
        // The chat screen is finished by the test; closeFinished below destroys it once the call
        // screen is open.
        chat.finish();
        StartRoomActivity call = open(StartRoomActivity.class);
        closeFinished();
        return call;
    }

    private int invitedRoom(Peer peer) {
        assertTrue(peer.last().startsWith(YNGloable.VIDEO_CALL));
        // If the last text is VIDEO_CALL followed by "1001", this returns 1001.
        return Integer.parseInt(peer.last().substring(YNGloable.VIDEO_CALL.length()));
    }

    /** The peer creates a room and invites this device's account to it. */
    private int invite(Peer peer) {
        int room = ++rooms;
        peer.enter(room, true);
        // Sent after the Peer has entered, so that the room exists when the invitation arrives.
        peer.send(me, YNGloable.VIDEO_CALL + room);
        idle();
        return room;
    }

    private VideoingRoomAct answer() {
        VideoCallAct ring = open(VideoCallAct.class);
        // Answering starts VideoingRoomAct and finishes the ringing screen, which closeFinished
        // then destroys.
        ring.findViewById(R.id.answer_layout).performClick();
        VideoingRoomAct call = open(VideoingRoomAct.class);
        closeFinished();
        return call;
    }

    private <T extends Activity> T open(Class<T> type) {
        // Intents are taken in the order the app started them, so every started screen must be
        // opened before the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the controller is kept so that closeFinished and
        // logout can end it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    /** The roomId of the last quitRoom event JS heard. */
    private int quitRoom() {
        List<Object> quits = host.events("quitRoom");
        // The quitRoom payload is a ReadableMap holding the room under roomId.
        return ((ReadableMap) quits.get(quits.size() - 1)).getInt("roomId");
    }

    private void openFloating() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Built from the intent the app started, then created and given its first start command
        // with start id 1.
        floating = Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);
    }

    /** Android's part: the screens the app finished are stopped and destroyed. */
    private void closeFinished() {
        // Idles first so that finish calls still posted on the looper take effect before the
        // check.
        idle();
        // Loops over a copy because finished controllers are removed from screens in the loop.
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
        // Idles again so that work posted while the screens were being destroyed runs.
        idle();
    }

    private static AVRootView video(Activity call) {
        // A call screen's video is the first child of its container.
        return (AVRootView) ((RelativeLayout) call.findViewById(R.id.container)).getChildAt(0);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static int icon(Activity screen, int id) {
        // The resource id the control's current drawable was made from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    private static String sig(String id) {
        return ChatServer.get().userSig(Constants.SDK_APPID, id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
