package com.evterel.common.entity;

/**
 * Answer of GET /api/v1/public/driver/get/{id} as the carpool and custom-bus services declare it.
 * No caller reads a field of it yet, so it carries none.
 */
public class DriverInfo {
}
