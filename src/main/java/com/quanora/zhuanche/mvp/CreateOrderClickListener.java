/*
 * Holds a fixed set of order details and submits them when a dialog button is clicked. Its onClick
 * passes them to the static ZhuancheBridge.submitOrder, together with the bridge and the click
 * details. onClick does not look at which button was pressed, so every button of the dialog it is
 * attached to submits the order.
 */
package com.quanora.zhuanche.mvp;

import android.content.DialogInterface;

public final class CreateOrderClickListener implements DialogInterface.OnClickListener {
   /**
    * All fields are final and set only by the constructor, so the values submitted are the ones
    * captured when the listener was built, even if the dialog stays open a long time.
    */
   private final ZhuancheBridge bridge;
   private final long bookTime;
   private final double budgetFee;
   private final long businessId;
   private final long companyId;
   private final long modelId;
   private final long passengerId;
   private final String passengerName;
   private final String orderAddress;
   private final String passengerPhone;

   public CreateOrderClickListener(ZhuancheBridge bridge, long bookTime, double budgetFee, long businessId, long companyId, long modelId, long passengerId, String passengerName, String orderAddress, String passengerPhone) {
      this.bridge = bridge;
      this.bookTime = bookTime;
      this.budgetFee = budgetFee;
      this.businessId = businessId;
      this.companyId = companyId;
      this.modelId = modelId;
      this.passengerId = passengerId;
      this.passengerName = passengerName;
      this.orderAddress = orderAddress;
      this.passengerPhone = passengerPhone;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Arguments must stay in the parameter order of ZhuancheBridge.submitOrder. The dialog and
      // the clicked button are appended last.
      ZhuancheBridge.submitOrder(this.bridge, this.bookTime, this.budgetFee, this.businessId, this.companyId, this.modelId, this.passengerId, this.passengerName, this.orderAddress, this.passengerPhone, dialog, which);
   }
}
