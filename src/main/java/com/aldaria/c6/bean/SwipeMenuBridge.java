package com.aldaria.c6.bean;

/**
 * What a click on a swipe-menu item reports: which side's menu (-1 right, 1 left), the item's
 * place in that menu, the row's adapter position, and a way to close the open menu.
 */
public class SwipeMenuBridge {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private final Runnable closer;
    private final int direction;
    private final int position;
    private final int adapterPosition;

    public SwipeMenuBridge(Runnable closer, int direction, int position, int adapterPosition) {
        this.closer = closer;
        this.direction = direction;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    public void closeMenu() {
        if (closer != null) {
            closer.run();
        }
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }
}
