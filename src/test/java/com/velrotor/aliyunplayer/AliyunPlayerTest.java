/*
 * Robolectric tests of the Aliyun player plugin: the app proxy's registrations, and
 * AliyunPlayerComponent handing sources, controls and screen modes to its AliyunVodPlayerView.
 * They also cover player events reaching a JS callback, the single and multi downloader modules,
 * and the theme and speed converters. Source setters depend on the static
 * ZalbetroCheckManager.enable flag, so tests set it before they use it. Components sit on a real
 * Activity through setContentView, and downloads advance only while run() idles the main looper.
 */
package com.velrotor.aliyunplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.view.more.SpeedValue;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.source.LiveSts;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.velrotor.aliyunplayer.downloader.AliDownloadManager;
import com.velrotor.aliyunplayer.downloader.AliDownloaderModule;
import com.velrotor.aliyunplayer.downloader.ZMAliyunDownloadManager;
import com.velrotor.aliyunplayer.downloader.ZMAliyunDownloadModule;
import com.zalbetro.downloader.http.ZalbetroCheckManager;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliyunPlayerTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own Activity and callback.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Js js = new Js();

    /** A JS callback that keeps what it receives. */
    static class Js implements JSCallback {
        /**
         * Every payload in arrival order; events() and last() cast each one to JSONObject, so
         * plain answers such as numbers are read from got directly.
         */
        final List<Object> got = new ArrayList<>();

        public void invoke(Object data) {
            got.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        List<String> events() {
            List<String> events = new ArrayList<>();
            // Reads the event entry of each payload in order; a payload without one adds null.
            got.forEach(o -> events.add(((JSONObject) o).getString("event")));
            return events;
        }

        JSONObject last() {
            // The data object of the latest payload; fails if nothing has arrived.
            return ((JSONObject) got.get(got.size() - 1)).getJSONObject("data");
        }
    }

    private AliyunPlayerComponent component() {
        // The component is built with a null parent, and its host view becomes the activity's
        // content so the view is attached to the activity's window.
        AliyunPlayerComponent c = new AliyunPlayerComponent(new WXSDKInstance(activity), null, new BasicComponentData());
        activity.setContentView(c.getHostView());
        return c;
    }

    private <M extends UniModule> M module(M m) {
        // Both instance fields are set to one WXSDKInstance, whichever one the module reads.
        m.mUniSDKInstance = m.mWXSDKInstance = new WXSDKInstance(activity);
        return m;
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startRegistersAndTheCheckSetsTheFlag() throws Exception {
        ZalbetroCheckManager.enable = false;
        new AliyunPlayerAppProxy().onCreate(activity.getApplication());
        assertEquals(AliDownloaderModule.class, WXSDKEngine.getModule("Velrotor-Downloader"));
        assertEquals(ZMAliyunDownloadModule.class, WXSDKEngine.getModule("Velrotor-MultiDownloader"));
        assertEquals(AliyunPlayerComponent.class, WXSDKEngine.getComponent("velrotor_aliplayer_view"));
        assertTrue(AliDownloadManager.getInstance().getAliDownloader() != null);
        // The attestation server can't be reached here, and the check fails open.
        for (int i = 0; i < 300 && !ZalbetroCheckManager.enable; i++) {
            Thread.sleep(100);
        }
        assertTrue(ZalbetroCheckManager.enable);
    }

    @Test
    public void sourcesReachThePlayerOnlyWhileEnabled() {
        AliyunPlayerComponent c = component();
        AliyunVodPlayerView p = c.getHostView().getPlayerView();
        ZalbetroCheckManager.enable = false;
        c.setVidSts(JSON.parseObject("{vid:'a'}"));
        c.setLocalSource(JSON.parseObject("{uri:'a.mp4'}"));
        assertNull(p.getSource());
        ZalbetroCheckManager.enable = true;
        c.setVidSts(null);
        assertNull(p.getSource());
        c.setVidSts(JSON.parseObject("{vid:'a',accessKeyId:'k1'}"));
        c.updateStsInfo(JSON.parseObject("{accessKeyId:'k2'}"));
        assertEquals("k2", ((VidSts) p.getSource()).accessKeyId);
        c.setAuthInfo(JSON.parseObject("{vid:'b',playAuth:'p1'}"));
        c.updateAuthInfo(JSON.parseObject("{playAuth:'p2'}"));
        ZalbetroCheckManager.enable = false;
        c.updateAuthInfo(JSON.parseObject("{playAuth:'p3'}"));
        assertEquals("p2", ((VidAuth) p.getSource()).playAuth);
        ZalbetroCheckManager.enable = true;
        c.setVidMps(JSON.parseObject("{mediaId:'m'}"));
        assertEquals("m", p.getMediaInfo().getVideoId());
        c.setLiveStsDataSource(JSON.parseObject("{url:'rtmp://live/s'}"));
        assertTrue(p.getSource() instanceof LiveSts);
        c.setLocalSource(JSON.parseObject("{uri:'a.mp4'}"));
        assertEquals("a.mp4", p.getMediaInfo().getVideoId());
    }

    @Test
    public void controlsReachThePlayer() {
        AliyunPlayerComponent c = component();
        AliyunVodPlayerView p = c.getHostView().getPlayerView();
        c.setAutoPlay(true);
        c.setLoop(true);
        c.setMute(true);
        c.setMultiWindow(true);
        c.startOrientationWatchDog();
        assertTrue(p.isAutoPlay() && p.isLoop() && p.isMute() && p.isMultiWindow() && p.isOrientationWatchDogOn());
        c.stopOrientationWatchDog();
        assertFalse(p.isOrientationWatchDogOn());
        c.seekTo(4000);
        c.changeSpeed(1.5f);
        c.selectTrack(2);
        c.setTheme(3);
        c.setCoverUri("cover.png");
        c.setmDanmaku("danmaku.xml");
        assertEquals(4000, p.getCurrentPosition());
        assertEquals(1.5f, p.getSpeed(), 0);
        assertEquals(2, p.getSelectedTrack().index);
        assertEquals(Theme.Red, p.getTheme());
        assertEquals("cover.png", p.getCoverUri());
        assertEquals("danmaku.xml", p.getDanmaku());
    }

    @Test
    public void screenModeTurnsThePageAndWatermarkShowsAndGoes() {
        AliyunPlayerComponent c = component();
        AliyunPlayerView v = c.getHostView();
        c.changeScreenMode(1, true);
        assertEquals(AliyunScreenMode.Full, v.getPlayerView().getScreenMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        c.changeScreenMode(2, false);
        assertEquals(AliyunScreenMode.Small, v.getPlayerView().getScreenMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        c.setWaterMarkText(JSON.parseObject("{text:'mark'}"));
        assertEquals("mark", ((TextView) v.getChildAt(1)).getText().toString());
        c.setWaterMarkText(JSON.parseObject("{text:''}"));
        assertEquals(1, v.getChildCount());
        c.setWaterMarkText(null);
        assertEquals(1, v.getChildCount());
    }

    @Test
    public void playerEventsAndAnswersReachJs() {
        ZalbetroCheckManager.enable = true;
        AliyunPlayerComponent c = component();
        c.setPlayerCallBack(js);
        c.setVidSts(JSON.parseObject("{vid:'a'}"));
        c.start();
        c.pause();
        c.setVidSts(new JSONObject());
        assertEquals(asList("onPrepared", "onStarted", "onPaused", "onError"), js.events());
        c.setVidSts(JSON.parseObject("{vid:'a'}"));
        Js answers = new Js();
        c.getDuration(answers);
        c.getBufferPercentage(answers);
        c.getMediaInfo(answers);
        assertEquals(asList(0, 0), answers.got.subList(0, 2));
        assertEquals("a", ((JSONObject) answers.got.get(2)).getString("videoId"));
    }

    @Test
    public void downloaderModuleDownloadsStopsAndDeletes() {
        AliDownloadManager.getInstance().init(activity);
        AliDownloaderModule m = module(new AliDownloaderModule());
        String dir = activity.getFilesDir() + "/dl";
        m.setSaveDir(dir);
        m.setDownLoadCallback(js);
        m.prepare(JSON.parseObject("{vid:'v',quality:'HD',format:1}"));
        // Results are posted to the main looper, so run(0) delivers the prepare result before an
        // item is picked.
        run(0);
        m.selectItem(0);
        m.start();
        run(1000);
        assertEquals(asList("onPrepared", "onDownloadingProgress", "onDownloadingProgress", "onDownloadingProgress",
                "onDownloadingProgress", "onProcessingProgress", "onCompletion"), js.events());
        File file = new File(AliDownloadManager.getInstance().getAliDownloader().getFilePath());
        assertTrue(file.exists());
        m.deleteFile();
        assertFalse(file.exists());
        js.got.clear();
        m.start();
        run(150);
        m.stop();
        run(1000);
        assertEquals(asList("onDownloadingProgress"), js.events());
        m.start();
        run(1000);
        m.deleteFile2(dir, "v", "HD", 1);
        assertFalse(file.exists());
        // A listener setter takes that event to its own callback.
        Js errors = new Js();
        m.setOnErrorListener(errors);
        m.prepareWithVidAuth(new JSONObject());
        run(0);
        assertEquals(asList("onError"), errors.events());
    }

    @Test
    public void multiDownloaderKeepsOnePerVidAndDropsFinished() {
        ZMAliyunDownloadModule m = module(new ZMAliyunDownloadModule());
        m.setDownLoadCallback(js);
        m.prepare(JSON.parseObject("{vid:'m1',quality:'SD'}"));
        m.prepare(JSON.parseObject("{vid:'m2',quality:'SD'}"));
        m.updateSource(JSON.parseObject("{vid:'m1',quality:'SD',accessKeyId:'k'}"));
        run(0);
        assertEquals(asList("onPrepared", "onPrepared"), js.events());
        assertEquals(2, m.getDownloadList().size());
        m.selectItem("m1", 0);
        m.start("m1");
        run(1000);
        JSONObject done = js.last();
        assertEquals("m1", done.getString("videoId"));
        File file = new File(done.getString("filePath"));
        assertTrue(file.exists());
        assertEquals(m.getSaveDir(), file.getParent());
        assertEquals(ZMAliyunDownloadManager.getInstance().getSaveDir(), file.getParent());
        assertEquals("m2", m.getDownloadList().getJSONObject(0).getJSONObject("vidSts").getString("vid"));
        m.deleteFile("m1", "SD", 0);
        assertFalse(file.exists());
        m.delete("m2");
        assertEquals(0, m.getDownloadList().size());
    }

    @Test
    public void initServiceShowsTheFailedCopy() {
        module(new ZMAliyunDownloadModule()).initService("license");
        assertEquals("encrypt copy error : no assets in encrypt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void converterMapsThemesAndSpeeds() {
        assertEquals(asList(Theme.Blue, Theme.Green, Theme.Orange, Theme.Red, Theme.Blue),
                asList(AliyunPlayerConverter.convertToTheme(0), AliyunPlayerConverter.convertToTheme(1),
                        AliyunPlayerConverter.convertToTheme(2), AliyunPlayerConverter.convertToTheme(3),
                        AliyunPlayerConverter.convertToTheme(9)));
        assertEquals(asList(SpeedValue.One, SpeedValue.OneQuartern, SpeedValue.OneHalf, SpeedValue.Twice, SpeedValue.One),
                asList(AliyunPlayerConverter.convertToSpeedValue(1f), AliyunPlayerConverter.convertToSpeedValue(1.25f),
                        AliyunPlayerConverter.convertToSpeedValue(1.5f), AliyunPlayerConverter.convertToSpeedValue(2f),
                        AliyunPlayerConverter.convertToSpeedValue(0.5f)));
    }
}
