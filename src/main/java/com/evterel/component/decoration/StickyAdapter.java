package com.evterel.component.decoration;

/**
 * An adapter that tells which group the row at a position belongs to (null outside the list).
 */
public interface StickyAdapter {

    Sticky getSticky(int position);
}
