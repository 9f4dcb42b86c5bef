/*
 * Holds one notification record and maps its raw type string onto the TYPE enum.
 */
package com.mob.bbssdk.model;

import com.mob.bbssdk.utils.StringUtils;

public class Notification {

    public int tid;
    public int fid;
    public String author;
    public String avatar;
    public String title;

    public int isnew;
    public int authorid;
    public String noid;
    public String type;
    public long dateline;
    public String note;

    /**
     * Scans the TYPE constants for an exact, case-sensitive match on strKey. Returns null when
     * StringUtils.isEmpty reports the type empty or when nothing matches, so callers must handle
     * null.
     */
    public TYPE getType() {
        TYPE type = null;

        if (!StringUtils.isEmpty(this.type)) {
            for (TYPE t: TYPE.values()) {
                if (t.strKey.equals(this.type)) {
                    type = t;
                    break;
                }
            }
        }
        return type;
    }

    public static enum TYPE {
        MOB_LIKE("mob_like"),
        MOB_FOLLOW("mob_follow"),
        MOB_NOTICE("mob_notice"),
        SYSTEM("system"),
        /**
         * The key for COMMENT is "post", not "comment".
         */
        COMMENT("post");

        private String strKey;

        TYPE(String key) {
            this.strKey = key;
        }
    }
}
