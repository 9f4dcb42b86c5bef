package com.mob.bbssdk.impl.def;

import com.mob.bbssdk.API;
import com.mob.bbssdk.impl.BBSSDKJobCallback;
import com.mob.bbssdk.impl.BBSSDKJobSchedule;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.HashSet;
import java.util.Map;

/**
 * Job schedule over the default network request and coder. The answer is a JSON object whose
 * "status" is 200 on success; any other status is an error with that code and the "error" text.
 */
public class DefaultJobSchedule extends BBSSDKJobSchedule<Map<String, Object>> {

	public DefaultJobSchedule() {
		super(null, null);
	}

	@Override
	protected Map<String, Object> convertResponse(API api, int action, String response) {
		return new Hashon().fromJson(response);
	}

	@Override
	protected boolean doWithResponse(API api, int action, boolean sync, Map<String, Object> response,
									 HashSet<BBSSDKJobCallback<Map<String, Object>>> callbackSet) throws Throwable {
		int status = ResHelper.forceCast(response.get("status"), 0);
		if (status != 200) {
			throwError(api, action, sync, status, new Throwable(String.valueOf(response.get("error"))), callbackSet);
			return true;
		}
		if (!sync) {
			return false;
		}
		throwSuccess(api, action, sync, response, callbackSet);
		return true;
	}
}
