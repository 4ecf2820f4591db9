/*
 * Drives velrotorRotationModule under Robolectric by writing the accelerometer-rotation setting
 * and running the main looper, then compares what the module sent to a recording callback.
 * Keep-alive values are stored as they are and one-time values get an "once " prefix, so each
 * assertion also shows that only keep-alive calls were made.
 */
package com.example.zhimirotation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationModuleTest {

    /**
     * Values in the order they arrived, compared whole by each test.
     */
    private final List<Object> received = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            received.add("once " + data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            received.add(data);
        }
    };
    private Activity activity;
    private velrotorRotationModule module;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new velrotorRotationModule();
        // The module gets a real WXSDKInstance for the Activity, and both instance fields point at
        // it, as the host does for a UniModule.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.mUniSDKInstance = module.mWXSDKInstance;
    }

    private void setRotation(int value) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
        // Idling delivers the setting-change notifications queued on the main looper before the
        // next step runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAnswersTheSettingAndEachChangeUntilStopped() {
        setRotation(1);
        module.initRotationInfo(callback);
        setRotation(0);
        setRotation(1);
        module.stopRotation();
        setRotation(0);
        // 1 is the setting when init is called, and 0 and 1 are the two later changes; the 0
        // written after stopRotation never arrives.
        assertEquals(List.of(1, 0, 1), received);
    }

    @Test
    public void activityDestroyStopsTheObserver() {
        setRotation(0);
        module.initRotationInfo(callback);
        module.onActivityDestroy();
        setRotation(1);
        // Only the starting 0 arrives, so destroying the Activity stops updates as stopRotation
        // does.
        assertEquals(List.of(0), received);
    }

    @Test
    public void nullCallbackRegistersNothing() {
        module.initRotationInfo(null);
        setRotation(1);
        module.stopRotation();
        // With a null callback nothing is recorded, and stopRotation with nothing registered does
        // not throw.
        assertEquals(List.of(), received);
    }
}
