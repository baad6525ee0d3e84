package com.quanora.zhuanche.mvp;

import android.content.DialogInterface;

/**
 * Dialog click handler that holds the order arguments captured when the dialog was built.
 */
public final class CreateOrderClickListener implements DialogInterface.OnClickListener {
   private final ZhuancheActivity$2 outer;
   private final long companyId;
   private final double distance;
   private final long serviceType;
   private final long passengerId;
   private final long bookTime;
   private final long businessId;
   private final String startAddress;
   private final String endAddress;
   private final String remark;

   public CreateOrderClickListener(ZhuancheActivity$2 outer, long companyId, double distance, long serviceType, long passengerId, long bookTime, long businessId, String startAddress, String endAddress, String remark) {
      this.outer = outer;
      this.companyId = companyId;
      this.distance = distance;
      this.serviceType = serviceType;
      this.passengerId = passengerId;
      this.bookTime = bookTime;
      this.businessId = businessId;
      this.startAddress = startAddress;
      this.endAddress = endAddress;
      this.remark = remark;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Arguments must stay in the parameter order of _lambda$createOrder$0. The dialog and the
      // clicked button are appended last.
      ZhuancheActivity$2._lambda$createOrder$0(this.outer, this.companyId, this.distance, this.serviceType, this.passengerId, this.bookTime, this.businessId, this.startAddress, this.endAddress, this.remark, dialog, which);
   }
}
