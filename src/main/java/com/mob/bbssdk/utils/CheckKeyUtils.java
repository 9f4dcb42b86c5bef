/*
 * Checks an app key and secret against a remote check service on a background thread and hands the
 * result to the caller on the UI thread. init runs once and decides the check server address from
 * a string resource; checkKeyLegal calls it, then sends a GET with the two credentials and parses
 * the JSON reply into an Info. The server address and the initialized flag are static state shared
 * by all callers.
 */
package com.mob.bbssdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ReflectHelper;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.UIHandler;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 检测key的可用性工具类
 */
public class CheckKeyUtils {
	/**
	 * Called on the UI handler thread with the parsed result; a failed request still calls it,
	 * with zeroed fields.
	 */
	public interface Callback {
		public void onCallback(Info info);
	}
	
	/**
	 * 返回的信息
	 */
	public static class Info {
		
		/**
		 * Each field is copied from the response key of the same name and stays 0 if the request
		 * or parsing fails before it is reached.
		 */
		public int status;
		
		public int hasApp;
		
		public int isSet;
		
		public int isInitialize;
	}
	
	/**
	 * With this constant false, printLog prints nothing.
	 */
	private static final boolean DEBUG = false;
	
	private static PrintStream systemPrintStream;
	
	static {
		try {
			// System.out is fetched reflectively; if that fails the stream stays null and printLog
			// skips printing.
			systemPrintStream = (PrintStream) ReflectHelper.getStaticField("System", "out");
		} catch (Throwable t) {}
	}
	
	private static void printLog(String message) {
		if (DEBUG && systemPrintStream != null) {
			systemPrintStream.println("[LOG] " + message);
		}
	}
	
	/**
	 * 检测key服务器地址
	 */
	public static String strCheckKeyServerUrl = "http://admin.keycheck.example/api/app/check";
	
	// 是否已初化
	private static boolean initialized = false;
	
	/**
	 * 初化工作
	 */
	public static void init(Context context) {
		// The work runs once per process: the flag is set even when context is null or the lookup
		// throws, so later calls never retry.
		if (!initialized) {
			if (context != null) {
				try {
					String url = context.getResources().getString(ResHelper.getStringRes(context, "BBS_CONFIG_HOSTURL"));
					
					if (!StringUtils.isEmpty(url)) {
						// Only a configured host with the expected prefix keeps the check address;
						// any other non-empty value throws, the catch below logs it, and
						// strCheckKeyServerUrl keeps its current value.
						if (url.startsWith("http://api.forumhost.example")) {
							strCheckKeyServerUrl = "http://admin.keycheck.example/api/app/check";
						} else {
							throw new IllegalArgumentException("Can't find the checking key server address!");
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			initialized = true;
		}
    }
	
	/**
     * 检测key是否合法
     */
    public static void checkKeyLegal(final Context context, final String appKey,
    		final String appSecret, final Callback callback) {
    	// Bad input returns silently and the callback is never called.
    	if(context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
    		return;
    	}
    	
    	init(context);
    	
    	new Thread() {
			public void run() {
				Info info = new Info();
				
				try {
		        	NetworkHelper networkHelper = new NetworkHelper();
	            	NetworkHelper.NetworkTimeOut networkTimeOut = new NetworkHelper.NetworkTimeOut();
	            	// Timeouts are in milliseconds: 30 s to read, 5 s to connect.
	            	networkTimeOut.readTimout = 30000;
	            	networkTimeOut.connectionTimeout = 5000;
	            
	            	ArrayList<KVPair<String>> values = new ArrayList<KVPair<String>>();
	            	KVPair<String> appkeyPair = new KVPair<String>("appkey", appKey);
	            	KVPair<String> appSecretPair = new KVPair<String>("appsecret", appSecret);
	            
	            	values.add(appkeyPair);
	            	values.add(appSecretPair);
	            
	            	printLog("--->>> request checkkey GET : " + strCheckKeyServerUrl);
	    			printLog("--->>> request checkkey values : " + values);
	    			
	            	String rawRsp = networkHelper.httpGet(strCheckKeyServerUrl, values, null, networkTimeOut);
	            	
	            	printLog("<<<--- response checkkey : " + rawRsp);
	            	
					Hashon hashon = new Hashon();
					HashMap<String, Object> map = hashon.fromJson(rawRsp);
					
					// The Integer casts unbox: a missing or non-integer field throws into the
					// catch, so fields set before it keep their values and the rest stay 0, e.g. a
					// missing isSet leaves status and hasApp filled.
					info.status = (Integer)map.get("status");
					info.hasApp = (Integer)map.get("hasApp");
					info.isSet = (Integer)map.get("isSet");
					info.isInitialize = (Integer)map.get("isInitialize");
		        } catch(Throwable t) {
		        	t.printStackTrace();
		        }
				
				if (callback != null) {
					final Info innerInfo = info;
					
					// Posts to the UI handler with what 0; returning false leaves the message
					// unmarked as handled.
					UIHandler.sendEmptyMessage(0, new Handler.Callback(){
						public boolean handleMessage(Message msg) {
							if(callback != null) {
								callback.onCallback(innerInfo);
							}
							return false;
						}
					});
				}
			}
		}.start();
    }
}
