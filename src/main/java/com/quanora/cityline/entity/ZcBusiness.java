/*
 * Describes a business that offers vehicle models: its id, a selected flag, a logo exposed as
 * getIcon, a name exposed as getText, and its models in businessVehicleModelVos.
 */
package com.quanora.cityline.entity;

import java.util.List;

public class ZcBusiness {
    private long businessId;
    private boolean select;
    private String logo;
    private String businessName;

    public List<VehicleModel> businessVehicleModelVos;

    public long getBusinessId() {
        return businessId;
    }

    /**
     * Takes an int, which is widened into the long field.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getIcon() {
        return logo;
    }

    public void setIcon(String logo) {
        this.logo = logo;
    }

    public String getText() {
        return businessName;
    }

    public void setText(String businessName) {
        this.businessName = businessName;
    }
}
