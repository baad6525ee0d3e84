/*
 * One invoiceable order in a selectable list grouped under sticky month headers. Start and end
 * addresses are picked from orderAddressVos by type code, and groupTag turns the creation time
 * into a month label.
 */
package com.evterel.personal.entity;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.utils.TimeUtil;

import java.util.List;

public class InvoiceListBean implements Sticky {

    public long created;
    public long id;
    public double realPay;
    public List<MyOrderAddressBean> orderAddressVos;

    /**
     * Public, and also reached through isSelect and setSelect, which all touch the same flag; it
     * defaults to false.
     */
    public boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public MyOrderAddressBean getStartSite() {
        MyOrderAddressBean startAddress = null;
        // When there are no addresses at all, this returns a new placeholder whose address reads
        // as an unknown location, not null.
        if (orderAddressVos == null || orderAddressVos.size() == 0){
            startAddress = new MyOrderAddressBean();
            startAddress.address = "未知位置";
        }else {
            // The first entry with type 1 wins. A non-empty list without one leaves the result
            // null, so callers must check for null.
            for (MyOrderAddressBean address :orderAddressVos){
                if (address.type == 1){
                    startAddress = address;
                    break;
                }
            }
        }

        return startAddress;
    }

    public MyOrderAddressBean getEndSite(){
        MyOrderAddressBean endAddress = null;
        if (orderAddressVos == null || orderAddressVos.size() == 0){
            endAddress = new MyOrderAddressBean();
            endAddress.address = "未知位置";
        }else {
            for (MyOrderAddressBean address :orderAddressVos){
                // Same rule for type 3. For example, types [1,2,3] give the third entry, and [1,2]
                // give null.
                if (address.type == 3){
                    endAddress = address;
                    break;
                }
            }
        }

        return endAddress;
    }

    /**
     * Sticky key for the list decoration. Only the month is used, so the same month in different
     * years shares one header.
     */
    @Override
    public String groupTag() {
        String groupTag = "";
        String createTime = TimeUtil.YearMonHm(created);
        // Searches the formatted time for a two-digit month between dashes, checked from January
        // to December with the first hit winning. For example, text holding "-03-" gives "3月", and
        // text with no match leaves an empty tag.
        if (createTime.contains("-01-")) {
            groupTag = "1月";
        } else if (createTime.contains("-02-")) {
            groupTag = "2月";
        } else if (createTime.contains("-03-")) {
            groupTag = "3月";
        } else if (createTime.contains("-04-")) {
            groupTag = "4月";
        } else if (createTime.contains("-05-")) {
            groupTag = "5月";
        } else if (createTime.contains("-06-")) {
            groupTag = "6月";
        } else if (createTime.contains("-07-")) {
            groupTag = "7月";
        } else if (createTime.contains("-08-")) {
            groupTag = "8月";
        } else if (createTime.contains("-09-")) {
            groupTag = "9月";
        } else if (createTime.contains("-10-")) {
            groupTag = "10月";
        } else if (createTime.contains("-11-")) {
            groupTag = "11月";
        } else if (createTime.contains("-12-")) {
            groupTag = "12月";
        }
        return groupTag;
    }

}
