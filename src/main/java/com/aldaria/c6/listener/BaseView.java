package com.aldaria.c6.listener;

import android.view.View;

/**
 * A click on a row of a SwipeMenuRecyclerView.
 */
public interface BaseView {

    void onItemClick(View itemView, int position);
}
