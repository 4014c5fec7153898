package com.aldaria.c6.widget;

/**
 * Fills the left and right menus of rows of one view type. It is asked once per view type.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
