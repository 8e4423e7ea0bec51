/*
 * Checks that running a PushEventTask with event -1307 clears isPushing on a publisher that has no
 * listener set.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushEventTaskTest {

    @Test
    public void aFailedPushStopsThePublisherWithNoListenerSet() {
        LivePublisher publisher = new LivePublisher();
        publisher.isPushing = true;
        new PushEventTask(publisher, -1307, new Bundle()).run();
        assertFalse(publisher.isPushing);
    }
}
