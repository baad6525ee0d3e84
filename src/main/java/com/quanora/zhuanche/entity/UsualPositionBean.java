package com.quanora.zhuanche.entity;

import com.amap.api.services.core.PoiItem;
import com.quanora.zhuanche.adapter.IType;

/**
 * One row of the usual-place list: a place found by the search.
 */
public class UsualPositionBean implements IType {

    public PoiItem poiItem;

    public UsualPositionBean(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    @Override
    public int getItemType() {
        return CONTENT;
    }
}
