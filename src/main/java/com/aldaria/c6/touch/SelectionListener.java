package com.aldaria.c6.touch;

import android.support.v7.widget.RecyclerView;

/**
 * actionState is non-zero when an item is picked up, and 0 when clearView(...) reports it
 * released.
 */
public interface SelectionListener
{
    void onSelectedChanged(RecyclerView.ViewHolder source, int actionState);
}
