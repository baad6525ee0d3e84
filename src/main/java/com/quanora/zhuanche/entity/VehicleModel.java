/*
 * A vehicle model with its name, remark, picture path and business, company and charging IDs;
 * ZCAdapter builds the picture URL from modelPicture.
 */
package com.quanora.zhuanche.entity;

public class VehicleModel {
    public long modelId;             //车型ID
    public String modelName;         //车型名称
    public String modelPicture;
    public long businessId;
    public long companyId;
    public long chargingId;
    public String vehicleRemark;
}
