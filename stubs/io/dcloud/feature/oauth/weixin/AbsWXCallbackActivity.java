/*
 * Stand-in for the uni-app runtime's WeChat sign-in callback screen. WeChat sign-in is a service
 * that is not rebuilt here: this screen takes the intent WeChat starts it with and finishes.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
