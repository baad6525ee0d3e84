/*
 * Holds an order's id, type, status code and number as public fields.
 */
package com.evterel.common.entity;

public class QuanoraBaseOrder {
  public long id;
  public String orderType;
  public int status;
  public long orderNo;
}
