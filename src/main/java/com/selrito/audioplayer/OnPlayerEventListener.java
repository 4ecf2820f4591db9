/*
 * Callbacks through which PlayService reports song changes, start, pause, progress in
 * milliseconds, buffering, completion and errors to its single listener.
 */
package com.selrito.audioplayer;

public interface OnPlayerEventListener {
    /**
     * 切换到新的歌曲时调用
     */
    void onChange(AudioBean music);

    void onPlayerStart();

    void onPlayerPause();

    void onUpdateProgress(int progress);

    void onBufferingUpdate(int percent);

    void onTimer(long spend);

    void onComplete();

    void onError(int what, int extra);
}
