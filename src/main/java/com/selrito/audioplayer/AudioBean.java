/*
 * Plain holder of one track's strings, with a getter and setter for each and no checks, so any
 * field may be null. MediaSessionManager reads its title, singer and episode name for session
 * metadata, and NotificationUtils reads its title and singer for the notification text.
 */
package com.selrito.audioplayer;

/**
 * 歌曲: its source, title, singer, episode name and cover image path.
 */
public class AudioBean {

    private String src;
    private String title;
    private String singer;
    private String epname;
    private String coverImgUrl;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getEpname() {
        return epname;
    }

    public void setEpname(String epname) {
        this.epname = epname;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }
}
