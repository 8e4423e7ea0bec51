package com.tencent.rtmp.ugc.record;

/**
 * Stand-in for the TXLive SDK's recording muxer, with the constructor CameraRecord calls (the
 * output path and a flag CameraRecord sets to true). The muxer is not rebuilt: it writes nothing.
 */
final class RecordMuxer {

    final String outputPath;

    RecordMuxer(String outputPath, boolean flag) {
        this.outputPath = outputPath;
    }
}
