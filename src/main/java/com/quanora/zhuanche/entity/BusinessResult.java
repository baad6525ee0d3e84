package com.quanora.zhuanche.entity;

import java.util.List;

/**
 * A company's private-car business lines, each with its car models.
 */
public class BusinessResult {

    public List<ZcBusiness> companyBusinessVos;

}
