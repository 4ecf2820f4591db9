package com.velrotor.aliyunplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.taobao.weex.bridge.JSCallback;
import com.velrotor.aliyunplayer.util.CallbackUtil;

/**
 * The component's host view: the player view, and a watermark text over it while one is set.
 */
public class AliyunPlayerView extends FrameLayout {

    private final AliyunVodPlayerView mPlayerView;
    private TextView mWaterMark;

    public AliyunPlayerView(Context context) {
        super(context);
        mPlayerView = new AliyunVodPlayerView(context);
        addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AliyunVodPlayerView getPlayerView() {
        return mPlayerView;
    }

    /**
     * Every event the player view reports goes to the callback, by name.
     */
    public void setPlayerCallBack(JSCallback callback) {
        mPlayerView.setOnPlayerEventListener((event, data) -> CallbackUtil.onKeepAliveCallback(event, JSON.toJSON(data), callback));
    }

    /**
     * Turns the page's Activity to landscape for Full and to portrait for Small.
     */
    public void orientationChange(boolean isForce, AliyunScreenMode screenMode) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(screenMode == AliyunScreenMode.Full
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Shows the object's "text" over the player; a missing or empty text takes the watermark away.
     */
    public void setWaterMarkText(JSONObject object) {
        String text = object == null ? null : object.getString("text");
        if (TextUtils.isEmpty(text)) {
            removeView(mWaterMark);
            mWaterMark = null;
            return;
        }
        if (mWaterMark == null) {
            mWaterMark = new TextView(getContext());
            addView(mWaterMark);
        }
        mWaterMark.setText(text);
    }
}
