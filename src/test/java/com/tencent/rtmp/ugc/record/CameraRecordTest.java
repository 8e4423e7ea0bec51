/*
 * Checks that each CameraRecord call posts a task to the main looper in call order instead of
 * acting at once, and that the front or back camera choice reaches cameraEngine only when its task
 * runs. queuedTasks lists the pending callbacks by walking the MessageQueue's private message
 * chain.
 */
package com.tencent.rtmp.ugc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordTest {

    /** The runnables waiting in the main queue, in order (the queue's own list, read as it is). */
    private static List<Class<?>> queuedTasks() {
        List<Class<?>> tasks = new ArrayList<>();
        // mMessages is the head of the queue's chain, and each Message links to the next through
        // its next field.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            tasks.add(m.getCallback().getClass());
        }
        return tasks;
    }

    @Test
    public void callsQueueTheirTasksInOrderAndTheCameraChoiceReachesTheEngine() {
        CameraRecord record = new CameraRecord(RuntimeEnvironment.getApplication(), null);
        // Runs whatever the constructor posted, so that the queue holds only the calls below.
        shadowOf(Looper.getMainLooper()).idle();

        record.startRecord();
        record.setBeautyLevel(5);
        record.setWhiteningLevel(3);
        // The expected list has no task for startCameraPreview(null), so this call queues nothing.
        record.startCameraPreview(null);
        record.setFrontCamera(false);
        record.stopRecord(false);

        assertEquals(Arrays.asList(StartRecordTask.class, SetBeautyLevelTask.class, SetWhiteningLevelTask.class,
                SetFrontCameraTask.class, StopRecordTask.class), queuedTasks());
        // Still true: the queued SetFrontCameraTask has not run yet.
        assertTrue(record.cameraEngine.frontCamera);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(record.cameraEngine.frontCamera);
    }
}
