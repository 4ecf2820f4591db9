/*
 * Shared constants: four playback state codes numbered 100 to 103 in the order idle, preparing,
 * playing and paused, and three action type strings whose values equal their names.
 */
package com.selrito.audioplayer;

public class MusicPlayAction {
    /**
     * 播放状态
     */
    /*
     * 空闲
     */
    public static final int STATE_IDLE = 100;
    /*
     * 准备中
     */
    public static final int STATE_PREPARING = 101;
    /*
     * 播放中
     */
    public static final int STATE_PLAYING = 102;
    /*
     * 暂停中
     */
    public static final int STATE_PAUSE = 103;


    public static final String TYPE_PRE = "TYPE_PRE";
    public static final String TYPE_START_PAUSE = "TYPE_START_PAUSE";
    public static final String TYPE_NEXT = "TYPE_NEXT";

}
