package com.mob.bbssdk.impl;

import com.mob.bbssdk.InvalidUserException;
import com.mob.bbssdk.model.User;

/**
 * SDK 缓存接口，提供对 SDK 内部缓存做编辑的方法
 */
public interface CacheInterface {

    /** 获取论坛系统商在Mob后台分配的Key */
    String getForumRealKey();

    /** 获取论坛系统商在Mob后台分配的Secret(密匙) */
    String getForumRealSecret();

    /** 将論壇系統商在Mob後臺分配的Key放入緩存 */
    void setForumRealKey(String key);

    /** 将論壇系統商在Mob後臺分配的Secret(密匙)放入緩存 */
    void setForumRealSecret(String secret);

    /** 获取DUID */
    String getCommonsDUID();
    
    /** 设置DUID */
    void setCommonsDUID(String duid);

    /** 设置access token */
    void setAccessToken(String accessToken);
   
    /** 取用户的access token */
    String getAccessToken();

    /** 根据当前的access token从缓存中取用户信息 */
    User getBufferedUser() throws InvalidUserException;

    /** 设置用户信息到缓存中 */
    void setBufferedUser(User user);

    /** 设置新闻设置 */
    void setNewsOpenSettings(int isOpenNewsProduct);
       
    /** 获取新闻设置 */
    int getNewsOpenSettings();
}
