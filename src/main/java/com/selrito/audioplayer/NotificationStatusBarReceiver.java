/*
 * Receives the broadcast sent by the notification's action. When the action string matches and the
 * type extra is non-empty, it starts PlayService with that type; any other broadcast is ignored.
 */
package com.selrito.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 通知栏按钮的广播: hands the action's type to PlayService.
 */
public class NotificationStatusBarReceiver extends BroadcastReceiver {

    /**
     * NotificationUtils puts this action string, and the type under EXTRA, into the intent behind
     * its action button.
     */
    public static final String ACTION_STATUS_BAR = "YC_ACTION_STATUS_BAR";
    public static final String EXTRA = "extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA);
        if (ACTION_STATUS_BAR.equals(intent.getAction()) && !TextUtils.isEmpty(type)) {
            PlayService.startCommand(context, type);
        }
    }
}
