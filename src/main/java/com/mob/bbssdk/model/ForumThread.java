/*
 * Plain serializable thread record; DataParserUtils.parseThreadItem fills each field from the
 * same-named key.
 */
package com.mob.bbssdk.model;

import java.io.Serializable;

/**
 * Forum thread record.
 */
public class ForumThread implements Serializable {
    public long tid;
    public long fid;
    public String subject;
    public String message;
    public String author;
    public long authorId;
    public String avatar;
    public String deviceName;
}
