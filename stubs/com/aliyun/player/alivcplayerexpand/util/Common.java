/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies an asset folder into a folder, then tells the callback how it went.
 */
public class Common {

    private final Context mContext;
    private String mError;

    private Common(Context context) {
        mContext = context;
    }

    public static Common getInstance(Context context) {
        return new Common(context);
    }

    /**
     * Copies each file of the asset folder; a missing or empty asset folder is a failure.
     */
    public Common copyAssetsToSD(String srcPath, String destPath) {
        try {
            String[] names = mContext.getAssets().list(srcPath);
            if (names == null || names.length == 0) {
                mError = "no assets in " + srcPath;
                return this;
            }
            new File(destPath).mkdirs();
            for (String name : names) {
                try (InputStream in = mContext.getAssets().open(srcPath + "/" + name)) {
                    Files.copy(in, new File(destPath, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            mError = e.toString();
        }
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        if (mError == null) {
            callback.onSuccess();
        } else {
            callback.onFailed(mError);
        }
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
