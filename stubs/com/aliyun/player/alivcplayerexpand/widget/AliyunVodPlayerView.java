/*
 * Stand-in for the video player SDK's player UI (a renderer over a cloud video service, served by
 * no registry): only what the plug-ins call.
 */
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

/**
 * The player view. It renders nothing: it keeps what it is given and reports events from it
 * (onPrepared, onStarted, onPaused, onError).
 */
public class AliyunVodPlayerView extends FrameLayout {

    private OnPlayerEventListener mListener;
    private Object mSource;
    private MediaInfo mMediaInfo;
    private boolean mAutoPlay;
    private boolean mPlaying;
    private boolean mLoop;
    private boolean mMute;
    private boolean mMultiWindow;
    private boolean mWatchDog;
    private float mSpeed = 1f;
    private Theme mTheme;
    private String mCoverUri;
    private String mDanmaku;
    private AliyunScreenMode mScreenMode = AliyunScreenMode.Small;
    private TrackInfo mTrack;
    private int mPosition;

    public AliyunVodPlayerView(Context context) {
        super(context);
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    public void setVidSts(VidSts source) {
        setSource(source, source.vid, source.quality, source.format);
    }

    public void setAuthInfo(VidAuth source) {
        setSource(source, source.vid, source.quality, source.format);
    }

    public void setVidMps(VidMps source) {
        setSource(source, source.mediaId, null, 0);
    }

    public void setLiveStsDataSource(LiveSts source) {
        setSource(source, source.url, null, 0);
    }

    public void setLocalSource(UrlSource source) {
        setSource(source, source.uri, null, 0);
    }

    /**
     * A source with neither vid nor url is an error. Any other is prepared, and started with auto
     * play.
     */
    private void setSource(Object source, String id, String quality, int format) {
        mSource = source;
        mPlaying = false;
        mPosition = 0;
        mMediaInfo = null;
        if (TextUtils.isEmpty(id)) {
            report("onError", new ErrorInfo("source has neither vid nor url"));
            return;
        }
        // In this stub onPrepared is reported at once on the calling thread with a one-track media
        // info, whereas the SDK's view gets the video's info from the service and reports
        // preparation later.
        mMediaInfo = MediaInfo.of(id, quality, format);
        report("onPrepared", mMediaInfo);
        if (mAutoPlay) {
            start();
        }
    }

    public void updateStsInfo(StsInfo info) {
        if (mSource instanceof StsInfo) {
            StsInfo source = (StsInfo) mSource;
            source.accessKeyId = info.accessKeyId;
            source.accessKeySecret = info.accessKeySecret;
            source.securityToken = info.securityToken;
            source.region = info.region;
        }
    }

    public void updateAuthInfo(VidAuth auth) {
        if (mSource instanceof VidAuth) {
            ((VidAuth) mSource).playAuth = auth.playAuth;
        }
    }

    public void start() {
        if (mMediaInfo != null && !mPlaying) {
            mPlaying = true;
            report("onStarted", null);
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            report("onPaused", null);
        }
    }

    private void report(String event, Object data) {
        if (mListener != null) {
            mListener.onEvent(event, data);
        }
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public int getDuration() {
        return mMediaInfo == null ? 0 : mMediaInfo.duration;
    }

    /**
     * Nothing is loaded by a view that renders nothing.
     */
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Only the position is kept here, and getCurrentPosition stays at the last seek; the SDK's
     * view seeks playback, and its position advances while playing.
     */
    public void seekTo(int position) {
        mPosition = position;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * Speed, like loop and mute, is only stored here; the SDK's view applies these settings to
     * playback.
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
    }

    public void setCoverUri(String uri) {
        mCoverUri = uri;
    }

    public void setmDanmaku(String url) {
        mDanmaku = url;
    }

    public void setMultiWindow(boolean multiWindow) {
        mMultiWindow = multiWindow;
    }

    public void startOrientationWatchDog() {
        mWatchDog = true;
    }

    public void stopOrientationWatchDog() {
        mWatchDog = false;
    }

    public void changeScreenMode(AliyunScreenMode mode, boolean isForce) {
        mScreenMode = mode;
    }

    public void selectTrack(TrackInfo track) {
        mTrack = track;
    }

    public Object getSource() {
        return mSource;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public boolean isMute() {
        return mMute;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public Theme getTheme() {
        return mTheme;
    }

    public String getCoverUri() {
        return mCoverUri;
    }

    public String getDanmaku() {
        return mDanmaku;
    }

    public boolean isMultiWindow() {
        return mMultiWindow;
    }

    public boolean isOrientationWatchDogOn() {
        return mWatchDog;
    }

    public AliyunScreenMode getScreenMode() {
        return mScreenMode;
    }

    public TrackInfo getSelectedTrack() {
        return mTrack;
    }

    public interface OnPlayerEventListener {
        void onEvent(String event, Object data);
    }
}
