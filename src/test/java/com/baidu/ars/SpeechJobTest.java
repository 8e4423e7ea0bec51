/*
 * Robolectric tests that drive ArsRNMethod through a ReactHost and feed it sentences through
 * SpeechStandIn. Each test then checks the text or error that reaches JS as observeArcResult
 * events. setUp builds a fresh host and calls init before every test. tearDown releases both
 * wakeup and recognition, so no listener survives into the next test.
 */
package com.baidu.ars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.ars.ui.BaiduASRDigitalDialog;
import com.baidu.speech.SpeechStandIn;
import com.dalbetor.doctor.R;
import com.dalbetor.doctor.host.ReactHost;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.IM.rnMethod.EmitterCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpeechJobTest {
    private ReactHost host;
    private ArsRNMethod speech;

    @Before
    public void setUp() throws Exception {
        // A new host per test has an empty event list, so the event counts below start from zero.
        host = ReactHost.start();
        speech = host.module(ArsRNMethod.class);
        speech.init();
    }

    @After
    public void tearDown() {
        speech.wakeupRelease();
        speech.recogRelease();
    }

    @Test
    public void wakeWordOpensTheDialogWhichShowsWhatItHears() {
        ArsRNMethod.wakeupStart();
        SpeechStandIn.hear("hello doctor");

        // The wake word must start exactly one activity. The final assertNull shows that hearing
        // the second sentence started no other.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaiduASRDigitalDialog.class.getName(), opened.getComponent().getClassName());
        BaiduASRDigitalDialog dialog = Robolectric.buildActivity(BaiduASRDigitalDialog.class, opened).setup().get();
        SpeechStandIn.hear("blood sugar");

        assertEquals("blood sugar", ((TextView) dialog.findViewById(R.id.asr_dialog_text)).getText().toString());
        // Only the sentence heard in the dialog becomes an event; the wake word itself adds no
        // observeArcResult.
        assertEquals(Collections.singletonList("blood sugar"), host.events(EmitterCenter.observeArcResult));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recognitionSendsTheTextHeardAndCancelSendsNothing() {
        speech.recogStart();
        SpeechStandIn.hear("measure my pressure");
        assertEquals(Collections.singletonList("measure my pressure"), host.events(EmitterCenter.observeArcResult));

        // Cancelling right after a second start means the later sentence adds nothing, so the
        // count stays at the single event from the first sentence.
        speech.recogStart();
        speech.recogCancel();
        SpeechStandIn.hear("too late");
        assertEquals(1, host.events(EmitterCenter.observeArcResult).size());
    }

    @Test
    public void recogniserErrorReachesJs() {
        speech.recogStart();
        SpeechStandIn.fail(7, "no match");

        // Errors come on the same observeArcResult channel as text, but as a map with errorCode
        // and errorMessage instead of a string.
        ReadableMap error = (ReadableMap) host.events(EmitterCenter.observeArcResult).get(0);
        assertEquals(7, error.getInt("errorCode"));
        assertEquals("no match", error.getString("errorMessage"));
    }
}
