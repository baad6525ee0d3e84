package com.evterel.component.rxmvp;

/**
 * Marker of the model layer of a screen's contract.
 */
public interface BaseModel {
}
