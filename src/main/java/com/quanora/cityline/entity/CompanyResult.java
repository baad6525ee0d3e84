/*
 * Carries only the numeric id returned for a company.
 */
package com.quanora.cityline.entity;

public class CompanyResult {
    public long id;
}
