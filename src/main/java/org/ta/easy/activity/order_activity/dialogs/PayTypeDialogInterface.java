/*
 * Receives the payment type, bonus and report choices confirmed in the dialog.
 */
package org.ta.easy.activity.order_activity.dialogs;

import org.ta.easy.instances.PaymentType;

public interface PayTypeDialogInterface {
     void returb_type_dialog(PaymentType i, boolean isUseBonuse, boolean Send_report);

}
