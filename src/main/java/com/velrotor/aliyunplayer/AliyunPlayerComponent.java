/*
 * Exposes the native AliyunPlayerView to uni-app/Weex JS as a component whose host view fills its
 * parent. Each @JSMethod call is forwarded to the AliyunVodPlayerView that the host view returns
 * from getPlayerView. Forwarding methods read that player afresh on every call and do nothing when
 * it is null, so calls made before the player exists are dropped, not queued. The source and auth
 * setters also need ZalbetroCheckManager.enable, set by the app proxy's asynchronous check, and a
 * non-null JSON object, which fastjson converts into the matching player source class.
 */
package com.velrotor.aliyunplayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.zalbetro.downloader.http.ZalbetroCheckManager;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@SuppressWarnings("deprecation")
public class AliyunPlayerComponent extends WXComponent<AliyunPlayerView> {

    public AliyunPlayerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public AliyunPlayerView initComponentHostView(Context context) {
        AliyunPlayerView view = new AliyunPlayerView(context);
        // MATCH_PARENT in both directions makes the player take the full size that the Weex layout
        // gives the component.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @JSMethod
    public void setPlayerCallBack(JSCallback callback){
        // Goes straight to the host view, with no null check on the inner player.
        getHostView().setPlayerCallBack(callback);
    }

    @JSMethod
    public void setTheme(int index){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            // The call is ignored when the inner player is absent. The index-to-Theme mapping
            // lives in AliyunPlayerConverter.
            playerView.setTheme(AliyunPlayerConverter.convertToTheme(index));
        }

    }

    /**
     * 设置多窗口模式
     */
    @JSMethod
    public void setMultiWindow(boolean multiWindow){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.setMultiWindow(multiWindow);
        }
    }

    @JSMethod
    public void getBufferPercentage(UniJSCallback callback){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        // Starts at 0, so the callback still fires, with 0, when there is no player yet. A null
        // callback just skips the reply.
        Integer bufferPercentage = 0;
        if(playerView != null){
            bufferPercentage = playerView.getBufferPercentage();
        }
        if(callback != null) {
            callback.invoke(bufferPercentage);
        }
    }

    @JSMethod
    public void getDuration(UniJSCallback callback){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        // Uses the same default as the buffer query: with no player, the reported duration is 0.
        Integer duration = 0;
        if(playerView != null){
            duration = playerView.getDuration();
        }
        if(callback != null) {
            callback.invoke(duration);
        }
    }


    @JSMethod
    public void seekTo(int position){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null) {
            playerView.seekTo(position);
        }
    }

    @SuppressWarnings("unused")
    @JSMethod
    public void setAuthInfo(JSONObject object){
        // The flag is read at call time, so a call that arrives while it is false is silently
        // ignored, including one made before the check's callback has run.
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.setAuthInfo(JSON.toJavaObject(object, VidAuth.class));
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @JSMethod
    public void setVidMps(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.setVidMps(JSON.toJavaObject(object, VidMps.class));
                }
            }
        }
    }

    @JSMethod
    public void setLiveStsDataSource(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.setLiveStsDataSource(JSON.toJavaObject(object, LiveSts.class));
                }
            }
        }
    }

    @JSMethod
    public void setLocalSource(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    // Goes through the same gate as the other sources, so even a plain URL source
                    // is dropped while the flag is false.
                    playerView.setLocalSource(JSON.toJavaObject(object, UrlSource.class));
                }
            }
        }
    }

    @JSMethod
    public void setVidSts(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.setVidSts(JSON.toJavaObject(object, VidSts.class));
                }
            }
        }
    }

    @JSMethod
    public void updateStsInfo(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.updateStsInfo(JSON.toJavaObject(object, StsInfo.class));
                }
            }
        }
    }

    @JSMethod
    public void updateAuthInfo(JSONObject object){
        if(ZalbetroCheckManager.enable) {
            AliyunVodPlayerView playerView = getHostView().getPlayerView();
            if (playerView != null) {
                if (object != null) {
                    playerView.updateAuthInfo(JSON.toJavaObject(object, VidAuth.class));
                }
            }
        }
    }

    @JSMethod
    public void setAutoPlay(boolean autoPlay){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.setAutoPlay(autoPlay);
        }
    }


    @JSMethod
    public void start(){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.start();
        }
    }

    @JSMethod
    public void pause(){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.pause();
        }
    }

    @JSMethod
    public void startOrientationWatchDog(){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.startOrientationWatchDog();
        }
    }

    @JSMethod
    public void stopOrientationWatchDog(){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.stopOrientationWatchDog();
        }
    }


    @JSMethod
    public void setmDanmaku(String url){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null) {
            playerView.setmDanmaku(url);
        }
    }

    @JSMethod
    public void setMute(boolean mute){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.setMute(mute);
        }
    }

    @JSMethod
    public void setCoverUri(String url){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.setCoverUri(url);
        }
    }

    @JSMethod
    public void setLoop(boolean loop){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            playerView.setLoop(loop);
        }
    }

    @JSMethod
    public void changeScreenMode(int index, boolean isForce){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            AliyunScreenMode screenMode;
            // Only 1 means full screen; 0, 2 or any other value gives Small.
            if(index == 1){
                screenMode = AliyunScreenMode.Full;
            }else{
                screenMode = AliyunScreenMode.Small;
            }
            // The inner player switches mode first. The host view is then told the same mode and
            // force flag, so its orientation handling follows.
            playerView.changeScreenMode(screenMode, isForce);
            getHostView().orientationChange(isForce, screenMode);
        }
    }

    @JSMethod
    public void changeSpeed(float speed){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            // The rate is passed as the raw float from JS, for example 1.5.
            playerView.setSpeed(speed);
        }
    }

    @JSMethod
    public void setWaterMarkText(JSONObject object){
        // Handled by the host view itself, with no player null check here.
        getHostView().setWaterMarkText(object);
    }

    @JSMethod
    public void selectTrack(int index){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            // Only index is filled in on a new TrackInfo; every other field keeps its default.
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.index = index;
            playerView.selectTrack(trackInfo);
        }
    }

    @JSMethod
    public void getMediaInfo(JSCallback callback){
        AliyunVodPlayerView playerView = getHostView().getPlayerView();
        if(playerView != null){
            // Unlike the duration and buffer getters, no reply is sent when the player is missing.
            // When a reply is sent, fastjson turns the media info into a JSON structure before the
            // callback is invoked.
            if(callback!= null) callback.invoke(JSON.toJSON(playerView.getMediaInfo()));
        }
    }

}
