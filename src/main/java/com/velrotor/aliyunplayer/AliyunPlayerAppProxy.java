/*
 * Hooks uni-app application start-up to register the player's JS-facing modules and view component
 * and to initialise the download manager with the Application. It then runs an asynchronous check
 * whose callback stores its result in the static ZalbetroCheckManager.enable flag. Registration
 * comes first, and a WXException there is only printed, so the manager init and the check still
 * run. A private helper copies the encrypt asset folder to storage and starts PrivateService only
 * after that copy succeeds.
 */
package com.velrotor.aliyunplayer;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.player.alivcplayerexpand.util.Common;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.common.utils.FileUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.velrotor.aliyunplayer.downloader.AliDownloadManager;
import com.velrotor.aliyunplayer.downloader.AliDownloaderModule;
import com.velrotor.aliyunplayer.downloader.ZMAliyunDownloadModule;
import com.zalbetro.downloader.http.ZalbetroCheckManager;

import io.dcloud.weex.AppHookProxy;

@SuppressWarnings({"rawtypes", "unused"})
public class AliyunPlayerAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            //注册模块和组件
            WXSDKEngine.registerModule("Velrotor-Downloader",AliDownloaderModule.class);
            WXSDKEngine.registerModule("Velrotor-MultiDownloader", ZMAliyunDownloadModule.class);

            WXSDKEngine.registerComponent("velrotor_aliplayer_view", AliyunPlayerComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }

        //下载管理器初始化
        AliDownloadManager.getInstance().init(application);

        // The result arrives through a callback and sets the flag that the component's source and
        // auth setters are gated on.
        ZalbetroCheckManager.check(application, new ZalbetroCheckManager.OnResultListener() {
            @Override
            public void onResult(boolean enable, String message) {
                ZalbetroCheckManager.enable = enable;
            }
        });
    }




    /**
     * 触发Asset下资源拷贝任务
     */
    private void copyAssets(Context context){
        // The target folder is the app directory plus ENCRYPT_DIR_PATH. The data file name is
        // appended straight onto this string below.
        String encryptedAppDir = FileUtils.getDir(context) + GlobalPlayerConfig.ENCRYPT_DIR_PATH;
        Common.getInstance(context).copyAssetsToSD("encrypt",encryptedAppDir)
                .setFileOperateCallback(new Common.FileOperateCallback() {
                    @Override
                    public void onSuccess() {
                        // This runs only after the copy reports success, so the service is started
                        // once the copied files are in place.
                        PrivateService.initService(context, encryptedAppDir + "encryptedApp.dat");

                    }

                    @Override
                    public void onFailed(String error) {
                        // On failure the service is never initialised, and the user sees only a
                        // short toast with the error text.
                        Toast.makeText(context, "encrypt copy error : " + error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
