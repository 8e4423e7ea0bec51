/*
 * Checks how RawDataDispatcher hands over a cached video frame. A frame cached under a player key
 * reaches that key's registered listener only when the main looper runs, and only once, even
 * though dispatch was called twice. The listener records the frame together with its width, height
 * and rotation.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RawDataDispatcherTest {
    private final List<byte[]> frames = new ArrayList<>();
    private final List<int[]> sizes = new ArrayList<>();
    private final TXLivePlayer.ITXVideoRawDataListener listener = (data, width, height, rotation) -> {
        frames.add(data);
        sizes.add(new int[] {width, height, rotation});
    };

    @Test
    public void cachedFrameReachesTheListenerOnceOnTheMainThread() {
        byte[] frame = {1, 2, 3, 4};
        RawDataDispatcher.registerListener("player", listener);
        RawDataDispatcher.cacheRawData("player", frame);
        RawDataDispatcher.dispatchRawData("player", 2, 2, 90);
        RawDataDispatcher.dispatchRawData("player", 2, 2, 90);
        // Dispatch only posts the delivery, so nothing has arrived before the main looper runs.
        assertEquals(0, frames.size());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
        // The listener gets the very array that was cached.
        assertSame(frame, frames.get(0));
        assertArrayEquals(new int[] {2, 2, 90}, sizes.get(0));
    }
}
