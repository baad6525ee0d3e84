package com.quanora.cityline.adapter;

import com.quanora.cityline.entity.BanciInfo;

/**
 * Receives the tapped bookable BanciInfo. BanciInfoFragment forwards it to CreateActivity.
 */
public interface OnBanciItemClickListener {
    void onItemClick(BanciInfo banci);
}
