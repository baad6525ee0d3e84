/*
 * Holds one invoice record's fee, ticket time, remark, status code and creation time as public
 * fields.
 */
package com.evterel.personal.entity;

public class InvoiceRecordBean {

    public double invoiceFee;
    public long ticketTime;
    public String remark;
    public int status;
    public long created;


}
