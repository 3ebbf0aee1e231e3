/*
 * Tabs and pages are matched by index. setTabContent adds the tab for the next index, and
 * setPageUpdate fills page n, creating empty pages up to it, so the two can be called in either
 * order. Each page frame holds a RecyclerView at child 0 and its empty text at child 1. showPage
 * makes only the current page visible and marks its tab selected at full opacity, with the other
 * tabs at half. mCurrent starts at 0 and is reapplied after every change, so the first tab stays
 * shown until another is tapped.
 */
package org.ta.easy.view.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tabs over pages of lists. Its own tab row and pages come first; children declared in XML follow them.
 * A page shows its list, or its empty text while the list has no item.
 */
public class RangeView extends LinearLayout {
    private final LinearLayout mTabs;
    private final FrameLayout mPages;
    private int mCurrent = 0;

    public RangeView(Context context) {
        this(context, null);
    }

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTabs = new LinearLayout(context);
        mPages = new FrameLayout(context);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // adds a tab; it opens the page of the same index
    public void setTabContent(int title) {
        // The tab's index is the tab count before it is added; for example, the third call makes
        // tab 2, which opens page 2.
        final int page = mTabs.getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 12dp in pixels from the display density, for example 36 px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad, pad, pad);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the row.
        mTabs.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        showPage(mCurrent);
    }

    public void setPageUpdate(int page, final RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager manager, int emptyText) {
        // Creates any missing pages; for example, a call for page 2 on an empty view adds frames
        // 0, 1 and 2, and frames 0 and 1 stay empty until they are set.
        while (mPages.getChildCount() <= page) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(new RecyclerView(getContext()));
            TextView empty = new TextView(getContext());
            empty.setGravity(Gravity.CENTER);
            frame.addView(empty);
            mPages.addView(frame);
        }
        ViewGroup frame = (ViewGroup) mPages.getChildAt(page);
        // The child indexes rely on the frame layout built in the loop above.
        RecyclerView list = (RecyclerView) frame.getChildAt(0);
        final TextView empty = (TextView) frame.getChildAt(1);
        empty.setText(emptyText);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                empty.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
            }
        });
        // Set once now for the current count, because the observer runs only on later changes.
        empty.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
        showPage(mCurrent);
    }

    private void showPage(int page) {
        mCurrent = page;
        for (int i = 0; i < mPages.getChildCount(); i++) {
            mPages.getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == page);
            mTabs.getChildAt(i).setAlpha(i == page ? 1f : 0.5f);
        }
    }
}
