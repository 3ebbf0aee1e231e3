package org.ta.easy.activity.pending.dialog;

public interface DialogAddCost_Interface {
    // new additional cost of the order (the whole sum, not an increment)
    void PutAddCost(double sum);
}
