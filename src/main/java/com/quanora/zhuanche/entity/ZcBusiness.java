/*
 * A business line with its logo, name, booking flag, minimum booking time and offered vehicle
 * models. CreateFragment pages those models and shows its time picker only when getIsBook()
 * returns 1.
 */
package com.quanora.zhuanche.entity;

import java.util.List;

public class ZcBusiness{

    private long businessId;
    private int isBook;
    private long minBookTime;
    private String logo;
    private String businessName;
    private boolean select;

    public List<VehicleModel> businessVehicleModelVos;//业务线选择的车型

    public long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }


    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * getIcon, setIcon and getLogo share the logo field, just as getText, setText and
     * getBusinessName share businessName.
     */
    public String getIcon() {
        return logo;
    }

    public void setIcon(String logo) {
        this.logo = logo;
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
