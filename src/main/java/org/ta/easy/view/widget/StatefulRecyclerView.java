/*
 * A RecyclerView that can cap its own height, switch between itself and an empty view, and save
 * and restore its layout manager state. An observer registered on the current adapter re-checks
 * the item count whenever the data changes. It hides the list and shows the empty view at zero
 * items, and does the reverse otherwise. onRestoreInstanceState only holds on to the layout
 * manager state; the next setAdapter applies it once.
 */
package org.ta.easy.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ta.easy.R;

public final class StatefulRecyclerView extends RecyclerView {

    /**
     * Only the callbacks that can change the item count are overridden, since moves and in-place
     * changes leave the count unchanged.
     */
    private final RecyclerView.AdapterDataObserver observer =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    checkIfEmpty();
                }
            };
    private static final String SAVED_LAYOUT_MANAGER = "layout-manager-state";
    private static final String SAVED_SUPER_STATE = "super-state";
    private View emptyView;
    private Parcelable mLayoutManagerSavedState;
    private int mMaxHeight;

    public StatefulRecyclerView(Context context) {
        this(context, null);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads index 0 of the MaxHeightScrollView styleable in pixels, falling back to the
        // current value of 0. MATCH_PARENT (-1) or WRAP_CONTENT (-2) come back negative, so
        // onMeasure ignores them.
        if (attrs != null) {
            TypedArray a = context
                    .getTheme()
                    .obtainStyledAttributes(attrs,
                            R.styleable.MaxHeightScrollView, 0, 0);
            try {
                mMaxHeight = a.getLayoutDimension(0,
                        mMaxHeight);
            } finally {
                a.recycle();
            }
        }
    }

    public void setMaxHeight(int val) {
        mMaxHeight = val;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With mMaxHeight 600, the parent's height spec is replaced by AT_MOST 600 whatever its
        // mode, so the list grows up to 600 px. A value of zero or below keeps the parent's spec.
        int hSpec = mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight,
                MeasureSpec.AT_MOST)
                : heightSpec;
        super.onMeasure(widthSpec, hSpec);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state and the layout manager state in one Bundle that
        // onRestoreInstanceState unpacks.
        final Bundle state = new Bundle();
        state.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());

        if (getLayoutManager() != null)
            state.putParcelable(SAVED_LAYOUT_MANAGER, getLayoutManager()
                    .onSaveInstanceState());

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            final Bundle savedState = (Bundle) state;

            // Kept pending rather than applied now, because the adapter may not be set yet;
            // restorePosition applies it.
            mLayoutManagerSavedState = savedState.getParcelable
                    (SAVED_LAYOUT_MANAGER);
            state = savedState.getParcelable(SAVED_SUPER_STATE);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Needs a layout manager whenever state is pending. Clearing the field afterwards makes the
     * restore happen only once.
     */
    private void restorePosition() {
        if (mLayoutManagerSavedState != null) {
            getLayoutManager().onRestoreInstanceState
                    (mLayoutManagerSavedState);
            mLayoutManagerSavedState = null;
        }
    }

    /**
     * Moves the observer from the old adapter to the new one so that only the current adapter
     * drives the empty view, then applies any pending scroll state.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        restorePosition();
        checkIfEmpty();
    }

    /**
     * Does nothing until both an empty view and an adapter exist.
     */
    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Acts only when the empty view is a LinearLayout; tv is the id of a TextView inside it, and
     * resId becomes that TextView's hint.
     */
    public void setEmptyMessage(int tv, int resId) {
        if (emptyView != null && emptyView instanceof LinearLayout) {
            TextView textView = emptyView.findViewById(tv);
            textView.setHint(resId);
        }
    }
}
