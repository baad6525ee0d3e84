/*
 * Plain notice record holding a title, its text and a creation timestamp.
 */
package com.evterel.personal.entity;

public class NoticeBean {

    public String title;

    public String content;

    /**
     * Seconds.
     */
    public long created;
}
