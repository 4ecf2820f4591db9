/*
 * Owns one MediaSession for a PlayService. Transport controls in the session call back into the
 * service, and the service's state reaches the session through updatePlaybackState and
 * updateMetaData, which must be called after each change for the two to stay in step. The session
 * is active from construction until release.
 */
package com.selrito.audioplayer;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import java.io.IOException;

/**
 * 媒体会话: keeps a MediaSession in step with PlayService, and lets its transport controls play,
 * pause and seek.
 */
public class MediaSessionManager {

    /**
     * Only play, pause, toggle and seek are advertised; controllers get no skip actions.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO;
    private final PlayService mPlayService;
    private final MediaSession mMediaSession;

    public MediaSessionManager(PlayService service) {
        mPlayService = service;
        mMediaSession = new MediaSession(service, "MediaSessionManager");
        mMediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                // A play request while already playing or preparing is ignored, so it cannot
                // toggle playback into a pause.
                if (!mPlayService.isPlaying() && !mPlayService.isPreparing()) {
                    playPause();
                }
            }

            @Override
            public void onPause() {
                // A pause request only toggles while playing or preparing, so a pause while
                // stopped does not start playback.
                if (mPlayService.isPlaying() || mPlayService.isPreparing()) {
                    playPause();
                }
            }

            @Override
            public void onSeekTo(long pos) {
                // The position is in milliseconds and is narrowed to int for the service.
                mPlayService.seekTo((int) pos);
            }
        });
        mMediaSession.setActive(true);
    }

    private void playPause() {
        try {
            mPlayService.playPause();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void updatePlaybackState() {
        // Checked in order playing, pausing, preparing; when none hold, the state is stopped.
        int state = PlaybackState.STATE_STOPPED;
        if (mPlayService.isPlaying()) {
            state = PlaybackState.STATE_PLAYING;
        } else if (mPlayService.isPausing()) {
            state = PlaybackState.STATE_PAUSED;
        } else if (mPlayService.isPreparing()) {
            state = PlaybackState.STATE_BUFFERING;
        }
        // Position and speed are read from the service at this moment and go into the same state.
        mMediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, mPlayService.getCurrentPosition(), mPlayService.getSpeed())
                .build());
    }

    public void updateMetaData(AudioBean music) {
        // The duration is read from the service, so calling this before the track is prepared
        // sends whatever the service reports then.
        mMediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.getSinger())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, music.getEpname())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, mPlayService.getDuration())
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, CoverLoader.getInstance().loadThumbnail(music))
                .build());
    }

    public void release() {
        // The callback is cleared first so no transport event reaches the service during teardown.
        mMediaSession.setCallback(null);
        mMediaSession.setActive(false);
        mMediaSession.release();
    }
}
