/*
 * Process-wide singleton that holds the application context, the connected PlayService and a
 * shared list of audio items. AudioPlayerService stores the service here when its binding connects
 * and reads it back for every playback call. getContext returns null until init has run.
 */
package com.selrito.audioplayer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaseAppHelper {


    private Context mContext;
    private PlayService mPlayService;

    /**
     * 音乐列表
     */
    private final List<AudioBean> mMusicList = new ArrayList<>();


    private static class SingletonHolder {
        /**
         * Created lazily on the first get(); class initialization makes this thread-safe without
         * locking.
         */
        private static final BaseAppHelper INSTANCE = new BaseAppHelper();
    }

    private BaseAppHelper() {
    }

    /**
     * 单例模式
     */
    public static BaseAppHelper get() {
        return BaseAppHelper.SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Application app) {
        mContext = app.getApplicationContext();
    }

    /**
     * 获取全局的上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取PlayService
     */
    public PlayService getPlayService() {
        return mPlayService;
    }

    /**
     * 设置PlayService
     */
    public void setPlayService(PlayService service) {
        mPlayService = service;
    }

    /**
     * 获取音乐列表
     */
    public List<AudioBean> getMusicList() {
        return mMusicList;
    }

    /**
     * 设置音乐列表
     */
    public void setMusicList(List<AudioBean> list) {
        // Contents are copied into the same list instance, so earlier getMusicList results see the
        // change. Passing that same list in empties it, because it is cleared before the copy.
        mMusicList.clear();
        mMusicList.addAll(list);
    }
}
