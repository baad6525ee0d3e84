/*
 * Wraps one list of ZcBusiness entries kept in companyBusinessVos.
 */
package com.garvoza.rentcar.entity;

import java.util.List;

public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
