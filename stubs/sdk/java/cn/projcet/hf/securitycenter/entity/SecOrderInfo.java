/*
 * Stand-in for the maker's safety-centre module (cn.projcet.hf.securitycenter, not served): the
 * order summary the order screens hand to the safety centre.
 */
package cn.projcet.hf.securitycenter.entity;

public class SecOrderInfo {
    public long orderId;
    public long driverId;
    public String driverName;
    public double star;
    public String brand;
    public String model;
    public String vehicleColor;
    public String vehicleNo;
    public String portraitPath;
    public String photo;
    public String driverPhone;
    public long appointTime;
    public String appointAddress;
    public String endAddress;
    public String orderNo;
    public String serviceType;
    public int status;
}
