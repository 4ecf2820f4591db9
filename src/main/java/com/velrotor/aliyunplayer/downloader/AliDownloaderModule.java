/*
 * Exposes one downloader to uni-app JS, with methods that fetch the downloader held by
 * AliDownloadManager and forward each call to it. Every forwarding method does nothing while init
 * has not yet created that downloader, and those taking a source also ignore a null argument, so
 * calls made too early are dropped without an error. Sources arrive as JSON and fastjson turns
 * them into VidSts or VidAuth, depending on which variant JS calls. The set...Listener methods
 * give the downloader a fresh listener that sends that event to the passed callback, in place of
 * the manager that init registered.
 */
package com.velrotor.aliyunplayer.downloader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class AliDownloaderModule extends UniModule {

    @UniJSMethod
    public void initService(String licenseFile) {
        // Service setup goes to ZMAliyunDownloadManager, so its once-only flag is the one that
        // gates repeat calls from here; licenseFile is handed on unchanged.
        ZMAliyunDownloadManager.getInstance().initService(mUniSDKInstance.getContext(), licenseFile);
    }

    @UniJSMethod
    public void setDownLoadCallback(UniJSCallback eventCallback) {
        // Stored on the manager and read as each event arrives, so it may be set before or after
        // init.
        AliDownloadManager.getInstance().setDownLoadCallback(eventCallback);
    }

    @UniJSMethod
    public void setSaveDir(String saveDir) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // Only reaches a downloader that already exists; with none, the path is dropped rather
            // than kept for later.
            aliDownloader.setSaveDir(saveDir);
        }
    }

    @UniJSMethod
    public void prepare(JSONObject extInfo) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null && extInfo != null) {
            // fastjson maps the JSON keys onto VidSts properties, so JS must use those property
            // names for values to be carried over.
            aliDownloader.prepare(JSON.toJavaObject(extInfo, VidSts.class));
        }
    }

    @UniJSMethod
    public void prepareWithVidAuth(JSONObject extInfo) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null && extInfo != null) {
            // Same as prepare but builds a VidAuth, for sources given by auth info rather than
            // STS.
            aliDownloader.prepare(JSON.toJavaObject(extInfo, VidAuth.class));
        }
    }

    @UniJSMethod
    public void selectItem(int currentIndex) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // currentIndex is passed straight through, with no range check here.
            aliDownloader.selectItem(currentIndex);
        }
    }

    @UniJSMethod
    public void updateSource(JSONObject extInfo) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null && extInfo != null) {
            // Converted the same way as prepare, but given to updateSource on the existing
            // downloader.
            aliDownloader.updateSource(JSON.toJavaObject(extInfo, VidSts.class));
        }
    }

    @UniJSMethod
    public void updateSourceWithVidAuth(JSONObject extInfo) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null && extInfo != null) {
            aliDownloader.updateSource(JSON.toJavaObject(extInfo, VidAuth.class));
        }
    }

    @UniJSMethod
    public void start() {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            aliDownloader.start();
        }
    }

    @UniJSMethod
    public void stop() {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            aliDownloader.stop();
        }
    }

    @UniJSMethod
    public void release() {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // The manager keeps its reference after this, so init must run again to get a fresh
            // downloader.
            aliDownloader.release();
        }
    }

    @UniJSMethod
    public void deleteFile() {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // Acts on the current downloader's own file; deleteFile2 instead names the file and
            // needs no downloader.
            aliDownloader.deleteFile();
        }
    }

    @UniJSMethod
    public void deleteFile2(String saveDir, String vid, String quality, int format) {
        // Static factory call: the file is located from saveDir, vid, quality and format alone, so
        // it works before init or after release.
        AliDownloaderFactory.deleteFile(saveDir, vid, quality, format);
    }

    /**
     * The four listener setters wrap payloads as AliDownloadManager does: objects through
     * JSON.toJSON, percentages as ints, completion as null.
     */
    @UniJSMethod
    public void setOnPreparedListener(UniJSCallback jsCallback) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            aliDownloader.setOnPreparedListener(new AliMediaDownloader.OnPreparedListener() {
                @Override
                public void onPrepared(MediaInfo mediaInfo) {
                    CallbackUtil.onKeepAliveCallback("onPrepared", JSON.toJSON(mediaInfo), jsCallback);
                }
            });
        }
    }

    @UniJSMethod
    public void setOnProgressListener(UniJSCallback jsCallback) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // Both progress kinds share one listener object, so this setter redirects downloading
            // and processing progress together.
            aliDownloader.setOnProgressListener(new AliMediaDownloader.OnProgressListener() {
                @Override
                public void onDownloadingProgress(int percent) {
                    CallbackUtil.onKeepAliveCallback("onDownloadingProgress", percent, jsCallback);
                }

                @Override
                public void onProcessingProgress(int percent) {
                    CallbackUtil.onKeepAliveCallback("onProcessingProgress", percent, jsCallback);
                }
            });
        }
    }

    @UniJSMethod
    public void setOnErrorListener(UniJSCallback jsCallback) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            aliDownloader.setOnErrorListener(new AliMediaDownloader.OnErrorListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    CallbackUtil.onKeepAliveCallback("onError", JSON.toJSON(errorInfo), jsCallback);
                }
            });
        }
    }

    @UniJSMethod
    public void setOnCompletionListener(UniJSCallback jsCallback) {
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if (aliDownloader != null) {
            // Once set, completion goes only to jsCallback, not to the callback from
            // setDownLoadCallback.
            aliDownloader.setOnCompletionListener(new AliMediaDownloader.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    CallbackUtil.onKeepAliveCallback("onCompletion", null, jsCallback);
                }
            });
        }
    }
}
