package com.evterel.common.entity;

/**
 * Result type of CommonService.getWeiyuejin (the cancel fee). Nothing in the code reads it, so it
 * has no fields.
 */
public class WeiYueJin {
}
