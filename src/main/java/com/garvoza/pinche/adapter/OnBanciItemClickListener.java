/*
 * Callback that receives the BanciInfo of a row tapped in BanciInfoAdapter.
 */
package com.garvoza.pinche.adapter;

import com.garvoza.pinche.entity.BanciInfo;

public interface OnBanciItemClickListener {
    void onItemClick(BanciInfo banci);
}
