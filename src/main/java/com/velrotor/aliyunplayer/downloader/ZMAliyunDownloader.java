/*
 * Wraps one AliMediaDownloader for one video and caches the last source, the MediaInfo and both
 * progress percentages, so getDownloadInfo can report state at any time. The constructor points
 * the downloader at the fixed save directory and registers this object for all four events; the
 * manager then calls prepare or updateSource on each new instance. Each event updates the cache
 * and reaches the listener as a JSON payload tagged with the video id once MediaInfo is known.
 * Completion also adds the file path and asks the manager to delete this entry.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidSts;

public class ZMAliyunDownloader implements AliMediaDownloader.OnPreparedListener, AliMediaDownloader.OnProgressListener, AliMediaDownloader.OnErrorListener, AliMediaDownloader.OnCompletionListener {

    /**
     * Set by prepare or updateSource and read only by getDownloadInfo; a null source leaves the
     * previous one in place.
     */
    private VidSts mVidSts = null;
    private MediaInfo mMediaInfo = null;
    /**
     * Last reported percentage, 0 until the first progress event; errors do not reset it.
     */
    private int mDownloadingProgress = 0;
    private int mProcessingProgress = 0;
    private AliMediaDownloader mDownloader = null;
    private OnZMAliyunDownloadListener mDownloadListener;

    public static String getSaveDir(Context context){
        return Environment.getExternalStorageDirectory() +"/AliyunDownloadDir";
    }

    public ZMAliyunDownloader(Context context, OnZMAliyunDownloadListener listener) {
        mDownloadListener = listener;
        mDownloader = AliDownloaderFactory.create(context);
        // Set before any prepare, so every file of this downloader lands under getSaveDir.
        mDownloader.setSaveDir(getSaveDir(context));

        // 添加准备回调~
        mDownloader.setOnPreparedListener(this);
        // 添加进度回调
        mDownloader.setOnProgressListener(this);
        // 添加错误回调
        mDownloader.setOnErrorListener(this);
        // 添加完成回调
        mDownloader.setOnCompletionListener(this);
    }

    public void prepare(VidSts vidSts) {
        if (vidSts != null) {
            mVidSts = vidSts;
            mDownloader.prepare(vidSts);
        }
    }

    public void selectItem(int currentIndex) {
        mDownloader.selectItem(currentIndex);
    }

    public void updateSource(VidSts vidSts) {
        if (vidSts != null) {
            mVidSts = vidSts;
            mDownloader.updateSource(vidSts);
        }
    }

    public void start() {
        mDownloader.start();
    }

    public void stop() {
        mDownloader.stop();
    }

    public void deleteFile() {
        mDownloader.deleteFile();
    }

    public void release() {
        mDownloader.release();
    }

    public JSONObject getDownloadInfo() {
        JSONObject jsonObject = new JSONObject();
        // Before onPrepared, mediaInfo is empty and both progress values are still 0.
        jsonObject.put("vidSts", JSON.toJSON(mVidSts));
        jsonObject.put("mediaInfo", JSON.toJSON(mMediaInfo));
        jsonObject.put("downloadingProgress", mDownloadingProgress);
        jsonObject.put("processingProgress", mProcessingProgress);
        return jsonObject;
    }

    @Override
    public void onPrepared(MediaInfo mediaInfo) {
        // Cached first, because the progress, error and completion payloads take videoId from it.
        mMediaInfo = mediaInfo;
        if (mDownloadListener != null) {
            mDownloadListener.onEvent("onPrepared", JSON.toJSON(mediaInfo));
        }
    }

    @Override
    public void onDownloadingProgress(int percent) {
        mDownloadingProgress = percent;
        if (mDownloadListener != null) {
            JSONObject jsonObject = new JSONObject();
            // With no MediaInfo yet, the payload holds only the percentage, e.g.
            // {downloadingProgress: 40}.
            if (mMediaInfo != null) {
                jsonObject.put("videoId", mMediaInfo.getVideoId());
            }
            jsonObject.put("downloadingProgress", mDownloadingProgress);
            mDownloadListener.onEvent("onDownloadingProgress", jsonObject);
        }
    }

    @Override
    public void onProcessingProgress(int percent) {
        mProcessingProgress = percent;
        if (mDownloadListener != null) {
            JSONObject jsonObject = new JSONObject();
            if (mMediaInfo != null) {
                jsonObject.put("videoId", mMediaInfo.getVideoId());
            }
            jsonObject.put("processingProgress", mProcessingProgress);
            mDownloadListener.onEvent("onProcessingProgress", jsonObject);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // The error is passed on but not cached, so getDownloadInfo does not show it.
        if (mDownloadListener != null) {
            JSONObject jsonObject = new JSONObject();
            if (mMediaInfo != null) {
                jsonObject.put("videoId", mMediaInfo.getVideoId());
            }
            jsonObject.put("errorInfo", JSON.toJSON(errorInfo));
            mDownloadListener.onEvent("onError", jsonObject);
        }
    }

    @Override
    public void onCompletion() {
        if (mDownloadListener != null) {
            JSONObject jsonObject = new JSONObject();
            if (mMediaInfo != null) {
                jsonObject.put("videoId", mMediaInfo.getVideoId());
            }
            // The path is read from the downloader at completion time.
            jsonObject.put("filePath", mDownloader.getFilePath());
            mDownloadListener.onEvent("onCompletion", jsonObject);
            // Runs after the event is sent, so JS gets filePath before the entry is stopped,
            // released and removed; without MediaInfo or a listener the entry stays in the map.
            if (mMediaInfo != null) {
                ZMAliyunDownloadManager.getInstance().delete(mMediaInfo.getVideoId());
            }
        }
    }

    /**
     * Single-method event sink; ZMAliyunDownloadManager implements it to forward each event to JS.
     */
    public interface OnZMAliyunDownloadListener {
        void onEvent(String event, Object eventData);
    }
}
