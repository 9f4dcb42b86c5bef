package com.mob.bbssdk.model;

import java.io.Serializable;

/**
 * Signed-in forum user, as the cache keeps it.
 */
public class User implements Serializable {
    public long uid;
    public String userName;
    public String avatar;
}
