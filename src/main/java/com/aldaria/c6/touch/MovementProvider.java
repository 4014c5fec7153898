/*
 * When set, this replaces TouchCallback's layout-based choice of drag and swipe directions.
 */
package com.aldaria.c6.touch;

import android.support.v7.widget.RecyclerView;

public interface MovementProvider
{
    int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder source);

    int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder source);
}
