/*
 * Reports a row's view, adapter position and new check state.
 */
package org.ta.easy.view.recycler;

import android.view.View;

public interface OnRecyclerViewCheckListener {
    void onCheck(View v, int position, boolean isChecked);
}
