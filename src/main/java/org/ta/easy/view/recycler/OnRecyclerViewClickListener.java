/*
 * Reports a tapped row's view and its adapter position.
 */
package org.ta.easy.view.recycler;

import android.view.View;

public interface OnRecyclerViewClickListener {
    void onClick(View v, int position);
}
