package com.garvoza.bus.entity;

import java.io.Serializable;

/**
 * A station of a run's line (BanciInfo.lineStations). Serializable because BanciInfo travels as
 * an Intent extra; no screen reads its fields.
 */
public class LineStation implements Serializable {
}
