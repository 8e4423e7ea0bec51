package com.tencent.rtmp.ugc.record;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Stand-in for the TXLive SDK's recording helper, with the member CameraRecord calls: the length
 * of a music file in milliseconds, read from the file's own metadata.
 */
final class RecordHelper {

    RecordHelper(Context context, CameraRecord record) {
    }

    int getBgmDuration(String musicPath) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(musicPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(duration);
        } finally {
            retriever.release();
        }
    }
}
