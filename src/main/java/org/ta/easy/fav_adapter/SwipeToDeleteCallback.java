/*
 * ItemTouchHelper callback that allows only a left swipe on RecyclerView rows; subclasses
 * implement onSwiped to act on the swiped row.
 */
package org.ta.easy.fav_adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// Swipe left to delete a row; the subclass says what deleting means in onSwiped
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * The context is not kept.
     */
    public SwipeToDeleteCallback(Context context) {
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags 0 and swipe only LEFT, so rows can't be reordered or swiped right.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // False, so a drag never moves a row.
        return false;
    }
}
