package com.evterel.component.entity;

/**
 * A rating or cancel-reason tag; checked is the user's choice on screen.
 */
public class EvaInfo {
    public String content;
    public boolean checked;
}
