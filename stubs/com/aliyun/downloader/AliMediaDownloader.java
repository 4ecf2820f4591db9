/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.downloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Downloads one cloud video into its save dir. The service is not reached: the file written holds
 * the media info. Events come on the main looper.
 */
public class AliMediaDownloader {

    private static final int STEP_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSaveDir;
    private Object mSource;
    private MediaInfo mMediaInfo;
    private TrackInfo mTrack;
    private int mProgress;
    private OnPreparedListener mOnPreparedListener;
    private OnProgressListener mOnProgressListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;

    /**
     * One step of the download: a quarter more, then at 100 the file is written and completed.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            mProgress += 25;
            if (mOnProgressListener != null) {
                mOnProgressListener.onDownloadingProgress(mProgress);
            }
            if (mProgress < 100) {
                mHandler.postDelayed(this, STEP_MS);
                return;
            }
            File file = new File(getFilePath());
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), JSON.toJSONString(mMediaInfo).getBytes());
            } catch (IOException e) {
                error(e.toString());
                return;
            }
            if (mOnProgressListener != null) {
                mOnProgressListener.onProcessingProgress(100);
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    public void setSaveDir(String saveDir) {
        mSaveDir = saveDir;
    }

    public void prepare(VidSts source) {
        prepare(source, source.vid, source.quality, source.format);
    }

    public void prepare(VidAuth source) {
        prepare(source, source.vid, source.quality, source.format);
    }

    /**
     * A source with a vid is prepared with one track of its quality and format; one without is an
     * error.
     */
    private void prepare(Object source, String vid, String quality, int format) {
        mSource = source;
        mTrack = null;
        mHandler.post(() -> {
            if (TextUtils.isEmpty(vid)) {
                error("source has no vid");
                return;
            }
            mMediaInfo = MediaInfo.of(vid, quality, format);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mMediaInfo);
            }
        });
    }

    /**
     * New credentials for the prepared video.
     */
    public void updateSource(VidSts source) {
        mSource = source;
    }

    public void updateSource(VidAuth source) {
        mSource = source;
    }

    public void selectItem(int index) {
        if (mMediaInfo != null && index >= 0 && index < mMediaInfo.trackInfos.size()) {
            mTrack = mMediaInfo.trackInfos.get(index);
        }
    }

    /**
     * The file of the selected track, or null while none is selected.
     */
    public String getFilePath() {
        return mTrack == null ? null
                : AliDownloaderFactory.file(mSaveDir, mMediaInfo.videoId, mTrack.vodDefinition, mTrack.vodFormat).getPath();
    }

    public void start() {
        if (mTrack == null) {
            error("no item selected");
            return;
        }
        stop();
        mProgress = 0;
        mHandler.postDelayed(mStep, STEP_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mStep);
    }

    public void release() {
        stop();
    }

    public void deleteFile() {
        if (mTrack != null) {
            new File(getFilePath()).delete();
        }
    }

    private void error(String msg) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(new ErrorInfo(msg));
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    public interface OnProgressListener {
        void onDownloadingProgress(int percent);

        void onProcessingProgress(int percent);
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }
}
