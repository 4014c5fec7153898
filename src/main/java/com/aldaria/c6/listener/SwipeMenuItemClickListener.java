package com.aldaria.c6.listener;

import com.aldaria.c6.bean.SwipeMenuBridge;

/**
 * A click on an item of a row's swipe menu.
 */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
