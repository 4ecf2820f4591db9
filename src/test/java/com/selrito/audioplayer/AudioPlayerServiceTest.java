/*
 * Robolectric tests drive the JS-facing AudioPlayerService module against a real PlayService that
 * setUp builds and makes the answer to bindService, so the module's calls land on that instance.
 * setUp also registers /song.mp3 as a 2000 ms clip and swaps in a WXSDKInstance whose
 * fireGlobalEventCallback appends each global event to events. Callback answers go to results as
 * JSON strings. The main looper runs only when idled, so tests put idle() after each step whose
 * work is posted (bind, prepare, progress). The Session shadow keeps what the service hands its
 * MediaSession so assertions can read it.
 */
package com.selrito.audioplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceMediaPlayer.class, AudioPlayerServiceTest.Session.class})
public class AudioPlayerServiceTest {

    // Each entry is the event name followed by its params as JSON, such as event{"progress":1.0},
    // in firing order; tests compare whole strings or the last entry.
    private final List<String> events = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    // Both invoke forms record the JSON text, so results compares as a list such as [1.5, 2.0,
    // 1.5] however the module calls back.
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) {
            results.add(JSON.toJSONString(data));
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };
    private Application app;
    private PlayService service;
    private AudioPlayerService module;

    /**
     * Keeps what the media session is given: Robolectric's own keeps none of it.
     */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Static so the test can read them without reaching the shadow instance; each holds the
         * last value the service set.
         */
        static MediaMetadata metadata;
        static PlaybackState state;
        static MediaSession.Callback callback;

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            metadata = value;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState value) {
            state = value;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback value) {
            callback = value;
        }
    }

    @Before
    public void setUp() {
        // Clears the process-wide holder so the assertSame after init can only pass with the
        // service bound in this test.
        BaseAppHelper.get().setPlayService(null);
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayService.class).create().get();
        // bindService for PlayService now delivers this service's binder on the main looper, which
        // is how init hands this same instance to BaseAppHelper.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(null));
        // MediaInfo(2000, 0) makes /song.mp3 a 2000 ms clip with no preparation delay; /none.mp3
        // gets no entry, and the test expects it to fail to load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        module = new AudioPlayerService();
        // The anonymous subclass captures global events here instead of sending them on to JS.
        module.mUniSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                events.add(eventName + JSON.toJSONString(params));
            }
        };
    }

    // Moves the paused main looper's clock forward by ms and runs what falls due; idle(0) runs
    // only what is already due.
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The idle after init lets the bind finish before addAudioInfo and playMusic need the service;
    // offset is in seconds, as the first event, progress 1.0 for offset 1, shows.
    private void play(String src, float offset) {
        module.init();
        idle(0);
        // The JSON is built by concatenation, so src must not contain a single quote.
        module.addAudioInfo(JSONObject.parseObject("{src:'" + src + "',title:'Song',singer:'Singer',epname:'Ep'}"));
        module.playMusic(offset, callback);
        idle(0);
    }

    @Test
    public void initStartsBindsAndRegistersOnce() {
        module.init();
        idle(0);
        assertSame(service, BaseAppHelper.get().getPlayService());
        assertNotNull(shadowOf(app).getNextStartedService());
        shadowOf(app).clearStartedServices();
        module.init();
        idle(0);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("YC_ACTION_STATUS_BAR")).size());
    }

    @Test
    public void playFiresEventsFromOffsetToCompletion() {
        play("/song.mp3", 1);
        assertEquals("event{\"progress\":1.0}", events.get(0));
        assertTrue(events.contains("event{\"state\":0}"));
        assertTrue(events.contains("event{\"bufferPercent\":100,\"progress\":1.0,\"state\":0}"));
        idle(1000);
        assertEquals("event{\"bufferPercent\":100,\"progress\":1.9,\"state\":2}", events.get(events.size() - 1));
        // A load that succeeds answers nothing on the callback; only the unloadable /none.mp3
        // answers, with errorCode 0.
        assertTrue(results.isEmpty());
        play("/none.mp3", 0);
        assertEquals("[{\"errorCode\":0}]", results.toString());
    }

    @Test
    public void controlsAnswerInSecondsAndNothingWithoutService() {
        assertFalse(module.isPlaying());
        module.getDuration(callback);
        module.getCurrentPosition(callback);
        assertTrue(results.isEmpty());
        play("/song.mp3", 0);
        module.pause();
        module.pause();
        assertFalse(module.isPlaying());
        assertTrue(events.get(events.size() - 1).endsWith("\"state\":1}"));
        module.seekTo(1.5f);
        idle(0);
        module.rate(1.5f);
        idle(300);
        // After seekTo 1.5 s and 300 ms of paused clock the position still reads 1.5; after play,
        // duration reads 2.0 s for the 2000 ms clip and position is still 1.5 since no clock has
        // run.
        module.getCurrentPosition(callback);
        module.play();
        module.play();
        assertTrue(module.isPlaying());
        assertTrue(events.get(events.size() - 1).endsWith("\"state\":0}"));
        module.getDuration(callback);
        module.getCurrentPosition(callback);
        assertEquals("[1.5, 2.0, 1.5]", results.toString());
        // The speed given to rate is carried into the PlaybackState the service gives the media
        // session.
        assertEquals(1.5f, Session.state.getPlaybackSpeed(), 0);
    }

    @Test
    public void notificationShowsSongAndTapTogglesPlayback() throws Exception {
        play("/song.mp3", 0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Song", shown.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Singer", shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("Song", Session.metadata.getDescription().getTitle());
        assertEquals(2000, Session.metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertEquals(PlaybackState.STATE_PLAYING, Session.state.getState());

        shown.actions[0].actionIntent.send();
        idle(0);
        Intent started;
        // The shadow only records started services, so each recorded intent is passed to
        // onStartCommand by hand until none is left.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(PlaybackState.STATE_PAUSED, Session.state.getState());
        Session.callback.onPlay();
        assertTrue(service.isPlaying());
    }

    @Test
    public void exitStopsServiceDetachesListenerAndUnregisters() {
        play("/song.mp3", 0);
        int count = events.size();
        module.exitAudioService();
        // A device refuses to unbind a connection that is no longer bound.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        module.exitAudioService();
        idle(1000);
        assertEquals(count, events.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("YC_ACTION_STATUS_BAR")).isEmpty());
    }
}
