/*
 * Applies one push event to the publisher's encoding state and then reports it to the publisher's
 * listener. Each task carries an event id and its Bundle, and run does all the work. Events 1005
 * and 1006 are acted on only while isPushing is set: they rewrite the bitrate, and for 1005 also
 * the resolution, on the video source objects present. Events 1103 and 1106 move encoding from
 * hardware to software, and -1310 and -1307 call the publisher's error handlers. Every value is
 * read from the publisher when run executes, not when the task is built.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.video.EncodeParams;

final class PushEventTask implements Runnable {

    final LivePublisher publisher;
    final int eventId;
    final Bundle params;

    PushEventTask(LivePublisher publisher, int eventId, Bundle params) {
        this.publisher = publisher;
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public final void run() {
        //动态调整码率和分辨率
        if (1005 == eventId && publisher.isPushing) {
            // EVT_PARAM1 holds the new bitrate and EVT_PARAM2 the new resolution; a missing
            // resolution reads as -1.
            int iBw = params.getInt("EVT_PARAM1", 0);
            int iRe = params.getInt("EVT_PARAM2", -1);
            // A negative resolution returns here, before the failure check and the listener call
            // at the end, so such an event is not passed on to pushListener.
            if (iRe < 0) {
                return;
            }

            if (null != publisher.pushConfig) {
                publisher.pushConfig.mVideoResolution = iRe;
            }
            if (null != publisher.pushConfig) {
                publisher.pushConfig.mVideoBitrate = iBw;
            }
            // Only the first non-null source in the order screenCapture, beautySurface,
            // rawBufferPublisher gets new encode parameters, and pushConfig is updated before
            // createEncodeParams is called.
            if (null != publisher.screenCapture) {
                // 直播视频源为录屏
                EncodeParams.EncodeTaskParams pm = publisher.createEncodeParams(false, false);
                pm.hardwareEncode = publisher.screenCapture.isHardwareEncode();
                publisher.screenCapture.updateEncodeParams(pm);
                TXLog.w("TXLivePublisher", "switch mScreenCapture resolution to " + iRe + ",bitrate to " + iBw);
            } else if (null != publisher.beautySurface && null != publisher.pushConfig) {
                // The beauty surface is released and, if that left the field null, fetched again
                // from videoView before the mirror flag, view task and beauty levels are applied.
                publisher.releaseBeautySurface();

                if (null == publisher.beautySurface) {
                    publisher.beautySurface = publisher.videoView.getBeautySurfaceView();
                }
                publisher.videoView.setUseBeautyView(true);
                // A mirrorType of -1 leaves the encoder mirror setting unchanged; 1 sets
                // mVideoEncoderXMirror to true, and any other value, such as 0, sets it to false.
                if (publisher.mirrorType != -1) {
                    publisher.pushConfig.mVideoEncoderXMirror = publisher.mirrorType == 1;
                }

                // BeautyViewTask is posted to mainHandler and runs later, whereas the beauty and
                // whitening levels below are set on this thread straight away.
                publisher.mainHandler.post(new BeautyViewTask(this));

                publisher.beautySurface.setBeautyLevel(publisher.pushConfig.mBeautyLevel);
                publisher.beautySurface.setWhiteningLevel(publisher.pushConfig.mWhiteningLevel);
                com.tencent.rtmp.video.VideoEffects.refreshBeauty();
                com.tencent.rtmp.video.VideoEffects.refreshWhitening();
                TXLog.w("TXLivePublisher", "switch mBeautySurface resolution to " + iRe + ",bitrate to " + iBw);
            } else if (null != publisher.rawBufferPublisher) {
                // The second argument is true unless videoSourceType is 3.
                EncodeParams.EncodeTaskParams pm = publisher.createEncodeParams(true, 3 != publisher.videoSourceType);
                pm.hardwareEncode = publisher.rawBufferPublisher.isHardwareEncode();
                publisher.rawBufferPublisher.updateEncodeParams(pm);
                TXLog.w("TXLivePublisher", "switch mRawBufferPublisher resolution to " + iRe + ",bitrate to " + iBw);
            }
        } else if (1006 == eventId && publisher.isPushing) {
            //动态调整码率
            int iBw = params.getInt("EVT_PARAM1", 0);
            // Unlike 1005, every non-null source gets the new bitrate, not just the first one
            // found.
            if (null != publisher.pushConfig) {
                publisher.pushConfig.mVideoBitrate = iBw;
            }
            if (publisher.screenCapture != null) {
                publisher.screenCapture.setBitrate(iBw);
                TXLog.w("TXLivePublisher", "change mScreenCapture bitrate to " + iBw);
            }
            if (publisher.beautySurface != null) {
                publisher.beautySurface.setBitrate(iBw);
                TXLog.w("TXLivePublisher", "change mBeautySurface bitrate to " + iBw);
            }
            if (null != publisher.rawBufferPublisher) {
                publisher.rawBufferPublisher.setBitrate(iBw);
                TXLog.w("TXLivePublisher", "change mRawBufferPublisher bitrate to " + iBw);
            }
        } else if (eventId == -1310) {
            publisher.handleStreamError();
        } else if (eventId == 1103) {
            //关闭硬件加速并重新应用配置
            publisher.pushConfig.setHardwareAcceleration(false);
            // The flag is cleared on pushConfig first so that setConfig, given that same object,
            // applies it with hardware acceleration off.
            publisher.setConfig(publisher.pushConfig);
        } else if (eventId == 1106) {
            // Only the first source found that is still hardware encoding is switched to software;
            // the order here, beautySurface, then screenCapture, then rawBufferPublisher, differs
            // from the 1005 branch.
            if (publisher.beautySurface != null && publisher.beautySurface.isHardwareEncode()) {
                EncodeParams.EncodeTaskParams pm = publisher.createEncodeParams(false, false);
                pm.hardwareEncode = false;
                publisher.beautySurface.updateEncodeParams(pm);
            } else if (publisher.screenCapture != null && publisher.screenCapture.isHardwareEncode()) {
                EncodeParams.EncodeTaskParams pm = publisher.createEncodeParams(false, false);
                pm.hardwareEncode = false;
                // 直播视频源为录屏
                publisher.screenCapture.updateEncodeParams(pm);
            } else if (publisher.rawBufferPublisher != null && publisher.rawBufferPublisher.isHardwareEncode()) {
                EncodeParams.EncodeTaskParams pm = publisher.createEncodeParams(false, false);
                pm.hardwareEncode = false;
                publisher.rawBufferPublisher.updateEncodeParams(pm);
            } else {
                //关闭硬件加速并重新应用配置
                publisher.pushConfig.setHardwareAcceleration(false);
                publisher.setConfig(publisher.pushConfig);
            }
        }

        // The listener is called last, after the state changes above. For -1307 the failure
        // handling runs before the listener is told, whether or not a listener is set.
        if (eventId == -1307) {
            publisher.handlePushFailure();
        }
        if (null != publisher.pushListener) {
            publisher.pushListener.onPushEvent(eventId, params);
        }
    }
}
