/*
 * Describes one vehicle model; ZCAdapter appends modelPicture to a fixed base address to load its
 * image.
 */
package com.quanora.cityline.entity;

public class VehicleModel {
    public long businessId;
    public long modelId;
    public String modelName;
    public String vehicleRemark;
    public String modelPicture;
    public long chargingId;
    public long companyId;
}
