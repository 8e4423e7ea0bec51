/*
 * Checks the screens the IM module starts for JS. startChatAct opens ChatActivity on a
 * conversation, whose list shows "sender: text" rows and whose send button delivers to the other
 * account. startActivityFromJS starts an activity named by class, with the given JSON in a
 * "params" extra. Robolectric only records started intents, so the test builds each activity from
 * the recorded intent.
 */
package com.tencent.IM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbetor.doctor.MainActivity;
import com.dalbetor.doctor.R;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.tencent.IM.imChat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImScreensTest extends ImTest {

    @Test
    public void chatScreenShowsTheConversationAndSends() {
        Peer bob = new Peer(id("bob"));
        String alice = login("alice");
        bob.send(alice, "hi");

        // The second argument is the conversation type as a string, here "1".
        im.startChatAct(bob.session.id, "1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        // The message received before the screen opened is already the first row.
        assertEquals(bob.session.id + ": hi", list.getAdapter().getItem(0));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
        chat.findViewById(R.id.chat_send).performClick();
        // The text reaches the Peer's listener without the looper being idled.
        assertEquals("hello bob", bob.received.get(0));
        assertEquals(alice + ": hello bob", list.getAdapter().getItem(1));
        bob.send(alice, "bye");
        // A message arriving while the screen is open is appended after this account's own row.
        assertEquals(bob.session.id + ": bye", list.getAdapter().getItem(2));
    }

    @Test
    public void startActivityFromJSPassesTheParams() {
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // The host needs a current activity; the module starts the new one from it, so the intent
        // is read from current's shadow.
        host.onHostResume(current);
        im.startActivityFromJS(MainActivity.class.getName(), "{\"page\":1}");
        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"page\":1}", started.getStringExtra("params"));
        try {
            // An unknown class name must throw JSApplicationIllegalArgumentException; reaching the
            // next line fails the test.
            im.startActivityFromJS("no.such.Activity", "");
            throw new AssertionError("no error");
        } catch (JSApplicationIllegalArgumentException expected) {
        }
    }
}
