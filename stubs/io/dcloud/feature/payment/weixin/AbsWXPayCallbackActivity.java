/*
 * Stand-in for DCloud's WeChat payment callback activity (its app runtime and the payment service are
 * not rebuilt): a plain Activity that answers unpaid (RESULT_CANCELED) and closes itself.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
