package com.garvoza.baoche.entity;

/**
 * Vehicle model offered under a business, with its pricing, business, company and model ids.
 */
public class VehicleModel {
    public long chargingId;//计价参数id
    public long businessId;//业务id
    public String vehicleRemark;//备注
    public long companyId;//公司id
    public String modelPicture;//车型图片
    public String modelName;//车型名称
    public long modelId;//车型id
}
