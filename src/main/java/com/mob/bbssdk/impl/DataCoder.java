package com.mob.bbssdk.impl;

import com.mob.bbssdk.API;

import java.util.HashMap;
import java.util.Map;

/**
 * doRequest creates one cache map per request and passes it to all four methods, so values stored
 * while encoding are visible when decoding the same response. decodeResponseBody is called only
 * when the raw response is not already a JSON object or array.
 */
public interface DataCoder {
	 /**
	  * 请求消息主体数据编码
	  * @param api      请求的api对象实现
	  * @param action   请求功能意图
	  * @param bodyMap  消息主体数据map
	  * @param cache    用于在encode和decode值之间共享暂存数据
	  * @return 按api中定义的编码算法进行编码过
	  * @throws 请根据需要向上抛出你的异常
	  */
    String encodeRequestBody(API api, int action, HashMap<String, Object> bodyMap, Map<String, Object> cache) throws Throwable;

    /**
     * 请求消息头数据编码
     * @param api      请求的api对象实现
     * @param action   请求功能意图
     * @param headMap  消息头数据map
     * @param cache    用于在encode和decode值之间共享暂存数据
     * @return 按api中定义的编码算法进行编码过
     * @throws 请根据需要向上抛出你的异常
     */
    Map<String, Object> encodeRequestHeader(API api, int action, HashMap<String, Object> headMap, Map<String, Object> cache) throws Throwable;

    /**
     * 返回消息头数据解码
     * @param api      返回的api对象实现
     * @param action   请求功能意图
     * @param body     返回的消息体(含消息头)
     * @param cache    用于在encode和decode值之间共享暂存数据
     * @return 按api中定义的编码算法进行解码过返回 headMap对象,用于业务层数据处理,与encodeRequestHeader相对应
     * @throws 请根据需要向上抛出你的异常
     */
    Map decodeResponseHeader(API api, int action, ResponseBody body, Map<String, Object> cache) throws Throwable;

    /**
     * 返回消息体数据解码
     * @param api      返回的api对象实现
     * @param action   请求功能意图
     * @param body     返回的消息体(含消息头)
     * @param cache    用于在encode和decode值之间共享暂存数据
     * @return 按api中定义的编码算法进行解码过的消息体Json字符串，与encodeRequestBody相对应
     * @throws 请根据需要向上抛出你的异常
     */
    String decodeResponseBody(API api, int action, ResponseBody body, Map<String, Object> cache) throws Throwable;
}
