/*
 * Receives drags from TouchCallback.onMove, which returns the listener's result, and swipes from
 * onSwiped.
 */
package com.aldaria.c6.touch;

import android.support.v7.widget.RecyclerView;

public interface ItemMoveListener
{
    boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onItemDismiss(RecyclerView.ViewHolder source);
}
