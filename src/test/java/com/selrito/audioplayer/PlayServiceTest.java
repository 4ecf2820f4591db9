/*
 * Drives PlayService directly, with a dynamic proxy recording every OnPlayerEventListener call as
 * its method name plus arguments. The first test walks the states: play enters preparing,
 * playPause while preparing goes back to default, the next one plays again, and later ones toggle
 * between playing and pausing. Seeks and toggles with no song loaded fire nothing. The second test
 * checks that a replay keeps a single progress loop, and that a source that can't load throws and
 * leaves the service at default.
 */
package com.selrito.audioplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceMediaPlayer.class)
public class PlayServiceTest {

    /** Records each listener call as its name and arguments. */
    private List<String> listen(PlayService service) {
        List<String> calls = new ArrayList<>();
        // The proxy answers every interface method, so the recorder needn't list them; returning
        // null suits methods returning void.
        service.setOnPlayEventListener((OnPlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnPlayerEventListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        return calls;
    }

    @Test
    public void playPauseFollowsTheStateAndIdleIgnoresSeeks() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        List<String> calls = listen(service);
        // With no song loaded, seekTo and playPause reach no listener method.
        service.seekTo(500);
        service.playPause();
        assertTrue(calls.isEmpty());
        AudioBean song = new AudioBean();
        song.setSrc("/song.mp3");
        service.play(song, 0);
        assertTrue(service.isPreparing());
        service.playPause();
        // playPause during preparing resets to default instead of pausing; the next playPause
        // starts the song again, and the idle lets preparation finish.
        assertTrue(service.isDefault());
        service.playPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        service.playPause();
        assertTrue(service.isPausing());
        // A seek while paused still reports progress, with the new position in ms as the argument.
        service.seekTo(500);
        assertEquals("onUpdateProgress[500]", calls.get(calls.size() - 1));
        service.playPause();
        assertTrue(service.isPlaying());
        // Losing audio focus pauses.
        shadowOf(service.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPausing());
    }

    @Test
    public void replayKeepsOneProgressLoopAndAFailedLoadStops() throws Exception {
        // A 60 s clip so playback goes on past the 900 ms window being counted.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/long.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        List<String> calls = listen(service);
        AudioBean song = new AudioBean();
        song.setSrc("/long.mp3");
        service.play(song, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Playing the same song again must not leave the first progress loop running; two loops
        // would show more than the 3 progress updates counted over 900 ms.
        service.play(song, 0);
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(3, calls.stream().filter(call -> call.startsWith("onUpdateProgress")).count());
        AudioBean missing = new AudioBean();
        missing.setSrc("/missing.mp3");
        // /missing.mp3 has no media info registered; play lets the resulting IOException through
        // and the service ends in default.
        assertThrows(IOException.class, () -> service.play(missing, 0));
        assertTrue(service.isDefault());
    }
}
