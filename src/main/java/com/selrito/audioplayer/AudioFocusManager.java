/*
 * Asks the AudioManager for lasting music-stream focus on behalf of a PlayService, and pauses that
 * service when focus is lost while it plays.
 */
package com.selrito.audioplayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点: requested before playback starts; losing it pauses a playing service.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final PlayService mPlayService;
    private final AudioManager mAudioManager;

    public AudioFocusManager(PlayService service) {
        mPlayService = service;
        mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True only when focus is granted at once; any other result gives false.
     */
    public boolean requestAudioFocus() {
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Gains of focus are ignored, so playback paused by a loss does not resume here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every kind of loss is negative.
        if (focusChange < 0 && mPlayService.isPlaying()) {
            mPlayService.pause();
        }
    }
}
