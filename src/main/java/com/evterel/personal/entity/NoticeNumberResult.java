/*
 * Carries the unread notice count in the public data field; msg and code are private and have no
 * accessors here.
 */
package com.evterel.personal.entity;

public class NoticeNumberResult {
    
    private String msg;
    private int code;
    public int data;
}
