/*
 * Holds one process-wide AliMediaDownloader and relays its prepared, progress, error and
 * completion events to a single JS callback. getInstance creates the lone manager lazily, and init
 * must run before getAliDownloader returns anything but null. init registers this object as all
 * four listeners on the downloader it creates. Each event is passed to
 * CallbackUtil.onKeepAliveCallback with its name and a payload, so JS tells events apart by name.
 * initService is separate: it copies bundled assets and starts the private service only after the
 * copy succeeds.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.player.alivcplayerexpand.util.Common;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.common.utils.FileUtils;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class AliDownloadManager implements AliMediaDownloader.OnPreparedListener, AliMediaDownloader.OnProgressListener, AliMediaDownloader.OnErrorListener, AliMediaDownloader.OnCompletionListener {

    /**
     * Null until init runs; a later init call replaces it with a freshly created downloader.
     */
    private AliMediaDownloader mAliDownloader = null;
    /**
     * Read when each event arrives, so a callback set after init still gets later events; while it
     * is null, events are passed on with a null callback.
     */
    private UniJSCallback mEventCallback = null;
    private Map<String, AliMediaDownloader> mDownloaderMap = new HashMap<>();
    /**
     * Set only in the copy-success callback, so after a failed copy it stays false and a later
     * call copies again.
     */
    private boolean mIsInitService = false;


    private static AliDownloadManager instance;

    private AliDownloadManager() {}

    /**
     * Checks once without the lock and again inside it, so only the first of several concurrent
     * callers builds the instance and later calls skip locking.
     */
    public static AliDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AliDownloadManager.class) {
                if (instance == null) {
                    instance = new AliDownloadManager();
                }
            }
        }
        return instance;
    }

    public void initService(final Context context, String licenseFile) {
        if (!mIsInitService) {
            // The copy target is the FileUtils app directory plus
            // GlobalPlayerConfig.ENCRYPT_DIR_PATH; that same path plus "encryptedApp.dat" is what
            // the service is given.
            final String destDir = FileUtils.getDir(context) + GlobalPlayerConfig.ENCRYPT_DIR_PATH;
            Common.getInstance(context).copyAssetsToSD("encrypt", destDir).setFileOperateCallback(new Common.FileOperateCallback() {
                @Override
                public void onSuccess() {
                    // Runs only once the asset copy has finished, because the service is pointed
                    // at the copied file.
                    PrivateService.initService(context, destDir + "encryptedApp.dat");
                    mIsInitService = true;
                }

                @Override
                public void onFailed(String error) {
                    // A failed copy shows only a toast; no event reaches JS.
                    Toast.makeText(context, "encrypt copy error : " + error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void init(Context context) {
        mAliDownloader = AliDownloaderFactory.create(context);
        // Fixed external-storage path; AliDownloaderModule.setSaveDir can change it on this same
        // downloader later.
        mAliDownloader.setSaveDir(Environment.getExternalStorageDirectory() + "/AliyunDownloadDir");

        // 添加准备回调~
        mAliDownloader.setOnPreparedListener(this);
        // 添加进度回调
        mAliDownloader.setOnProgressListener(this);
        // 添加错误回调
        mAliDownloader.setOnErrorListener(this);
        // 添加完成回调
        mAliDownloader.setOnCompletionListener(this);
    }

    public AliMediaDownloader getAliDownloader() {
        return mAliDownloader;
    }

    public void setDownLoadCallback(UniJSCallback eventCallback) {
        this.mEventCallback = eventCallback;
    }

    @Override
    public void onPrepared(MediaInfo mediaInfo) {
        // MediaInfo is converted with fastjson so JS receives a plain object.
        CallbackUtil.onKeepAliveCallback("onPrepared", JSON.toJSON(mediaInfo), mEventCallback);
    }

    @Override
    public void onDownloadingProgress(int percent) {
        CallbackUtil.onKeepAliveCallback("onDownloadingProgress", percent, mEventCallback);
    }

    @Override
    public void onProcessingProgress(int percent) {
        CallbackUtil.onKeepAliveCallback("onProcessingProgress", percent, mEventCallback);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        CallbackUtil.onKeepAliveCallback("onError", JSON.toJSON(errorInfo), mEventCallback);
    }

    @Override
    public void onCompletion() {
        // Completion carries no data, so the event name goes with a null payload.
        CallbackUtil.onKeepAliveCallback("onCompletion", null, mEventCallback);
    }
}
