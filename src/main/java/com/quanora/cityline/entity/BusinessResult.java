package com.quanora.cityline.entity;

import java.util.List;

/**
 * Answer of CitylineService.getBusiness: the business list received under companyBusinessVos.
 */
public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
