/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

/**
 * What the service knows of a video: its id, length (0 while unknown) and tracks.
 */
public class MediaInfo {
    public String videoId;
    public int duration;
    public List<TrackInfo> trackInfos = new ArrayList<>();

    public String getVideoId() {
        return videoId;
    }

    /**
     * The media info of a source: its id, and one track of the quality and format it asked for.
     */
    public static MediaInfo of(String videoId, String quality, int format) {
        MediaInfo info = new MediaInfo();
        info.videoId = videoId;
        TrackInfo track = new TrackInfo();
        track.vodDefinition = quality;
        track.vodFormat = format;
        info.trackInfos.add(track);
        return info;
    }
}
