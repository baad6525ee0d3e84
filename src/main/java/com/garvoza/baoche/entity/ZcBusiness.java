/*
 * A company business line with its vehicle models, booking flag, minimum booking time and logo,
 * plus a select flag kept for the UI. getIcon and setIcon work on the same logo field as getLogo,
 * and getText and setText on the same businessName as getBusinessName, so a change through one
 * pair shows through the other.
 */
package com.garvoza.baoche.entity;

import java.util.List;

public class ZcBusiness {

    private long businessId;
    private String businessName;
    public List<VehicleModel> businessVehicleModelVos;
    private int isBook;
    private long minBookTime;
    private String logo;//业务图标
    private boolean select;

    public long getBusinessId() {
        return businessId;
    }

    /**
     * Takes an int and widens it into the long field, so ids outside int range cannot be set
     * through this method.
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
