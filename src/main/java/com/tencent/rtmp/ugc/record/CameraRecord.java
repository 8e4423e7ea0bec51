/*
 * Camera-based recording front end. Most public calls wrap their arguments in a task object and
 * hand it to postTask, so the work happens inside those tasks rather than in these methods. Calls
 * that return a boolean return true as soon as the task is handed over, not when the change has
 * worked. startRecord runs the base class step before posting its task, while stopRecord posts its
 * task before the base step. getBgmDuration is answered directly, through recordHelper.
 */
package com.tencent.rtmp.ugc.record;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * UGC录制实现类(相机录制)
 */
public final class CameraRecord extends BaseRecord {
    /**
     * Camera-side engine, created with this recorder and the caller's RecordCallback.
     */
    CameraRecordEngine cameraEngine;
    /**
     * Helper created with this recorder; this class uses it only for getBgmDuration.
     */
    RecordHelper recordHelper;

    public CameraRecord(Context context, RecordCallback callback) {
        super(context);
        cameraEngine = new CameraRecordEngine(context, this, callback);
        recordHelper = new RecordHelper(context, this);
    }

    /**
     * 接口实现方法，开始录制
     */
    @Override
    public final void startRecord() {
        super.startRecord();

        postTask(new StartRecordTask(this));
    }

    /**
     * 接口实现方法，结束录制
     *
     * @param cancel 是否取消录制
     */
    @Override
    public final void stopRecord(boolean cancel) {
        // The stop task is posted ahead of the base stop step, and the cancel flag goes only to
        // the base class, not to the task.
        postTask(new StopRecordTask(this));
        super.stopRecord(cancel);
    }

    /**
     * 接口实现方法，开启相机预览
     *
     * @param view 相机预览View
     */
    public final void startCameraPreview(TXCloudVideoView view) {
        // A null view is logged and ignored, and no preview task is posted.
        if (view == null) {
            TXLog.e("TXUGCCameraRecord", "startCameraPreview error when view is null");
        } else {
            postTask(new StartPreviewTask(this, view));
        }
    }

    /**
     * 接口实现方法，暂停录制
     */
    public final void pauseRecord() {
        postTask(new PauseRecordTask(this));
    }

    /**
     * 设置录制的静音状态
     *
     * @param isMute 录制的静音状态
     */
    public final void setMute(boolean isMute) {
        postTask(new SetMuteTask(this, isMute));
    }

    /**
     * 设置录制的输出视频大小
     *
     * @param width  宽
     * @param height 高
     */
    public final void setVideoSize(int width, int height) {
        postTask(new SetVideoSizeTask(this, width, height));
    }

    /**
     * 接口实现方法，设置美颜等级
     *
     * @param level 美颜等级
     */
    public final void setBeautyLevel(int level) {
        postTask(new SetBeautyLevelTask(this, level));
    }

    public final void setWhiteningLevel(int level) {
        postTask(new SetWhiteningLevelTask(this, level));
    }

    /**
     * 接口实现方法，设置水印图片
     *
     * @param watermarkBitmap 水印图片
     */
    public final void setWatermark(Bitmap watermarkBitmap) {
        postTask(new SetWatermarkTask(this, watermarkBitmap));
    }

    /**
     * 接口实现方法，设置BGM
     *
     * @param BGMPath BGM文件地址
     */
    public final void setBgmPath(String BGMPath) {
        postTask(new SetBgmPathTask(this, BGMPath));
    }

    /**
     * 接口实现方法，播放BGM
     *
     * @param musicPath 音乐文件地址
     * @param loop      是否循环播放
     */
    public final void playBgm(String musicPath, boolean loop) {
        postTask(new PlayBgmTask(this, musicPath, loop));
    }

    /**
     * 设置混音的BGM音量
     *
     * @param volume 音量值
     */
    public final void setBgmVolume(float volume) {
        postTask(new SetBgmVolumeTask(this, volume));
    }

    /**
     * 切换摄像头
     *
     * @param isFront true表示前置摄像头，false表示后置摄像头。
     */
    public final void setFrontCamera(boolean isFront) {
        postTask(new SetFrontCameraTask(this, isFront));
    }

    /**
     * 接口实现方法，设置滤镜，图片路径
     *
     * @param path 图片路径
     * @return 设置是否成功
     */
    public final boolean setFilterPath(String path) {
        postTask(new SetFilterTask(this, path));
        return true;
    }

    /**
     * 接口实现方法，切换前后摄像头
     *
     * @return 切换是否成功
     */
    public final boolean switchCamera() {
        postTask(new SwitchCameraTask(this));
        return true;
    }

    /**
     * 接口实现方法，设置美颜强度
     *
     * @param filterIntensity 美颜强度
     * @return 设置是否成功
     */
    public final boolean setBeautyIntensity(float filterIntensity) {
        postTask(new SetBeautyIntensityTask(this, filterIntensity));
        return true;
    }

    /**
     * 接口实现方法，设置Zoom接口
     *
     * @param x 缩放值
     * @return 设置是否成功
     */
    public final boolean setZoom(float x) {
        postTask(new SetZoomTask(this, x));
        return true;
    }

    /**
     * 获取音乐文件时长
     *
     * @param musicPath 音乐文件路径
     * @return >0 时长 0 不支持
     */
    public final int getBgmDuration(String musicPath) {
        // Answered on the calling thread; any exception, or a null recordHelper, gives 0, which
        // the doc comment above treats as unsupported.
        try {
            if (recordHelper != null) {
                return recordHelper.getBgmDuration(musicPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置背景音监听Listener
     *
     * @param listener 监听Listener
     */
    public final void setBgmNotify(TXRecordCommon.ITXBGMNotify listener) {
        postTask(new SetBgmNotifyTask(this, listener));
    }


    /**
     * 接口实现方法，初始化Mux
     */
    @Override
    protected final void initMuxer() {
        try {
            // The muxer is created once and reused while it is non-null; it writes to the
            // inherited outputPath.
            if (muxer == null) {
                muxer = new RecordMuxer(outputPath, true);
            }
        } catch (Exception e) {
            // A failed construction is only logged, which leaves muxer null, so a later call tries
            // again.
            e.printStackTrace();
            TXLog.e("TXUGCCameraRecord", "record: start muxier error");
        }
    }
}
