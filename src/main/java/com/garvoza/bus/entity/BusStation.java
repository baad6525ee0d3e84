package com.garvoza.bus.entity;

import java.io.Serializable;

/**
 * A coach station as the coach screens pass it between them (an Intent extra).
 */
public class BusStation implements Serializable {
    public long id;
    public String name;
    public double latitude;
    public double longitude;
}
