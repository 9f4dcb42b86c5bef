/*
 * Wraps a parsed server response map and reads values by key as typed results. Each getter returns
 * a zero, false or empty default for a missing key and parses values stored as strings.
 */
package com.mob.bbssdk.utils;

import com.mob.tools.utils.ResHelper;

import java.util.Map;

/**
 * 服务器返回的数据转换为Map后，用此帮助类获取强类型数据
 */
public class RspMapHelper {
	private Map<String, Object> mapRsp;
	/**
	 * A null map is rejected here, so the getters never see a null mapRsp.
	 */
	public RspMapHelper(Map<String, Object> data) {
		if (data != null) {
			mapRsp = data;
		} else {
			throw new IllegalArgumentException("Empty object!");
		}
	}
	
	public Object getItem(String key) {
		return mapRsp.get(key);
	}
	
	public String getString(String key) {
		Object obj = mapRsp.get(key);
		// Missing keys give "", not null; other values go through String.valueOf, so 5 becomes
		// "5".
		return obj == null ? "" : String.valueOf(obj);
	}
	
	public Integer getInteger(String key) {
		Object obj = mapRsp.get(key);
		if (obj == null) {
			return 0;
		} else if (obj instanceof String) {
			// Numeric strings are parsed, so "12" gives 12; a non-numeric string throws
			// NumberFormatException.
			return Integer.valueOf((String) obj);
		} else if (obj instanceof Integer) {
			return ResHelper.forceCast(obj,0);
		} else {
			// Any other type, e.g. a Long or Double, gives 0 rather than a conversion.
			return 0;
		}
	}
	
	public Long getLong(String key) {
		Object obj = mapRsp.get(key);
		if (obj == null) {
			return 0l;
		} else if (obj instanceof String) {
			return Long.valueOf((String) obj);
		} else {
			// Unlike the other getters, every non-string value goes to forceCast with a 0 default.
			return ResHelper.forceCast(obj, 0l);
		}
	}
	
	public Float getFloat(String key) {
		Object obj = mapRsp.get(key);
		if (obj == null) {
			return 0.0f;
		} else if (obj instanceof String) {
			return Float.valueOf((String) obj);
		} else if (obj instanceof Float) {
			return ResHelper.forceCast(obj, 0.0f);
		} else {
			return 0.0f;
		}
	}
	
	public Double getDouble(String key) {
		Object obj = mapRsp.get(key);
		if (obj == null) {
			return 0.0;
		} else if (obj instanceof String) {
			return Double.valueOf((String) obj);
		} else if (obj instanceof Double) {
			return ResHelper.forceCast(obj, 0.0);
		} else {
			return 0.0;
		}
	}
	
	public Boolean getBoolean(String key) {
		Object obj = mapRsp.get(key);
		if (obj == null) {
			return false;
		} else if (obj instanceof String) {
			// Boolean.valueOf is true only for "true" in any case; any other string gives false.
			return  Boolean.valueOf((String) obj);
		} else if (obj instanceof Boolean) {
			return ResHelper.forceCast(obj, false);
		} else {
			return false;
		}
	}
}
