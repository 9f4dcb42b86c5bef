/*
 * Runs SDK network jobs (GET, POST and image uploads), either synchronously on the calling thread
 * or on a ThreadJob worker. Each request goes through doRequest, which either encodes with the
 * DataCoder, sends with the NetRequest and decodes the reply, or uploads through FileUploader and
 * builds a JSON reply locally. Subclasses turn the reply text into R in convertResponse and may
 * deliver it themselves in doWithResponse; on async jobs a false return lets throwSuccess notify
 * the callbacks. Async jobs with the same non-empty jobName share one request through
 * threadJobCallBacks, which removeCallBackSet empties when the worker finishes.
 */
package com.mob.bbssdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.Settings;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.impl.def.DefaultDataCoder;
import com.mob.bbssdk.impl.def.DefaultNetRequest;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.bbssdk.utils.UnicodeUtils;
import com.mob.commons.BBSSDK;
import com.mob.commons.filesys.FileUploader;
import com.mob.tools.utils.UIHandler;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BBSSDKJobSchedule<R> {

    private DataCoder dataCoder;
    private NetRequest netRequest;
    /**
     * Pending callbacks per jobName for async jobs in flight; request adds to them and
     * removeCallBackSet takes a whole set out, both while holding a lock on this map.
     */
    private final ConcurrentHashMap<String, HashSet<BBSSDKJobCallback<R>>> threadJobCallBacks = new ConcurrentHashMap<String, HashSet<BBSSDKJobCallback<R>>>();

    /**
     * Turns the decoded reply text into R; called on the request thread for sync and async jobs
     * before any callback runs.
     */
    protected abstract R convertResponse(API api, int action, String response);

    /**
     * On async jobs a false return makes the scheduler call throwSuccess, while on sync jobs this
     * call is the only delivery; callbackSet may be null when no callback was given.
     */
    protected abstract boolean doWithResponse(API api, int action, boolean sync, R response, HashSet<BBSSDKJobCallback<R>> callbackSet) throws Throwable;




    /**
     * 构造
     * @param netRequest 网络请求接口的实现类
     * @param dataCoder 数据编码接口的实现类
     */
    public BBSSDKJobSchedule(NetRequest netRequest, DataCoder dataCoder) {
        // A null argument falls back to the default implementation, so both fields are non-null
        // after construction.
        if (netRequest == null) {
            netRequest = new DefaultNetRequest();

        }
        if (dataCoder == null) {
            dataCoder = new DefaultDataCoder();
        }
       this.dataCoder = dataCoder;
       this.netRequest = netRequest;
       // Sets the upload server on FileUploader every time a scheduler is built.
       FileUploader.setUploadServer("http://upload.example");
    }

    public BBSSDKJobSchedule(NetRequest netRequest) {
    	this(netRequest, null);
    }



    public void newGetJob(API api, int action, boolean sync, String jobName,
						  String url, HashMap<String, Object> requestHeaderMap,
						  HashMap<String, Object> requestBodyMap, BBSSDKJobCallback<R> callback) {
        // Arguments are reordered to request's body-then-header order; method code 1 is logged as
        // GET.
        request(api, action, 1, sync, jobName, false, null, url, requestBodyMap, requestHeaderMap, callback);
    }

    public void newPostJob(API api, int action, boolean sync, String jobName,
			   		    String url, HashMap<String, Object> requestHeaderMap,
					    HashMap<String, Object> requestBodyMap, BBSSDKJobCallback<R> callback) {
    	// Same as newGetJob but with method code 2, which is logged as POST.
    	request(api, action, 2, sync, jobName, false, null, url, requestBodyMap, requestHeaderMap, callback);
    }

    public void newUploadImageJob(API api, int action, boolean sync, String jobName,
			   		    String filePath, int[] imgZoomWidth, BBSSDKJobCallback<R> callback) {
    	// filePath travels in the url slot with no body or header maps; a null or empty
    	// imgZoomWidth selects the single-image upload.
    	request(api, action, 2, sync, jobName, true, imgZoomWidth, filePath, null, null, callback);
    }

    /**
     * Called by BBSSDKImpl.init and again at the start of every request, so an override runs
     * repeatedly.
     */
    public void ensureInit() {
    	// should be overrode by child class
    }


    private void request(final API api, final int action, final int httpMethod, final boolean sync, final String jobName,
		    		 final boolean isUpload, final int[] zoomWidth,
					 final String url, final HashMap<String, Object> requestBodyMap,
					 final HashMap<String, Object> requestHeaderMap, final BBSSDKJobCallback<R> callback) {

    	if (sync) {
    		// Sync requests block, so they are refused on the main looper's thread with
    		// IllegalStateException before any work starts.
    		if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
    			throw new IllegalStateException("Can't use main thread to do sync net request!");
    	}

    	ensureInit();

    	if (sync) {
			try {
				// Fetch, convert and hand over on the caller's thread; the given callback, if any,
				// is wrapped in a one-element set and no merging by jobName happens.
				ResponseBody responseBody = doRequest(api, action, httpMethod, url, requestBodyMap, requestHeaderMap, isUpload, zoomWidth);
				R response = convertResponse(api, action, responseBody.response);
				HashSet<BBSSDKJobCallback<R>> callbackSet = null;
				if (callback != null) {
					callbackSet = new HashSet<BBSSDKJobCallback<R>>();
					callbackSet.add(callback);
				}
				// Delivery here rests wholly on doWithResponse; its return value is not used and
				// throwSuccess is not called.
				doWithResponse(api, action, sync, response, callbackSet);
			} catch (Throwable t) {
				HashSet<BBSSDKJobCallback<R>> callbackSet = null;
				if (callback != null) {
					callbackSet = new HashSet<BBSSDKJobCallback<R>>();
					callbackSet.add(callback);
				}

				// Any failure, including one thrown by convertResponse or doWithResponse, goes to
				// throwError: a SocketTimeoutException with code 90000, anything else with 90001.
				if (t instanceof SocketTimeoutException)
					throwError(api, action, sync, 90000, t, callbackSet);
				else
					throwError(api, action, sync, 90001, t, callbackSet);
			}

		} else {
			// Async calls that share a non-empty jobName are merged. While a non-empty set is
			// registered, a later callback only joins it and no second request starts. A null
			// callback never registers, so its request always runs.
			// The map is locked while a set is looked up and joined, and while the worker removes
			// it, so a callback is never added to a set that was already taken for delivery.
			if (!StringUtils.isEmpty(jobName)) {
				if (callback != null) synchronized (threadJobCallBacks) {
					// Example: async calls with jobName "list" and callbacks A then B; the first
					// finds no set, registers {A} and starts a worker, and the second finds {A},
					// adds B and returns, so one request answers both.
					HashSet<BBSSDKJobCallback<R>> callbackSet = threadJobCallBacks.get(jobName);
            		if (callbackSet == null) {
            			callbackSet = new HashSet<BBSSDKJobCallback<R>>();
            		} else {
            			// An empty registered set is reused as if new, and this call goes on to
            			// start its own request.
            			if (callbackSet.size() > 0) {
            				callbackSet.add(callback);
                			return;
            			}
            		}

            		callbackSet.add(callback);
            		threadJobCallBacks.put(jobName, callbackSet);
				}
			}

			// A caller that arrives after this worker has removed its set finds no entry,
			// registers a new set and starts another request.
			new ThreadJob(jobName) {

				@Override
				public void execute() throws Throwable {
					ResponseBody responseBody = doRequest(api, action, httpMethod, url, requestBodyMap, requestHeaderMap, isUpload, zoomWidth);
					R response = convertResponse(api, action, responseBody.response);
					// The set is removed before doWithResponse, so calls arriving during delivery
					// register afresh instead of joining a set already being delivered.
					HashSet<BBSSDKJobCallback<R>> callbackSet = removeCallBackSet(jobName, callback);

					if (!doWithResponse(api, action, sync, response, callbackSet)) {
			    		throwSuccess(api, action, sync, response, callbackSet);
			    	}
				}

				@Override
				protected void onTimeout(Throwable t) {
					// Each failure path also removes the pending set, so every merged callback
					// hears of the failure; timeouts use 90000 and other errors 90001, as on the
					// sync path.
					throwError(api, action, sync, 90000, t, removeCallBackSet(jobName, callback));
				}

				@Override
				public void onError(Throwable t) {
					throwError(api, action, sync, 90001, t, removeCallBackSet(jobName, callback));
				}

			}.start();

		}

	}



	/**
	 * Returns the callbacks to notify for a finished job: the whole merged set for a non-empty
	 * jobName, otherwise a one-element set holding callback. A null callback gives null and leaves
	 * the map untouched, since such calls never registered.
	 */
	private HashSet<BBSSDKJobCallback<R>> removeCallBackSet(String jobName, BBSSDKJobCallback<R> callback) {
		HashSet<BBSSDKJobCallback<R>> callbackSet = null;
		if (callback != null) {
			if (!StringUtils.isEmpty(jobName)) {
				synchronized (threadJobCallBacks) {
					callbackSet = threadJobCallBacks.remove(jobName);
				}
			}
			if (callbackSet == null) {
    			callbackSet = new HashSet<BBSSDKJobCallback<R>>();
    			callbackSet.add(callback);
    		}
		}
		return callbackSet;
	}


	/** 网络请求 */
	protected ResponseBody doRequest(API api, int action, int httpMethod, String url, HashMap<String, Object> requestBodyMap,
									HashMap<String, Object> requestHeaderMap, boolean isUpload, int[] zoomWidth) throws Throwable {
		ResponseBody responseBody;

		// Uploads skip the DataCoder and NetRequest and build their own JSON reply.
		if(isUpload)
		{
			//文件上传
			if (zoomWidth == null || zoomWidth.length == 0) {
				responseBody = doUploadImage(api, action, url);
			} else {
				responseBody = doUploadImage(api, action, url, zoomWidth);
			}

		}

		else
		{
			//普通的Get请求和Post请求
			requestBodyMap = Settings.attachInfoRequest(requestBodyMap);
			// Like the body map above, the header map is replaced by the Settings result, so the
			// coder also sees the attached information.
			requestHeaderMap = Settings.attachInfoHeader(requestHeaderMap);

			BBSSDKLog.getLogInstance().d("--->>> request " + (httpMethod == 1 ? "GET" : "POST") + " : " + url);

			//1、请求body编码
			RequestBody requestBody = new RequestBody();//post 数据
			// One scratch map is shared by all four DataCoder calls of this request, so values
			// stored while encoding can be read back while decoding.
			Map<String, Object> cache = new HashMap<String, Object>();
			requestBody.request = dataCoder.encodeRequestBody(api, action, requestBodyMap, cache);//post 数据
			BBSSDKLog.getLogInstance().d("--->>> request body after encode: " + requestBody.request);

			//2、请求Header编码
			requestBody.headerMap = dataCoder.encodeRequestHeader(api, action, requestHeaderMap, cache);
			BBSSDKLog.getLogInstance().d("--->>> request header : " + requestBody.headerMap);

			//3、解析Response
			responseBody = netRequest.request(httpMethod, url, requestBody);
			// Header decoding works on the ResponseBody returned by NetRequest, and its result
			// overwrites that object's headerMap.
			responseBody.headerMap = dataCoder.decodeResponseHeader(api, action, responseBody, cache);
			BBSSDKLog.getLogInstance().d("<<<--- response header : " + responseBody.headerMap);

			//4、解析responseBody
			//暂时支持Json返回值，这里先区分
			BBSSDKLog.getLogInstance().d("<<<--- response before decoding: " + responseBody.response);

			// A reply that already parses as a JSON object or array only has its unicode escapes
			// decoded; anything else goes to decodeResponseBody, whose result replaces the text.
			// Errors in either branch are logged and rethrown.
			if(!isJSONValid(responseBody.response)) {
				try {
					responseBody.response = dataCoder.decodeResponseBody(api, action, responseBody, cache);
				} catch (Throwable t) {
					BBSSDKLog.getLogInstance().d("<<<--- response decoding error!!!");
					t.printStackTrace();
					throw t;
				}
			} else {
				try {
					responseBody.response = UnicodeUtils.decodeUnicode(responseBody.response);
				} catch (Throwable t) {
					BBSSDKLog.getLogInstance().d("<<<--- response decoding unicode in json error!!!");
					t.printStackTrace();
					throw t;
				}
			}

			// Only logging differs: plugin mode logs a unicode-decoded copy and leaves
			// responseBody.response as it is, and a failure of that decoding is printed, not
			// rethrown.
			if (APIPlugin.isEnablePluginMode()) {
				try {
					String decodeString = UnicodeUtils.decodeUnicode(responseBody.response);
					BBSSDKLog.getLogInstance().d("<<<--- response : " + decodeString);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				BBSSDKLog.getLogInstance().d("<<<--- response : " + responseBody.response);
			}
		}

		return responseBody;
	}

	/**
	 * True when test parses as a JSONObject or, failing that, as a JSONArray; only JSONException
	 * counts as invalid.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	 /** 图片非缩略图上传 */
	private ResponseBody doUploadImage(API api, int action, String url) throws Throwable {
		BBSSDKLog.getLogInstance().d("--->>> upload filePath : " + url);
    	String imgUrl = null;

		FileUploader.UploadedImage image;
		// Action 5 on a UserAPI goes to uploadAvatar, and every other upload goes to uploadImage.
		if (api instanceof UserAPI
				&& action == 5) {
			image = FileUploader.uploadAvatar(
					new BBSSDK(), url, true);
		} else {
			image = FileUploader.uploadImage(
				new BBSSDK(), url, true);
		}

		if (image != null) {
    		imgUrl = image.url;
		}

    	ResponseBody responseBody = new ResponseBody();
    	// Status is always 200; res is the uploaded URL in quotes, or an empty string when no
    	// image or URL came back.
    	responseBody.response = "{\"status\": " + 200 + ", \"res\": " +
				(StringUtils.isEmpty(imgUrl) ? "\"\"" : "\"" + imgUrl + "\"") + "}";

		BBSSDKLog.getLogInstance().d("<<<--- upload response : " + responseBody.response);

		return responseBody;
	}

	 /** 图片缩略图上传 */
	private ResponseBody doUploadImage(API api, int action, String url, int[] zoomWidth) throws Throwable {
		BBSSDKLog.getLogInstance().d("--->>> upload filePath : " + url + ", zoomWidth = " + zoomWidth);
		HashMap<String, String> imgs = null;
		FileUploader.UploadedImage image;
		if (api instanceof UserAPI
				&& action == 5) {
			image = FileUploader.uploadAvatar(
					new BBSSDK(), url, true, zoomWidth);
		} else {
			image = FileUploader.uploadImage(
					new BBSSDK(), url, true, zoomWidth);
		}
		if (image != null) {
			imgs = image.zoomList;
		}

    	ResponseBody responseBody = new ResponseBody();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// URLs are kept only when zoomList has exactly one entry per requested width. They are
		// read in zoomWidth order by the width's decimal string, and empty ones are skipped.
		// Example: widths {100, 200} with zoomList {"100": "a", "200": "b"} give ["a","b"], while
		// a size mismatch gives [].
		if (imgs != null && imgs.size() == zoomWidth.length) {
			for (int i = 0; i < zoomWidth.length; i++) {
				String data = imgs.get(String.valueOf(zoomWidth[i]));
				if (!TextUtils.isEmpty(data)) {
					sb.append('\"');
					sb.append(data);
					sb.append('\"');
					sb.append(',');
				}
			}

			// Drops the trailing comma; a length of 1 means only the opening bracket is present
			// and nothing was appended.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		sb.append("]");
    	responseBody.response = "{\"status\": " + 200 + ", \"res\": " + sb.toString() + "}";

		BBSSDKLog.getLogInstance().d("<<<--- upload response : " + responseBody.response);

		return responseBody;
	}

    /**
     * 通知接口调用成功
     * @param sync 是同步（true）调用还是回调（false）方式。
     * @param r 服务器返回的结果对象
     * @param callbackSet 客户端传递的回调接口对象的集合
     */
    protected void throwSuccess(final API api, final int action, final boolean sync, final R r,
									final HashSet<BBSSDKJobCallback<R>> callbackSet) throws Throwable {
    	// A null or empty set means there is nothing to notify.
    	if (callbackSet == null || callbackSet.size() < 1)
    		return;

    	if (sync) {
    		for (BBSSDKJobCallback<R> callback : callbackSet) {
    			try {
    				// An exception from onSuccess becomes onError on the same callback with code
    				// 0, wrapping that exception, and the loop goes on to the remaining callbacks.
    				callback.onSuccess(api, action, r);
    			} catch (Exception e) {
    				Throwable throwable = new Throwable("parsing the response coming from server fail!", e);
    				callback.onError(api, action, 0, throwable);
    				e.printStackTrace();
    			}
    		}
    	} else {
			// Async delivery is posted through UIHandler, and the loop over the set runs when that
			// message is handled.
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					for (BBSSDKJobCallback<R> callback : callbackSet) {
		    			try {
		    				callback.onSuccess(api, action, r);
		    			} catch (Exception e) {
		    				Throwable throwable = new Throwable("parsing the response coming from server fail!", e);
		    				callback.onError(api, action, 0, throwable);
		    				e.printStackTrace();
		    			}
		    		}
					return false;
				}

			});
    	}
    }


    /**
     * 通知接口调用失败
	 * @param sync 是同步（true）调用还是回调（false）方式
	 * @param errorCode 错误码
	 * @param details 错误的详细描述
	 * @param callbackSet 客户端传递的回调接口对象的集合
	 */
    protected void throwError(final API api, final int action, final boolean sync, final int errorCode,
								final Throwable details, final HashSet<BBSSDKJobCallback<R>> callbackSet) {
    	// details is logged even when no callback will receive it.
    	BBSSDKLog.getLogInstance().d(details);
    	if (callbackSet == null || callbackSet.size() < 1)
    		return;

    	if (sync) {
    		for (BBSSDKJobCallback<R> callback : callbackSet) {
    			try {
    				callback.onError(api, action, errorCode, details);
    			} catch (Exception e) {
    				// Exceptions from onError are printed and swallowed, so the remaining
    				// callbacks still run.
    				e.printStackTrace();
    			}
    		}
    	} else {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					for (BBSSDKJobCallback<R> callback : callbackSet) {
		    			try {
		    				callback.onError(api, action, errorCode, details);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
					return false;
				}

			});
    	}
    }

}
