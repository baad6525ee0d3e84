package com.evterel.common.entity;

/**
 * One service tile of the home grid (company_service). value names the business: special,
 * cityline, taxi, chartered, country, rental, custom, carpool or airline.
 */
public class HomeInfo {
    private String label;
    private String value;
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }
}
