package com.evterel.component.entity;

/**
 * The company serving the passenger's area.
 */
public class CompanyInfo {
    public long id;
    public String companyName;
    public String telephone;
}
