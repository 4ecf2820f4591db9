/*
 * Single shared instance that builds and shows the player's one notification for the service given
 * to init, which must run before any other call. While playing, the service runs in the foreground
 * and the notification is ongoing. When paused, the service leaves the foreground but the
 * notification stays and can be dismissed. Its single action broadcasts TYPE_START_PAUSE to
 * NotificationStatusBarReceiver, which turns the tap into a service command.
 */
package com.selrito.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * 通知栏: the playing song's notification with one play/pause action. The service stays in the
 * foreground while it plays.
 */
public class NotificationUtils {

    /**
     * startForeground and notify share this id, so switching between play and pause replaces one
     * notification instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 0x111;
    private static final String CHANNEL_ID = "audio_player";
    private Service mService;
    private NotificationManager mNotificationManager;

    private static class SingletonHolder {
        /**
         * The holder class makes the instance on the first call to get, and the class loader makes
         * that creation thread-safe.
         */
        private static final NotificationUtils INSTANCE = new NotificationUtils();
    }

    public static NotificationUtils get() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Service service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later; low importance shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "音乐播放", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showPlay(AudioBean music) {
        mService.startForeground(NOTIFICATION_ID, build(music, true));
    }

    public void showPause(AudioBean music) {
        // stopForeground(false) keeps the notification shown, and notify then replaces it with the
        // paused version.
        mService.stopForeground(false);
        mNotificationManager.notify(NOTIFICATION_ID, build(music, false));
    }

    public void cancelAll() {
        // cancelAll removes every notification this app has posted, not just the player's.
        mNotificationManager.cancelAll();
    }

    private Notification build(AudioBean music, boolean isPlaying) {
        // The package makes the broadcast explicit to this app. The extra is always
        // TYPE_START_PAUSE, so the one button toggles.
        Intent intent = new Intent(NotificationStatusBarReceiver.ACTION_STATUS_BAR)
                .setPackage(mService.getPackageName())
                .putExtra(NotificationStatusBarReceiver.EXTRA, MusicPlayAction.TYPE_START_PAUSE);
        // With request code 0 and FLAG_UPDATE_CURRENT, every build reuses and refreshes one
        // PendingIntent. FLAG_IMMUTABLE meets newer Android's rule that a mutability flag be
        // given.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mService, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The action icon and label show the next step: pause while playing, play while paused.
        int icon = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mService, CHANNEL_ID) : new Notification.Builder(mService);
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(music.getTitle())
                .setContentText(music.getSinger())
                .setLargeIcon(CoverLoader.getInstance().loadThumbnail(music))
                .setOngoing(isPlaying)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(mService, icon), isPlaying ? "暂停" : "播放", pendingIntent).build())
                .build();
    }
}
