/*
 * Exposes ZMAliyunDownloadManager to uni-app JS, one method per manager operation, keyed by vid
 * where a download is targeted. getSaveDir and getDownloadList run off the UI thread and return
 * values directly; the rest return nothing and report through the callback given to
 * setDownLoadCallback. deleteFile works on the fixed save directory and needs no prepared
 * downloader.
 */
package com.velrotor.aliyunplayer.downloader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ZMAliyunDownloadModule extends UniModule {

    @UniJSMethod
    public void initService(String licenseFile) {
        ZMAliyunDownloadManager.getInstance().initService(mUniSDKInstance.getContext(), licenseFile);
    }

    @UniJSMethod
    public void setDownLoadCallback(UniJSCallback eventCallback) {
        ZMAliyunDownloadManager.getInstance().setDownLoadCallback(eventCallback);
    }

    @UniJSMethod(uiThread = false)
    public String getSaveDir() {
        return ZMAliyunDownloader.getSaveDir(mWXSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public JSONArray getDownloadList() {
        return ZMAliyunDownloadManager.getInstance().getDownloadList();
    }

    @UniJSMethod
    public void prepare(JSONObject extInfo) {
        ZMAliyunDownloadManager.getInstance().prepare(mWXSDKInstance.getContext(), extInfo);
    }

    @UniJSMethod
    public void selectItem(String vid, int currentIndex) {
        ZMAliyunDownloadManager.getInstance().selectItem(vid, currentIndex);
    }

    @UniJSMethod
    public void updateSource(JSONObject extInfo) {
        // Goes to the manager's prepare, which updates the source for a known vid and otherwise
        // creates a downloader, the same outcome as its updateSource.
        ZMAliyunDownloadManager.getInstance().prepare(mWXSDKInstance.getContext(), extInfo);
    }

    @UniJSMethod
    public void start(String vid) {
        ZMAliyunDownloadManager.getInstance().start(vid);
    }

    @UniJSMethod
    public void stop(String vid) {
        ZMAliyunDownloadManager.getInstance().stop(vid);
    }

    @UniJSMethod
    public void delete(String vid) {
        // Stops, releases and forgets the downloader; files already written remain.
        ZMAliyunDownloadManager.getInstance().delete(vid);
    }

    @UniJSMethod
    public void deleteFile(String vid, String quality, int format) {
        // Uses the directory every ZMAliyunDownloader saves to, so vid, quality and format are
        // enough to find the file.
        AliDownloaderFactory.deleteFile(ZMAliyunDownloader.getSaveDir(mWXSDKInstance.getContext()), vid, quality, format);
    }
}
