/*
 * Maps an AppBarLayout's offset to callbacks: expanded at offset 0, collapsed once the offset
 * reaches the scroll range, and a percentage on each change.
 */
package org.ta.easy.view;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Example: offset -150 of range 300 gives 50; a range of 0 gives 100, which avoids a
        // division by zero.
        int range = appBarLayout.getTotalScrollRange();
        if (offset == 0) {
            onStateExpanded(appBarLayout);
        } else if (Math.abs(offset) >= range) {
            onStateCollapsed(appBarLayout);
        }
        // 100 = fully expanded, 0 = collapsed
        onState(appBarLayout, range == 0 ? 100 : 100 - Math.abs(offset) * 100 / range);
    }

    public abstract void onStateExpanded(AppBarLayout appBarLayout);

    public abstract void onStateCollapsed(AppBarLayout appBarLayout);

    public abstract void onState(AppBarLayout appBarLayout, int percentage);
}
