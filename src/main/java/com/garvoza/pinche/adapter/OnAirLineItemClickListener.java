/*
 * Callback that receives the AirLine of a row tapped in AirLineAdapter.
 */
package com.garvoza.pinche.adapter;

import com.garvoza.pinche.entity.AirLine;

public interface OnAirLineItemClickListener {
    void onItemClick(AirLine line);
}
