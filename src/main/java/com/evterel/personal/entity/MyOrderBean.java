/*
 * One order in a list, with its fees, status, driver and addresses as public fields. The start and
 * end sites are chosen from orderAddressVos by type code 1 and 3. An empty or null list yields a
 * placeholder, and a list without a match yields null.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyOrderBean {

    public long created;
    public String driverName;
    public long id;
    /**
     * Maps the JSON key orderFeesVo onto the differently named orderFee field.
     */
    @SerializedName("orderFeesVo")
    public OrderFee orderFee;
    public String orderNo;
    public String orderType;
    public String serviceType;

    public int status;
    public long updated;
    public List<MyOrderAddressBean> orderAddressVos;

    public MyOrderAddressBean getStartSite() {
        MyOrderAddressBean startAddress = null;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            startAddress = new MyOrderAddressBean();
            startAddress.address = "未知位置";
        } else {
            for (MyOrderAddressBean address : orderAddressVos) {
                // Takes the first type-1 entry. Unlike the empty case, a non-empty list without
                // one returns null.
                if (address.type == 1) {
                    startAddress = address;
                    break;
                }
            }
        }

        return startAddress;
    }

    public MyOrderAddressBean getEndSite() {
        MyOrderAddressBean endAddress = null;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            endAddress = new MyOrderAddressBean();
            endAddress.address = "未知位置";
        } else {
            for (MyOrderAddressBean address : orderAddressVos) {
                // Takes the first type-3 entry. For example, types [1,2,3] return the last entry,
                // and [1,2] return null.
                if (address.type == 3) {
                    endAddress = address;
                    break;
                }
            }
        }

        return endAddress;
    }

    /**
     * A non-static inner class, so building one by hand needs an enclosing MyOrderBean instance.
     */
    public class OrderFee {
        public double budgetFee;
        public double totalFee;
    }
}
