/*
 * Plain data holder for a bus line's id, short name and first and last hour values.
 */
package com.garvoza.dzbus.entity;

public class Busline {
    public long id;
    public long firstHour;
    public long lastHour;
    public String shortName;
}
