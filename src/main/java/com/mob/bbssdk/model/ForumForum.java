/*
 * Holds one forum's fields as a serializable value object, with a copy constructor for duplicating
 * it.
 */
package com.mob.bbssdk.model;

import java.io.Serializable;

public class ForumForum implements Serializable {
    public long fid;
    public String type;
    public String name;
    public int displayOrder;
    public String description;
    public String forumPic;
    public String forumBigPic;
    public int allowAnonymous;
    public int fup;
    public String groupName;
    public int todayposts;

    public ForumForum() {}

    /**
     * Copies each field one by one. All fields are primitives or Strings, so the copy shares no
     * mutable state with the source. A null argument throws NullPointerException.
     */
    public ForumForum(ForumForum copy) {
        this.fid = copy.fid;
	    this.type = copy.type;
        this.name = copy.name;
        this.displayOrder = copy.displayOrder;
        this.description = copy.description;
        this.forumPic = copy.forumPic;
        this.forumBigPic = copy.forumBigPic;
        this.allowAnonymous = copy.allowAnonymous;
        this.fup = copy.fup;
        this.groupName = copy.groupName;
        this.todayposts = copy.todayposts;
    }
}
