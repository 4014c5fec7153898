/*
 * ItemTouchHelper tied to a TouchCallback it creates itself. Each setter forwards to that
 * callback, so settings changed here are what the helper sees during gestures.
 */
package com.aldaria.c6.touch;

public class TouchHelper extends android.support.v7.widget.helper.ItemTouchHelper
{

    private TouchCallback callback;

    public TouchHelper()
    {
        this(new TouchCallback());
    }

    /**
     * Private so that the callback given to super and the one kept here are always the same
     * object, which the forwarding setters rely on.
     */
    private TouchHelper(TouchCallback callback)
    {
        super(callback);
        this.callback = callback;
    }

    public void setMoveListener(ItemMoveListener moveListener)
    {
        callback.setMoveListener(moveListener);
    }

    public void setMovementProvider(MovementProvider movementProvider)
    {
        callback.setMovementProvider(movementProvider);
    }

    public void setSelectionListener(SelectionListener selectionListener)
    {
        callback.setSelectionListener(selectionListener);
    }

    public void setLongPressDragEnabled(boolean enabled)
    {
        callback.setLongPressDragEnabled(enabled);
    }

    public void setItemViewSwipeEnabled(boolean enabled)
    {
        callback.setItemViewSwipeEnabled(enabled);
    }
}
