/*
 * Checks under Robolectric that two callback Activities, each started with an intent that names it
 * under the fixed package and carries a command-type extra, finish on their own during setup.
 */
package com.android.linglan.ui.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackScreensTest {

    private void assertStartsAndFinishes(Class<? extends Activity> screen) {
        // WeChat starts the screen by its fixed name under the app's package.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.android.linglan.ui.wxapi." + screen.getSimpleName());
        intent.putExtra("_wxapi_command_type", 1);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // isFinishing is true only if the screen called finish while being created, started or
        // resumed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothScreensStartFromWeChatsIntentAndFinish() {
        assertStartsAndFinishes(WXEntryActivity.class);
        // Both screens are checked in one test, so a failure on the first leaves the second
        // unchecked.
        assertStartsAndFinishes(WXPayEntryActivity.class);
    }
}
