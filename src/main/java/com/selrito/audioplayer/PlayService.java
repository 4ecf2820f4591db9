/*
 * Runs audio playback inside an Android service that clients bind to, reaching the instance
 * through PlayBinder, setting one event listener and then calling play, playPause, seekTo and the
 * other controls. The controls move mPlayState between idle, preparing, playing and paused, and
 * the is-checks on that state decide which MediaPlayer calls are allowed. play resets the player
 * and prepares it synchronously, then seeks. The seek-complete callback finds the preparing state
 * and calls start, which requests audio focus and begins a handler loop that pushes progress to
 * the listener every 300 ms. State changes also refresh the notification and the media session.
 */
package com.selrito.audioplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;
import java.util.List;

public class PlayService extends Service {

    /**
     * 更新播放进度
     */
    private final static int UPDATE_PLAY_PROGRESS_SHOW = 0;
    /**
     * Created in onCreate and recreated by play if it is null. onDestroy releases it and sets it
     * to null.
     */
    private MediaPlayer mPlayer;
    /**
     * There is at most one listener, and it may be null, so every callback site checks it first.
     */
    private OnPlayerEventListener mListener;

    // 正在播放的歌曲
    private AudioBean mPlayingMusic;
    private int mPlayingPosition = -1;
    // 播放状态: 100 默认, 101 准备中, 102 播放中, 103 暂停
    private int mPlayState = MusicPlayAction.STATE_IDLE;

    private AudioFocusManager mAudioFocusManager;
    private MediaSessionManager mMediaSessionManager;

    // 锁屏
    private boolean mIsLocked = false;
    private List<AudioBean> audioMusics;

    /**
     * 耳机拔出广播的过滤器
     */
    private final IntentFilter mFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private boolean mReceiverTag = false; // 广播接收者标识


    @Override
    public IBinder onBind(Intent intent) {
        // The binder only hands back this service instance, so binding is meant for clients in the
        // same process.
        return new PlayBinder();
    }

    /**
     * Delivers an action to onStartCommand through startService, which creates the service first
     * if it is not running.
     */
    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtils.get().init(this);
        // The player, media session and focus manager are built once here, so the control methods
        // below can use them directly.
        createMediaPlayer();
        initMediaSessionManager();
        initAudioFocusManager();
        initEarPhoneBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all queued messages ends the progress loop, which otherwise reposts itself
        // every 300 ms for as long as the handler lives.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        mAudioFocusManager.abandonAudioFocus();
        mMediaSessionManager.release();

        NotificationUtils.get().cancelAll();
        // Clears the app-wide reference so nothing reaches this destroyed instance through it.
        BaseAppHelper.get().setPlayService(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case MusicPlayAction.TYPE_START_PAUSE:
                    try {
                        // Only TYPE_START_PAUSE is handled; an IOException from loading a song is
                        // reported to the listener and the notification shows it paused.
                        playPause();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                        NotificationUtils.get().showPause(mPlayingMusic);
                    }
                    break;
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it just to
        // resume playback.
        return START_NOT_STICKY;
    }

    private void createMediaPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
    }

    private void initMediaSessionManager() {
        mMediaSessionManager = new MediaSessionManager(this);
    }

    private void initAudioFocusManager() {
        mAudioFocusManager = new AudioFocusManager(this);
    }

    /**
     * 根据当前状态切换播放/暂停
     */
    public void playPause() throws IOException {
        // Checks run in order of the state. While preparing, the first press cancels: stop resets
        // the player and the state goes back to idle.
        if (isPreparing()) {
            stop();
        } else if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        } else if (mPlayingMusic != null) {
            // From the default state, including after a song completes, the current song restarts
            // at 0 ms. Before any song was played there is nothing to restart.
            play(mPlayingMusic,0);
        }
    }

    private void start() {
        // Only preparing and paused can become playing. A call while already playing or idle does
        // nothing.
        if (!isPreparing() && !isPausing()) {
            return;
        }
        if (mPlayingMusic == null) {
            return;
        }
        // If focus is refused, the state stays preparing or paused and the player is not started.
        if (!mAudioFocusManager.requestAudioFocus()) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.start();
        } else {
            return;
        }
        mPlayState = MusicPlayAction.STATE_PLAYING;
        // Starts the 300 ms progress loop, replacing one still running; pause removes it again.
        handler.removeMessages(UPDATE_PLAY_PROGRESS_SHOW);
        handler.sendEmptyMessage(UPDATE_PLAY_PROGRESS_SHOW);
        if (mListener != null) {
            mListener.onPlayerStart();
        }

        NotificationUtils.get().showPlay(mPlayingMusic);
        mMediaSessionManager.updatePlaybackState();
    }

    public void pause() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.pause();
        // stop calls this before reset, so the state passes through STATE_PAUSE on the way to
        // STATE_IDLE.
        mPlayState = MusicPlayAction.STATE_PAUSE;
        handler.removeMessages(UPDATE_PLAY_PROGRESS_SHOW);

        if (mListener != null) {
            mListener.onPlayerPause();
        }

        NotificationUtils.get().showPause(mPlayingMusic);
        mMediaSessionManager.updatePlaybackState();
    }

    public void stop() {
        // From idle there is nothing to stop. From playing, the state goes to paused with a paused
        // notification, then reset brings it to idle.
        if (isDefault()) {
            return;
        }
        pause();
        if (mPlayer == null) {
            return;
        }
        mPlayer.reset();
        mPlayState = MusicPlayAction.STATE_IDLE;
    }

    public void seekTo(int msec) {
        // Outside playing or paused the request is ignored. The listener gets the target position
        // at once, before the seek finishes.
        if (isPlaying() || isPausing()) {
            mPlayer.seekTo(msec);
            if (mListener != null) {
                mListener.onUpdateProgress(msec);
            }
            mMediaSessionManager.updatePlaybackState();
        }
    }

    public void changeplayerSpeed(float speed) {
        // 使用getPlaybackParams 是在api 23 以上才有, 所以此方法不兼容低版本api
        if (isPlaying() || isPausing()) {
            // Example: speed 1.5 keeps the current pitch parameters and plays at one and a half
            // times normal rate.
            mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
            // A non-zero speed starts a paused player, so it is paused again and keeps the speed.
            if (isPausing()) {
                mPlayer.pause();
            }
        }
        // The media session is refreshed even when the state check skipped the speed change.
        mMediaSessionManager.updatePlaybackState();
    }

    public void play(AudioBean playMusic, int msec) throws IOException {
        // Set before loading, so if setDataSource or prepare throws, the state is idle with this
        // song kept, and a later playPause retries it from 0 ms.
        mPlayingMusic = playMusic;

        createMediaPlayer();
        mPlayer.reset();// 把各项参数恢复到初始状态
        mPlayState = MusicPlayAction.STATE_IDLE;
        // Throws IOException when the source cannot be opened, which onStartCommand reports to the
        // listener.
        mPlayer.setDataSource(mPlayingMusic.getSrc());
        // prepare blocks until the source is ready or throws; a failure leaves the reset player in
        // the default state.
        mPlayer.prepare(); // 进行缓冲
        mPlayState = MusicPlayAction.STATE_PREPARING;
        mPlayer.setOnPreparedListener(mOnPreparedListener);
        mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        // This seek is what starts playback. For play(song, 0), prepare finishes, the state is
        // preparing, the seek completes, onSeekComplete calls start, and the state becomes
        // playing.
        mPlayer.seekTo(msec);

        // The listener sees the start position and the new song before playback actually begins.
        if (mListener != null) {
            mListener.onUpdateProgress(msec);
        }
        if (mListener != null) {
            mListener.onChange(mPlayingMusic);
        }

        NotificationUtils.get().showPlay(mPlayingMusic);
        mMediaSessionManager.updateMetaData(mPlayingMusic);
        mMediaSessionManager.updatePlaybackState();
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the service. That is
     * also where the progress loop and its listener calls run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PlayService.UPDATE_PLAY_PROGRESS_SHOW:
                    updatePlayProgressShow();
                    break;
                default:
                    break;
            }
        }
    };

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mListener != null) {
                // percent is how much of the source has been buffered, from 0 to 100.
                mListener.onBufferingUpdate(percent);
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Only the seek issued by play finds STATE_PREPARING and starts; seeks while playing or
            // paused just move the position.
            if (isPreparing()) {
                start();
            }
        }
    };

    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mListener != null) {
                mListener.onError(what, extra);
            }
            // Returning false makes MediaPlayer call the completion listener next, which resets
            // the state to STATE_IDLE.
            return false;
        }
    };

    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Back in idle, the next playPause restarts this song from 0 ms through play.
            mPlayState = MusicPlayAction.STATE_IDLE;

            if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

    private void updatePlayProgressShow() {
        // Progress is reported only while playing. The message is reposted in every state, so the
        // loop keeps running until pause or onDestroy removes it.
        if (this.isPlaying()) {
            if (mListener != null) {
                mListener.onUpdateProgress(mPlayer.getCurrentPosition());
            }
        }
        // A 300 ms delay gives roughly three progress updates per second.
        handler.sendEmptyMessageDelayed(UPDATE_PLAY_PROGRESS_SHOW, 300);
    }

    public boolean isPlaying() {
        return mPlayState == MusicPlayAction.STATE_PLAYING;
    }

    public boolean isPausing() {
        return mPlayState == MusicPlayAction.STATE_PAUSE;
    }

    public boolean isPreparing() {
        return mPlayState == MusicPlayAction.STATE_PREPARING;
    }

    public boolean isDefault() {
        return mPlayState == MusicPlayAction.STATE_IDLE;
    }

    public void quit() {
        // stop leaves the player reset. stopSelf then leads to onDestroy, which releases the
        // player, focus and session.
        stop();
        stopSelf();
    }

    public AudioBean getPlayingMusic() {
        return mPlayingMusic;
    }

    public int getCurrentPosition() {
        // Outside playing or paused there is no usable position, so 0 is returned.
        if (isPlaying() || isPausing()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        // Also while preparing: the source is prepared by then, and the media session reads it.
        if (isPlaying() || isPausing() || isPreparing()) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    public float getSpeed() {
        if (isPlaying() || isPausing()) {
            return mPlayer.getPlaybackParams().getSpeed();
        }
        // Normal speed is reported when no song is playing or paused.
        return 1f;
    }

    public OnPlayerEventListener getOnPlayEventListener() {
        return mListener;
    }

    public void setOnPlayEventListener(OnPlayerEventListener listener) {
        // Passing null detaches the current listener, and a new one replaces it.
        mListener = listener;
    }


    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private void initEarPhoneBroadcastReceiver() {
    }

}
