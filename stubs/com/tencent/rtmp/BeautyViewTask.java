package com.tencent.rtmp;

/**
 * Stand-in for the TXLive SDK's task that PushEventTask posts to the publisher's main handler for
 * the beauty view's work. The renderer is not rebuilt, so it does nothing when it runs.
 */
final class BeautyViewTask implements Runnable {

    BeautyViewTask(PushEventTask task) {
    }

    @Override
    public final void run() {
    }
}
