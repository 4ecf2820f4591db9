/*
 * Keeps one ZMAliyunDownloader per video id in a map and routes JS commands to the one matching a
 * vid. prepare and updateSource both create a downloader when the vid is new and update its source
 * when it exists, so either can be repeated for the same video without making a second downloader.
 * Every downloader reports back through onEvent, which forwards the event name and payload to the
 * single JS callback. Methods that add or remove entries and getDownloadList share the instance
 * lock; selectItem, start and stop read the map without it. When a download completes the
 * downloader itself calls delete, so finished entries leave the map.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.player.alivcplayerexpand.util.Common;
import com.aliyun.player.source.VidSts;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.common.utils.FileUtils;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZMAliyunDownloadManager implements ZMAliyunDownloader.OnZMAliyunDownloadListener {


    /**
     * Keyed by the VidSts vid, while completion removes by the MediaInfo video id, so the two must
     * match for a finished entry to be dropped.
     */
    private Map<String, ZMAliyunDownloader> mDownloaderMap = new HashMap<>();
    private UniJSCallback mEventCallback = null;
    /**
     * Set only in the copy-success callback, so a failed copy leaves it false and a later call
     * copies again.
     */
    private boolean mIsInitService = false;

    private static ZMAliyunDownloadManager instance;

    private ZMAliyunDownloadManager() {}

    public static ZMAliyunDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ZMAliyunDownloadManager.class) {
                if (instance == null) {
                    instance = new ZMAliyunDownloadManager();
                }
            }
        }
        return instance;
    }

    public void initService(final Context context, String licenseFile) {
        if (!mIsInitService) {
            final String destDir = FileUtils.getDir(context) + GlobalPlayerConfig.ENCRYPT_DIR_PATH;
            Common.getInstance(context).copyAssetsToSD("encrypt", destDir).setFileOperateCallback(new Common.FileOperateCallback() {
                @Override
                public void onSuccess() {
                    // Started only after the assets are in place, with the copied file inside
                    // destDir.
                    PrivateService.initService(context, destDir + "encryptedApp.dat");
                    mIsInitService = true;
                }

                @Override
                public void onFailed(String error) {
                    Toast.makeText(context, "encrypt copy error : " + error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A plain external-storage path, the same one that ZMAliyunDownloader.getSaveDir gives.
     */
    public String getSaveDir() {
        return Environment.getExternalStorageDirectory() + "/AliyunDownloadDir";
    }

    public void setDownLoadCallback(UniJSCallback eventCallback) {
        this.mEventCallback = eventCallback;
    }

    /**
     * Lists only downloaders still in the map, so downloads removed on completion no longer
     * appear. Order follows the HashMap and is not stable. Synchronized with the methods that
     * change the map, because JS calls this off the UI thread.
     */
    public synchronized JSONArray getDownloadList() {
        JSONArray jsonArray = new JSONArray();
        Iterator<String> iterator = mDownloaderMap.keySet().iterator();
        while (iterator.hasNext()) {
            String vid = iterator.next();
            ZMAliyunDownloader zmAliyunDownloader = mDownloaderMap.get(vid);
            if (zmAliyunDownloader != null) {
                jsonArray.add(zmAliyunDownloader.getDownloadInfo());
            }
        }
        return jsonArray;
    }

    public synchronized void prepare(Context context, JSONObject extInfo) {
        // If the converted VidSts is null or has an empty vid, nothing is created and no event is
        // sent.
        VidSts vidSts = JSON.toJavaObject(extInfo, VidSts.class);
        if (vidSts != null && !TextUtils.isEmpty(vidSts.getVid())) {
            ZMAliyunDownloader downloader = mDownloaderMap.get(vidSts.getVid());
            if (downloader == null) {
                downloader = new ZMAliyunDownloader(context, this);
                // Added to the map before prepare, so getDownloadList already lists it, with null
                // mediaInfo and zero progress, while preparation is pending.
                mDownloaderMap.put(vidSts.getVid(), downloader);
                downloader.prepare(vidSts);
            } else {
                // For a known vid the existing downloader is reused and only its source changes;
                // prepare is not run again.
                downloader.updateSource(vidSts);
            }
        }
    }

    public void selectItem(String vid, int currentIndex) {
        // vid must be the key used in prepare; an unknown vid does nothing.
        ZMAliyunDownloader downloader = mDownloaderMap.get(vid);
        if (downloader != null) {
            downloader.selectItem(currentIndex);
        }
    }

    /**
     * Same create-or-update logic as prepare with the branches in the other order, so both give
     * the same result for any input.
     */
    public synchronized void updateSource(Context context, JSONObject extInfo) {
        VidSts vidSts = JSON.toJavaObject(extInfo, VidSts.class);
        if (vidSts != null && !TextUtils.isEmpty(vidSts.getVid())) {
            ZMAliyunDownloader downloader = mDownloaderMap.get(vidSts.getVid());
            if (downloader != null) {
                downloader.updateSource(vidSts);
            } else {
                downloader = new ZMAliyunDownloader(context, this);
                mDownloaderMap.put(vidSts.getVid(), downloader);
                downloader.prepare(vidSts);
            }
        }
    }

    public void start(String vid) {
        ZMAliyunDownloader downloader = mDownloaderMap.get(vid);
        if (downloader != null) {
            downloader.start();
        }
    }

    public void stop(String vid) {
        ZMAliyunDownloader downloader = mDownloaderMap.get(vid);
        if (downloader != null) {
            downloader.stop();
        }
    }

    public synchronized void delete(String vid) {
        ZMAliyunDownloader downloader = mDownloaderMap.get(vid);
        if (downloader != null) {
            // Stopped and released before the entry is removed; deleteFile is not called, so files
            // already written stay on disk.
            downloader.stop();
            downloader.release();
            mDownloaderMap.remove(vid);
        }
    }

    @Override
    public void onEvent(String event, Object data) {
        // Every downloader shares this one callback, so JS tells them apart by the videoId in the
        // payload, which is absent until that downloader's onPrepared.
        CallbackUtil.onKeepAliveCallback(event, data, mEventCallback);
    }
}
