/*
 * Plain serializable reply record; DataParserUtils fills every field but prePost, reading
 * strPOITitle from the POITitle key.
 */
package com.mob.bbssdk.model;

import java.io.Serializable;

/**
 * Reply in a thread; prePost is the post it quotes.
 */
public class ForumPost implements Serializable {
    public long pid;
    public long tid;
    public long fid;
    public ForumPost prePost;
    public String message;
    public long createdOn;
    public int position;
    public String author;
    public long authorId;
    public String avatar;
    public String deviceName;
    public String strPOITitle;
    public String address;
    public double lat;
    public double lon;
}
