/*
 * Data holder for one row of the payment type list: a display name, its PaymentType, a visibility
 * flag and an int set through setI.
 */
package org.ta.easy.activity.order_activity.utilclass;

import org.ta.easy.instances.PaymentType;

// Row of the payment type list
public class TypePay {
    private String name;
    private int i;
    private PaymentType paymentType;
    private boolean visible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setI(int i) {
        this.i = i;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
