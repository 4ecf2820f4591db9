/*
 * Stand-in for the uni-app runtime's WeChat payment callback screen. WeChat payment is a service
 * that is not rebuilt here: this screen takes the intent WeChat starts it with and finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
