/*
 * Adds no code of its own; every behavior is inherited from AbsWXPayCallbackActivity.
 */
package com.cyrelia.duibai.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{}
