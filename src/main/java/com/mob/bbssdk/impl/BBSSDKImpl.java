/*
 * Wires the SDK's services. It lazily creates the default logger, cache and job scheduler unless
 * the setters supplied others, and publishes the logger and cache through the static BBSSDKLog and
 * BBSSDKCache holders. getApi builds a fresh API implementation on each call and hands it this
 * object's job scheduler.
 */
package com.mob.bbssdk.impl;

import com.mob.bbssdk.API;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.NewsAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.api.impl.APIImpl;
import com.mob.bbssdk.api.impl.ForumAPIImpl;
import com.mob.bbssdk.api.impl.NewsAPIImpl;
import com.mob.bbssdk.api.impl.UserAPIImpl;
import com.mob.bbssdk.impl.def.DefaultCache;
import com.mob.bbssdk.impl.def.DefaultJobSchedule;
import com.mob.bbssdk.impl.def.DefaultLogger;

import java.util.HashMap;

public class BBSSDKImpl {

	/**
	 * Static, so the lazy setup and the setters of every instance serialize on the same monitor.
	 */
	public static final Object LOCK = new Object();


	/**
	 * Maps each public API interface to the class that getApi instantiates; for an unmapped class
	 * getApi returns null.
	 */
	private static final HashMap<Class<? extends API>, Class<? extends APIImpl>> API_MAP = new HashMap<Class<? extends API>, Class<? extends APIImpl>>();
	static {
		API_MAP.put(ForumAPI.class, ForumAPIImpl.class);
		API_MAP.put(UserAPI.class, UserAPIImpl.class);
		API_MAP.put(NewsAPI.class, NewsAPIImpl.class);
	}

	private LoggerInterface logger;
	private CacheInterface bbsCache;
	private BBSSDKJobSchedule jobSchedule;


	public void init() {
		ensureNotNull();
		jobSchedule.ensureInit();
	}



	/**
	 * The logger is prepared first, since failures such as those caught in getApi are reported
	 * through BBSSDKLog.
	 */
	private void ensureNotNull() {
		ensureLoggerNotNull();
		ensureCacheNotNull();
		ensureJobScheduleNotNull();
	}



	private void ensureCacheNotNull() {
		//元数据缓存
		if (bbsCache == null) {
			synchronized (LOCK) {
				if (bbsCache == null) {
					bbsCache = DefaultCache.getInstance();
					BBSSDKCache.init(bbsCache);
				}
			}
		}
	}



	private void ensureLoggerNotNull() {
		//日志系统
		if (logger == null) {
			synchronized (LOCK) {
				if (logger == null) {
					logger = DefaultLogger.prepare();
					BBSSDKLog.init(logger);
				}
			}
		}
	}



	private void ensureJobScheduleNotNull() {
		//任务调取器
		if (jobSchedule == null) {
			synchronized (LOCK) {
				if (jobSchedule == null){
					jobSchedule = new DefaultJobSchedule();
				}
			}
		}
	}




	/**
	 * 设置日志系统, 如果不设置, 将使用defaultLogger</br>
	 */
	public void setBBSLogger(LoggerInterface logger) {
		// A null logger makes the next ensure step install the default one again.
		synchronized (LOCK) {
			this.logger = logger;
			BBSSDKLog.init(logger);
		}
	}

	/**
	 * 设置 任务调取器</br>
	 */
	public void setJobSchedule(BBSSDKJobSchedule jobSchedule) {
		synchronized (LOCK) {
			this.jobSchedule = jobSchedule;
		}
	}

	/**
	 * 设置 缓存</br>
	 */
	public void setBBSCache(CacheInterface cache) {
		synchronized (LOCK) {
			this.bbsCache = cache;
			BBSSDKCache.init(cache);
		}
	}


	@SuppressWarnings("unchecked")
	public <T extends API> T getApi(Class<T> cls) {
		APIImpl impl = null;
		try {
			// Each call reflectively builds a new impl through its no-argument constructor; any
			// failure is logged and null is returned.
			ensureNotNull();
			impl = API_MAP.get(cls).newInstance();
			impl.setJobSchedule(jobSchedule);
		} catch (Throwable t) {
			BBSSDKLog.getLogInstance().d(t);
		}
		return (T) impl;
	}



}
