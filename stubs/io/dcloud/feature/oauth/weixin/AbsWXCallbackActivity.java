/*
 * Stand-in for DCloud's WeChat sign-in callback activity (its app runtime is not rebuilt): a plain
 * Activity that closes itself.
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
