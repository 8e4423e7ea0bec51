/*
 * Checks whether the app can record audio by opening an 8 kHz mono 16-bit AudioRecord, starting it
 * and reading one short buffer. A thrown exception, a recorder that is not recording, or a read of
 * zero or fewer bytes all count as no permission. The recorder is released on every path before
 * the result is returned.
 */
package com.tencent.video.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class Tools {

 private static final String TAG = "gnn-Tools";
    // Checks the record permission by trying to read a short sample from the microphone
    public static boolean hasRecordPermission() {
        // The minimum buffer size for the same 8 kHz mono 16-bit format used to build the recorder
        // below.
        int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 1280 / 2 = 640 bytes, which is 320 16-bit samples, or 40 ms of audio at 8000 Hz.
        byte[] audioData = new byte[1280 / 2];
        AudioRecord ar = null;
        try {
            ar = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            ar.startRecording();
        } catch (Exception e) {
            // A failure in the constructor or in startRecording counts as no permission. The
            // recorder is released if it was built, but it is not stopped because it never
            // started.
            e.printStackTrace();
            if (ar != null)
                ar.release();
            return false;
        }
        // startRecording can return without throwing yet leave the recorder idle, so the state is
        // checked before reading.
        if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (ar != null) {
                ar.stop();
                ar.release();
            }
            return false;
        } else {
            // No data read means recording is not permitted
            if (ar.read(audioData, 0, audioData.length) <= 0) {
                if (ar != null) {
                    ar.stop();
                    ar.release();
                }
                Log.e(TAG, "\u6ca1\u6709\u83b7\u53d6\u5230\u5f55\u97f3\u6570\u636e\uff0c\u65e0\u5f55\u97f3\u6743\u9650");
                return false;
            } else {
                if (ar != null) {
                    ar.stop();
                    ar.release();
                }
                return true;
            }
        }
    }
}
