/*
 * Weex module that lets script code start, pause, resume, delete and list file downloads, backed
 * by a download manager singleton and a database of download entries keyed by URL. Most JS methods
 * look an entry up by URL in the database, ask the manager to add, resume, pause or cancel it, and
 * reply with the entry converted by convertDownloadEntry. Progress reaches script only after
 * onDownloadChangCallback stores a callback and registers the shared watcher; onActivityDestroy
 * clears that callback and unregisters the watcher. Starting a download is refused while the
 * static check flag is false.
 */
package com.zalbetro.downloader;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbetro.downloader.http.ZalbetroCheckManager;
import com.gh.ghdownload.DownloadConfig;
import com.gh.ghdownload.DownloadManager;
import com.gh.ghdownload.db.DBController;
import com.gh.ghdownload.entity.DownloadEntry;
import com.gh.ghdownload.notify.DataWatcher;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ZalbetroDownloaderModule extends WXModule {

    /**
     * Callback kept from onDownloadChangCallback; the watcher reports changes only while it is
     * non-null, and a later registration replaces the earlier one.
     */
    private JSCallback mDownloaderCallback = null;

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clearing the callback first means a change event that still arrives is dropped, and
        // removing the observer stops the manager calling back into this destroyed module.
        mDownloaderCallback = null;
        DownloadManager.getInstance(mWXSDKInstance.getContext()).removeObserver(mDataWatcher);
    }

    //验签
    @JSMethod
    public void checkSignCallback(JSCallback callback) {
        JSONObject obj = new JSONObject();
        // Reports the static check flag as text and adds the app's package name.
        obj.put("checkSign", ZalbetroCheckManager.enable ? "success" : "failuer");
        obj.put("name", mWXSDKInstance.getContext().getPackageName());
        if (callback != null) {
            callback.invoke(obj);
        }

    }

    /**
     * Starts or resumes the download for options.url; null options do nothing. The callback only
     * ever gets an error string, for an empty URL or a rejected name, and success is reported
     * through the change watcher instead.
     */
    @JSMethod
    public void downloadData(JSONObject options, JSCallback callback) {

        // Returns silently, without invoking the callback, when the check flag is off.
        if (!ZalbetroCheckManager.enable) {
            return;
        }

        // Creates the download directory if it is missing, before any entry is queued.
        File file = new File(DownloadConfig.DOWNLOAD_PATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        if (options != null) {
            String url = options.getString("url");
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.invoke("url is null");
                }
                return;
            }
            DownloadEntry entry = DBController.getInstance(mWXSDKInstance.getContext()).queryByUrl(url);
            // An existing record is resumed as is, so a fileName passed now is ignored for a URL
            // already in the database.
            if (entry != null) {//已存在，继续下载
                DownloadManager.getInstance(mWXSDKInstance.getContext()).resume(entry);
            } else {//重新下载
                String filename = options.getString("fileName");
                DownloadEntry newEntry = new DownloadEntry(url);
                if (TextUtils.isEmpty(filename)) {
                    newEntry.name = url.substring(url.lastIndexOf("/") + 1);
                } else {
                    newEntry.name = filename;
                }
                // Rejects names whose resolved path leaves the download directory, such as '../x',
                // before anything is stored.
                if (!isInsideDownloadPath(newEntry.name)) {
                    if (callback != null) {
                        callback.invoke("fileName is invalid");
                    }
                    return;
                }
                // The record is saved before the entry is queued, so later queryByUrl calls from
                // the other methods can find it.
                DBController.getInstance(mWXSDKInstance.getContext()).newOrUpdate(newEntry);
                DownloadManager.getInstance(mWXSDKInstance.getContext()).add(newEntry);
            }
        }
    }

    /**
     * Pauses rather than deletes the entry for options.url, so its record stays and downloadData,
     * receipt or startAllDownloads can resume it. Nothing is reported when no record matches the
     * URL.
     */
    @JSMethod
    public void cancelData(JSONObject options, JSCallback callback) {
        if (options != null) {
            String url = options.getString("url");
            DownloadEntry entry = DBController.getInstance(mWXSDKInstance.getContext()).queryByUrl(url);
            if (entry != null) {
                DownloadManager.getInstance(mWXSDKInstance.getContext()).pause(entry);
                if (callback != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("cancelData", convertDownloadEntry(entry));
                    callback.invoke(obj);
                }
            }
        }
    }

    /**
     * Cancels the download for options.url through the manager; the database record is deleted
     * later by the watcher when it sees the cancel status, and only if a change callback is
     * registered.
     */
    @JSMethod
    public void removeData(JSONObject options, JSCallback callback) {
        if (options != null && options.containsKey("url")) {
            String url = options.getString("url");

            DownloadEntry entry = DBController.getInstance(mWXSDKInstance.getContext()).queryByUrl(url);
            if (entry != null) {
                DownloadManager.getInstance(mWXSDKInstance.getContext()).cancel(entry);
                if (callback != null) {
                    JSONObject obj = new JSONObject();
                    obj.put("removeData", convertDownloadEntry(entry));
                    callback.invoke(obj);
                }
            }
        }
    }

    /**
     * Pauses everything first, then cancels each stored entry and deletes its record directly, so
     * records go even with no watcher registered. The callback gets the success reply even when
     * there was nothing to remove.
     */
    @JSMethod
    public void removeAllData(JSCallback callback) {
        DownloadManager.getInstance(mWXSDKInstance.getContext()).pauseAll();
        ArrayList<DownloadEntry> entries = DBController.getInstance(mWXSDKInstance.getContext()).queryAll();
        if (entries != null && entries.size() > 0) {
            for (DownloadEntry entry : entries) {
                DownloadManager.getInstance(mWXSDKInstance.getContext()).cancel(entry);
                DBController.getInstance(mWXSDKInstance.getContext()).deleteByUrl(entry.url);
            }
        }
        if (callback != null) {
            JSONObject obj = new JSONObject();
            obj.put("removeAll", "success");
            callback.invoke(obj);
        }
    }

    /**
     * Resumes the stored entry for options.url; unknown URLs are ignored and the callback is never
     * invoked.
     */
    @JSMethod
    public void receipt(JSONObject options, JSCallback callback) {
        if (options != null) {
            String url = options.getString("url");
            DownloadEntry entry = DBController.getInstance(mWXSDKInstance.getContext()).queryByUrl(url);
            if (entry != null) {
                DownloadManager.getInstance(mWXSDKInstance.getContext()).resume(entry);
            }
        }

    }

    /**
     * Pauses all tasks but keeps their records, unlike removeAllData.
     */
    @JSMethod
    public void cancelAllDownloads(JSCallback callback) {
        DownloadManager.getInstance(mWXSDKInstance.getContext()).pauseAll();
        if (callback != null) {
            JSONObject obj = new JSONObject();
            obj.put("cancellAll", "success");
            callback.invoke(obj);
        }
    }

    @JSMethod
    public void setDownloadingMaxNum(JSONObject options) {
        // Ignored unless the maxNum key is present.
        if (options != null && options.containsKey("maxNum")) {
            DownloadConfig.getInstance().setMax_download_tasks(options.getIntValue("maxNum"));
        }
    }

    @JSMethod
    public void startAllDownloads() {
        ArrayList<DownloadEntry> entries = DBController.getInstance(mWXSDKInstance.getContext()).queryAll();
        if (entries != null && entries.size() > 0) {
            for (DownloadEntry entry : entries) {
                // Only the done status is skipped, so paused, failed and cancelled entries that
                // still have records are all resumed.
                if (entry.status != DownloadEntry.DownloadStatus.done) {
                    DownloadManager.getInstance(mWXSDKInstance.getContext()).resume(entry);
                }
            }
        }
    }

    /**
     * Replies with every stored entry converted into an array under urls; with no records the
     * array is empty rather than missing.
     */
    @JSMethod
    public void allDownloadsCallback(JSCallback callback) {

        JSONArray array = new JSONArray();

        ArrayList<DownloadEntry> entries = DBController.getInstance(mWXSDKInstance.getContext()).queryAll();
        if (entries != null && entries.size() > 0) {
            for (DownloadEntry entry : entries) {
                array.add(convertDownloadEntry(entry));
            }
        }

        if (callback != null) {
            JSONObject objs = new JSONObject();
            objs.put("urls", array);
            callback.invoke(objs);
        }
    }

    @JSMethod
    public void onDownloadChangCallback(JSCallback callback) {
        // Registers the same watcher on each call, and the stored callback is kept alive so every
        // later change can be sent through it.
        mDownloaderCallback = callback;
        DownloadManager.getInstance(mWXSDKInstance.getContext()).addObserver(mDataWatcher);
    }

    /**
     * Shared watcher: for a cancelled entry it first deletes the record by URL, then sends the
     * converted entry to script. With no callback stored it does nothing, not even the delete.
     */
    private DataWatcher mDataWatcher = new DataWatcher() {
        @Override
        public void onDataChanged(DownloadEntry data) {
            if (mDownloaderCallback != null) {
                if (data.status == DownloadEntry.DownloadStatus.cancel) {
                    DBController.getInstance(mWXSDKInstance.getContext()).deleteByUrl(data.url);//移除下载记录
                }
                // invokeAndKeepAlive lets the same callback fire again for later changes, unlike
                // invoke used by the one-shot replies.
                mDownloaderCallback.invokeAndKeepAlive(convertDownloadEntry(data));
            }
        }
    };

    /**
     * Builds the JSON object sent to script; url and targetURL carry the same value. A null entry
     * gives an empty object.
     */
    private JSONObject convertDownloadEntry(DownloadEntry entry) {
        JSONObject obj = new JSONObject();
        if (entry != null) {
            obj.put("url", entry.url);
            obj.put("targetURL", entry.url);
            obj.put("filename", entry.name);
            // The directory text is joined directly with the name, with no separator added.
            obj.put("filePath", DownloadConfig.DOWNLOAD_PATH + entry.name);

            obj.put("state", convertState(entry.status));
            obj.put("receivedSize", entry.currentLength);
            obj.put("expectedSize", entry.totalLength);
            obj.put("progress", entry.percent);

            obj.put("speed", entry.speed);
        }
        return obj;
    }

    /**
     * Resolves the download directory and directory-plus-name to canonical paths, which removes
     * '..' segments and follows symbolic links, and accepts the name only if the target starts
     * with the directory plus a trailing separator. That separator stops a sibling such as
     * '/data/dl2/x' matching the base '/data/dl'. Empty names and any IOException give false.
     */
    private static boolean isInsideDownloadPath(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String basePath = new File(DownloadConfig.DOWNLOAD_PATH).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(DownloadConfig.DOWNLOAD_PATH + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps statuses to the numbers script expects, 1 for waiting through 8 for cancel, and 0 for
     * null or any other status.
     */
    private int convertState(DownloadEntry.DownloadStatus status) {
        if (status == DownloadEntry.DownloadStatus.waiting) {
            return 1;
        } else if (status == DownloadEntry.DownloadStatus.downloading) {
            return 2;
        } else if (status == DownloadEntry.DownloadStatus.pause) {
            return 3;
        } else if (status == DownloadEntry.DownloadStatus.done) {
            return 4;
        } else if (status == DownloadEntry.DownloadStatus.error) {
            return 5;
        } else if (status == DownloadEntry.DownloadStatus.connecting) {
            return 6;
        } else if (status == DownloadEntry.DownloadStatus.resume) {
            return 7;
        } else if (status == DownloadEntry.DownloadStatus.cancel) {
            return 8;
        } else {
            return 0;
        }
    }

}
