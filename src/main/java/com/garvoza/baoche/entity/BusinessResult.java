/*
 * Wraps a list of ZcBusiness entries held under the key companyBusinessVos.
 */
package com.garvoza.baoche.entity;

import java.util.List;

public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
