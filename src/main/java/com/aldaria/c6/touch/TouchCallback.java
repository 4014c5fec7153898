/*
 * Connects RecyclerView item touch handling to three optional listeners. Drags and swipes go to an
 * ItemMoveListener, and pick-up and release go to a SelectionListener. Allowed directions come
 * from a MovementProvider or, without one, from the layout manager's type and orientation. During
 * a swipe the item also fades according to how far it has travelled across its own size.
 */
package com.aldaria.c6.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

public class TouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback
{

    /**
     * Without a move listener, onMove returns false, so a drag never reports a move.
     */
    private ItemMoveListener moveListener;
    private SelectionListener selectionListener;
    private MovementProvider movementProvider;
    /**
     * Both flags start false, so neither long-press drag nor swipe of the item view begins until
     * the matching setter turns it on.
     */
    private boolean longPressDragEnabled;
    private boolean itemViewSwipeEnabled;

    /**
     * The direction is ignored. With no move listener set, nothing happens.
     */
    @Override
    public void onSwiped(ViewHolder viewHolder, int direction)
    {
        if(this.moveListener != null)
        {
            this.moveListener.onItemDismiss(viewHolder);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target)
    {
        if(this.moveListener != null)
        {
            // Returning true tells ItemTouchHelper that the item has moved to the target's adapter
            // position, so the listener must update its data before returning.
            return this.moveListener.onItemMove(viewHolder, target);
        }
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return itemViewSwipeEnabled;
    }

    /**
     * The idle state is not forwarded from here. Listeners receive 0 only from clearView(...), after
     * super.clearView has run.
     */
    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState)
    {
        super.onSelectedChanged(viewHolder, actionState);
        // action state 0 is idle
        if(selectionListener != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            selectionListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder)
    {
        // clearView runs once the drag or swipe and its settle animation have ended, so each
        // release reaches the listener from here.
        super.clearView(recyclerView, viewHolder);

        if(selectionListener != null)
        {
            selectionListener.onSelectedChanged(viewHolder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder)
    {
        int dragFlags, swipeFlags;

        // A provider takes precedence over the layout-based choice below. For example, drag 1|2
        // with swipe 0 allows vertical dragging only.
        if(movementProvider != null)
        {
            dragFlags = movementProvider.getDragDirs(recyclerView, viewHolder);
            swipeFlags = movementProvider.getSwipeDirs(recyclerView, viewHolder);
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // direction flags: up = 1, down = 2, left = 4, right = 8; orientation: 0 = horizontal, 1 = vertical
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this test must come first. If it came
        // after the linear test, grids would fall into the linear branch and lose sideways
        // dragging.
        if(layoutManager instanceof GridLayoutManager)
        {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Grids may drag in all four directions whatever getOrientation() returns. Only the swipe pair
            // changes.
            if(gridLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
            {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            else
            {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        else if(layoutManager instanceof LinearLayoutManager)
        {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Drag follows the list axis and swipe crosses it. A vertical list gets drag 1|2 = 3
            // and swipe 4|8 = 12; a horizontal list gets the reverse.
            if(linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
            {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            else
            {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        else
        {
            // Any other layout manager gets 0 for both, and so does a missing one, since
            // instanceof is false for null. Such items can be neither dragged nor swiped.
            dragFlags = 0;
            swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY,
                       int actionState, boolean isCurrentlyActive)
    {
        // action state 1 is swipe
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // Alpha stays 1 for layout managers outside the LinearLayoutManager family, or when
            // getOrientation() is neither 0 nor 1.
            float alpha = 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Grids pass this test too, because a GridLayoutManager is a LinearLayoutManager, so a
            // vertical grid fades by dX.
            if(layoutManager instanceof LinearLayoutManager)
            {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int direction = linearLayoutManager.getOrientation();
                if(direction == LinearLayoutManager.HORIZONTAL)
                {
                    // A horizontal list swipes up or down, so the item fades by vertical travel.
                    // An item height of 200 and a dY of 50 give alpha 1 - 0.25 = 0.75, which
                    // reaches 0 at a full height of travel.
                    alpha = 1 - (Math.abs(dY) / viewHolder.itemView.getHeight());
                }
                else if(direction == LinearLayoutManager.VERTICAL)
                {
                    // Vertical lists swipe sideways. A width of 400 and a dX of -100 give 1 - 0.25
                    // = 0.75, since the sign of dX is dropped.
                    alpha = 1 - (Math.abs(dX) / viewHolder.itemView.getWidth());
                }
            }
            viewHolder.itemView.setAlpha(alpha);
        }
        // This runs for every action state. The base call moves the item view by dX and dY, so
        // skipping it would leave the item in place while only its alpha changes.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled)
    {
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled)
    {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public void setMoveListener(ItemMoveListener moveListener)
    {
        this.moveListener = moveListener;
    }

    public void setMovementProvider(MovementProvider movementProvider)
    {
        this.movementProvider = movementProvider;
    }

    public void setSelectionListener(SelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }
}
