package com.evterel.component.decoration;

/**
 * A list item that belongs to a group; rows with the same tag share one header.
 */
public interface Sticky {

    String groupTag();
}
