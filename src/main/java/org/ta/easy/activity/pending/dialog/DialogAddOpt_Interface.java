package org.ta.easy.activity.pending.dialog;

import java.util.List;

public interface DialogAddOpt_Interface {
    // ids of the additional options now chosen
    void updListAddOpt(List<Integer> contata);
}
