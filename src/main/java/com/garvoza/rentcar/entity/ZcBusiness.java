/*
 * Holds one business with its id, name, logo, booking fields, a selection flag and its vehicle
 * models. getIcon/setIcon and getText/setText are second names for logo and businessName.
 */
package com.garvoza.rentcar.entity;

import java.util.List;

public class ZcBusiness {

    private long businessId;
    private String businessName;
    private String logo;
    private int isBook;
    private long minBookTime;
    /**
     * Set and read only through setSelect and isSelect.
     */
    private boolean select;
    public List<VehicleModel> businessVehicleModelVos;

    public long getBusinessId() {
        return businessId;
    }

    /**
     * Takes an int that is widened to the long field, so ids above the int range cannot be set
     * here.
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

    public void setIcon(String icon) {
        this.logo = icon;
    }

    public String getText() {
        return businessName;
    }

    public void setText(String text) {
        this.businessName = text;
    }

    public String getLogo() {
        return logo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public int getIsBook() {
        return isBook;
    }

    public long getMinBookTime() {
        return minBookTime;
    }
}
