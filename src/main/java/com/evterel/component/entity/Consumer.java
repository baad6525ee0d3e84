package com.evterel.component.entity;

/**
 * The passenger returned by login.
 */
public class Consumer {
    public long id;
    public String token;
    public String name;
    public String phone;
}
