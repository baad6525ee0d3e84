package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

/**
 * Receives location fixes from LocReceiver.
 */
public interface LocObserver {
    void receiveLoc(EmLoc loc);
}
