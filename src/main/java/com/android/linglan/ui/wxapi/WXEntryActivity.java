/*
 * Empty subclass of the DCloud WeChat OAuth callback activity, taking all of its behavior from the
 * parent class.
 */
package com.android.linglan.ui.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
