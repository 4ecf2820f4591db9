/*
 * Bridges uni-app JavaScript calls to a background PlayService that plays one audio item at a
 * time. init starts and binds the service and registers a status-bar receiver. When the binding
 * connects, the service is stored in the BaseAppHelper singleton, and a listener is attached that
 * forwards player events to JS as a global "event". Playback methods read the service from that
 * singleton and do nothing while it is null, so calls made before the connection completes are
 * ignored. addAudioInfo fills the item that playMusic hands to the service, and exitAudioService
 * tears everything down.
 */
package com.selrito.audioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;

public class AudioPlayerService extends UniModule {

    /**
     * Static, so it is shared by every module instance and holds the context from the most recent
     * init.
     */
    public static Context contextAPP;
    private AbsSDKInstance mWXSDKInstance; //weex sdk实例
    private PlayServiceConnection mPlayServiceConnection;
    private AudioBean music;//Itemdata
    /**
     * One map is reused for every event and only onChange clears it. Keys such as state, progress
     * and bufferPercent therefore accumulate, and each event sends every value set since the last
     * change.
     */
    private final JSONObject map = new JSONObject();
    private NotificationStatusBarReceiver receiver;

    @JSMethod(uiThread = true)
    public void init() {
        // music is created only here, so addAudioInfo depends on init having run first.
        music = new AudioBean();
        mWXSDKInstance = mUniSDKInstance;
        contextAPP = mWXSDKInstance.getContext();
        // The service is shared through BaseAppHelper. It is only started, bound and given its
        // receiver while no instance has connected and this one has not bound yet, so a later init
        // reuses the existing one.
        if (BaseAppHelper.get().getPlayService() == null && mPlayServiceConnection == null) {
            // Starting the service before binding lets it keep running after the binding is
            // released. BIND_AUTO_CREATE alone would tie its life to the binding.
            startService();
            bindService();
            register();
        }
    }

    @JSMethod(uiThread = true)
    public void addAudioInfo(JSONObject params) {
        // Each field is overwritten, and a missing key sets that field to null; the item reaches
        // the service only when playMusic runs.
        music.setSrc(params.getString("src"));
        music.setTitle(params.getString("title"));
        music.setSinger(params.getString("singer"));
        music.setEpname(params.getString("epname"));
        music.setCoverImgUrl(params.getString("coverImgUrl"));
    }

    /**
     * Looks the service up through BaseAppHelper, so it must run after onServiceConnected has
     * stored it there.
     */
    public void addListener() {
        getPlayService().setOnPlayEventListener(new OnPlayerEventListener() {
            @Override
            public void onChange(AudioBean data) {
                map.clear();
            }

            @Override
            public void onPlayerStart() {
                // State codes sent to JS are 0 for started, 1 for paused and 2 for completed.
                map.put("state", 0);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }

            @Override
            public void onPlayerPause() {
                map.put("state", 1);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }

            @Override
            public void onUpdateProgress(int progress) {
                // Progress arrives in milliseconds and is sent in seconds, e.g. 12345 becomes
                // 12.345.
                map.put("progress", ((float) progress) / 1000);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }

            @Override
            public void onBufferingUpdate(int progress) {
                map.put("bufferPercent", progress);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }

            @Override
            public void onError(int what, int extra) {
                map.put("onError", what);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }

            @Override
            public void onTimer(long remain) {
            }

            @Override
            public void onComplete() {
                map.put("state", 2);
                mWXSDKInstance.fireGlobalEventCallback("event", map);
            }
        });
    }

    private void startService() {
        Intent intent = new Intent(contextAPP, PlayService.class);
        contextAPP.startService(intent);
    }

    private void bindService() {
        Intent intent = new Intent();
        intent.setClass(contextAPP, PlayService.class);
        mPlayServiceConnection = new PlayServiceConnection();
        contextAPP.bindService(intent, mPlayServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void register() {
        receiver = new NotificationStatusBarReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationStatusBarReceiver.ACTION_STATUS_BAR);
        contextAPP.registerReceiver(receiver, filter);
    }

    @JSMethod(uiThread = false)
    public void exitAudioService() {
        // Unbinds first. Then it detaches the listener so no more events reach JS, quits the
        // service and unregisters the receiver; a second call finds nothing left to unbind or
        // unregister.
        unbind();
        PlayService service = BaseAppHelper.get().getPlayService();
        if (service != null) {
            service.setOnPlayEventListener(null);
            service.quit();
        }
        if (receiver != null) {
            contextAPP.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void unbind() {
        if (mPlayServiceConnection != null) {
            contextAPP.unbindService(mPlayServiceConnection);
            mPlayServiceConnection = null;
        }
    }

    protected PlayService getPlayService() {
        return BaseAppHelper.get().getPlayService();
    }

    @JSMethod(uiThread = true)
    public void playMusic(float offsetTime, UniJSCallback callBack) {
        if (getPlayService() != null) {
            try {
                // offsetTime is in seconds and is converted to milliseconds, e.g. 1.5 becomes
                // 1500; the int cast drops any fraction of a millisecond.
                getPlayService().play(music, (int) (offsetTime * 1000));
            } catch (IOException e) {
                // Only an IOException from play reaches JS, as errorCode 0; when there is no
                // service, the callback is not invoked.
                if (callBack != null) {
                    JSONObject callBackMap = new JSONObject();
                    callBackMap.put("errorCode", 0);
                    callBack.invoke(callBackMap);
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void play() {
        // Only toggles when not already playing or starting, so play never pauses.
        if (getPlayService() != null && !getPlayService().isPlaying() && !getPlayService().isPreparing()) {
            try {
                getPlayService().playPause();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void pause() {
        // Only toggles while playing or starting, so pause never resumes.
        if (getPlayService() != null && (getPlayService().isPlaying() || getPlayService().isPreparing())) {
            try {
                getPlayService().playPause();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod(uiThread = true)
    public void seekTo(float offsetTime) {
        if (getPlayService() != null) {
            // Uses the same seconds-to-milliseconds conversion as playMusic.
            getPlayService().seekTo((int) (offsetTime * 1000));
        }
    }

    @JSMethod(uiThread = true)
    public void rate(float rate) {
        if (getPlayService() != null) {
            getPlayService().changeplayerSpeed(rate);
        }
    }

    @JSMethod(uiThread = true)
    public boolean isPlaying() {
        if (getPlayService() != null) {
            return getPlayService().isPlaying();
        }
        // Reports false while no service has connected yet.
        return false;
    }

    @JSMethod(uiThread = true)
    public void getDuration(UniJSCallback callBack) {
        if (getPlayService() != null) {
            // Duration comes back in milliseconds and is returned in seconds; with no service the
            // callback is never invoked.
            callBack.invoke(((float) getPlayService().getDuration()) / 1000);
        }
    }

    @JSMethod(uiThread = true)
    public void getCurrentPosition(UniJSCallback callBack) {
        if (getPlayService() != null) {
            // Same millisecond-to-second conversion as getDuration.
            callBack.invoke(((float) getPlayService().getCurrentPosition()) / 1000);
        }
    }

    /**
     * 服务连接的回调
     */
    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLogUtils.e("onServiceConnected" + name);
            // The service has to be stored before addListener runs, because addListener reads it
            // back through getPlayService.
            BaseAppHelper.get().setPlayService(((PlayService.PlayBinder) service).getService());
            addListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the service reference held in BaseAppHelper is left as it is.
            AppLogUtils.e("onServiceDisconnected" + name);
        }
    }
}
