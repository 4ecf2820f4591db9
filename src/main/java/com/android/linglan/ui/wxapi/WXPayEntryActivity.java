/*
 * Empty subclass of the DCloud WeChat Pay callback activity, taking all of its behavior from the
 * parent class.
 */
package com.android.linglan.ui.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{

}
