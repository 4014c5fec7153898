package com.aldaria.c6.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the menu on one side of a row, in the order they were added (nearest the row
 * first).
 */
public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public boolean hasMenuItems() {
        return !menuItems.isEmpty();
    }
}
