/*
 * Describes one vehicle model: ids for business, model, charging and company, with name, picture
 * and remark text.
 */
package com.garvoza.rentcar.entity;

public class VehicleModel {

    public long businessId;
    public long modelId;
    public String modelName;
    public String modelPicture;
    public long chargingId;
    public String vehicleRemark;
    public long companyId;
}
