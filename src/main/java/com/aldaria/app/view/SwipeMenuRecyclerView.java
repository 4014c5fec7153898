/*
 * An item touch listener sees every gesture. interceptTouch records the down, takes over a mostly
 * horizontal drag on a row that has a menu in that direction, and turns a short still touch into
 * onTap; dragMenu then moves the taken row by its translationX and, on release, opens or closes
 * it. openView marks the open row and menuView the row being dragged, and onDraw paints menus only
 * for those two. menusFor builds the menus lazily per view type and caches them until a new
 * creator is set, and menuRects lays out their items for both drawing and hit testing.
 */
package com.aldaria.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.aldaria.c6.bean.SwipeMenuBridge;
import com.aldaria.c6.listener.BaseView;
import com.aldaria.c6.listener.SwipeMenuItemClickListener;
import com.aldaria.c6.touch.ItemMoveListener;
import com.aldaria.c6.touch.SelectionListener;
import com.aldaria.c6.touch.TouchHelper;
import com.aldaria.c6.widget.SwipeMenu;
import com.aldaria.c6.widget.SwipeMenuCreator;
import com.aldaria.c6.widget.SwipeMenuItem;

import java.util.List;

/**
 * A RecyclerView with row clicks, long-press drag and swipe through the c6.touch helpers, and
 * swipe menus: a row dragged sideways uncovers the menu a SwipeMenuCreator made for its view
 * type; the menu is drawn under the shifted row and a tap on one of its items is reported with
 * a SwipeMenuBridge. This view adds no header rows, so getHeaderItemCount() is 0.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /**
     * Runs long-press drag and swipe; the setters below pass their settings and listeners straight
     * to it.
     */
    private final TouchHelper touchHelper = new TouchHelper();
    private BaseView itemClickListener;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    /** Left and right menu per view type, made once by the creator. */
    private final SparseArray<SwipeMenu[]> menus = new SparseArray<>();

    private final int touchSlop;
    private final int longPressTimeout;
    /**
     * Padding on each side of a wrap-width menu item: 16 dp.
     */
    private final int menuPadding;
    /**
     * Measures menu item text for item widths and draws it centred at 14 sp.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downY;
    private float lastX;
    private long downTime;
    /**
     * Stays true from the down until the finger passes the slop on either axis or the gesture is
     * cancelled.
     */
    private boolean tapCandidate;
    /**
     * The row under the down, or null when it landed between rows.
     */
    private View touchedView;
    /** The row being dragged sideways, or null. */
    private View menuView;
    /** The row whose menu is open (or opening), or null. */
    private View openView;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        float density = context.getResources().getDisplayMetrics().density;
        menuPadding = (int) (16 * density);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        // The drag helper sees every touch first, so a long press is cancelled by a sideways drag.
        touchHelper.attachToRecyclerView(this);
        addOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return interceptTouch(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                dragMenu(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A recycled row must not come back shifted.
                if (view == openView || view == menuView) {
                    view.animate().cancel();
                    view.setTranslationX(0);
                    // Clearing the fields keeps onDraw and onTap from using a row that may be
                    // rebound to other data.
                    if (view == openView) {
                        openView = null;
                    }
                    if (view == menuView) {
                        menuView = null;
                    }
                }
            }
        });
    }

    public void setSwipeItemClickListener(BaseView listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemMoveListener(ItemMoveListener listener) {
        touchHelper.setMoveListener(listener);
    }

    public void setOnItemStateChangedListener(SelectionListener listener) {
        touchHelper.setSelectionListener(listener);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        touchHelper.setLongPressDragEnabled(enabled);
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        touchHelper.setItemViewSwipeEnabled(enabled);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
        // The cached menus came from the old creator, so they are rebuilt from the new one on next
        // use.
        menus.clear();
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * Subtracted from adapter positions before item clicks are reported.
     */
    public int getHeaderItemCount() {
        return 0;
    }

    private boolean interceptTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the start; returning false leaves scrolling and child touches to
                // the RecyclerView.
                downX = lastX = e.getX();
                downY = e.getY();
                downTime = e.getEventTime();
                tapCandidate = true;
                touchedView = findChildViewUnder(downX, downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    tapCandidate = false;
                }
                // A drag counts as a menu swipe once it passes the slop horizontally and is more
                // horizontal than vertical, e.g. dx -20 and dy 8 with a slop of 16. Another row's
                // open menu is closed first.
                if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && canSwipeMenu(touchedView, dx)) {
                    if (openView != null && openView != touchedView) {
                        closeMenu(openView);
                    }
                    menuView = touchedView;
                    // Measuring the drag from here keeps the row from jumping by the slop
                    // distance.
                    lastX = e.getX();
                    if (getParent() != null) {
                        // Keeps enclosing views from taking the horizontal drag away.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap is a touch that stayed inside the slop and lifted before the long-press
                // timeout, e.g. after 300 ms against a 500 ms timeout.
                boolean tap = tapCandidate && e.getEventTime() - downTime < longPressTimeout;
                tapCandidate = false;
                if (tap) {
                    // onTap returns true only when a menu was open, so only that release is
                    // claimed by this listener.
                    return onTap(e.getX(), e.getY());
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                return false;
        }
        return false;
    }

    /**
     * A tap on an open row's menu reports the item; any other tap while a menu is open closes it;
     * otherwise a tap on a row (not on a clickable view inside it) is an item click.
     */
    private boolean onTap(float x, float y) {
        if (openView != null) {
            View row = openView;
            int index = menuItemAt(row, x, y);
            if (index >= 0) {
                reportMenuClick(row, index);
            } else {
                closeMenu(row);
            }
            // The tap is consumed whether it hit a menu item or only closed the menu, so no item
            // click fires while a menu is open.
            return true;
        }
        View child = findChildViewUnder(x, y);
        if (child == null || itemClickListener == null) {
            return false;
        }
        // Converts to row-local coordinates with the row's translation removed, so taps on the
        // row's own clickable views are left to them.
        if (hitsClickableChild(child, x - child.getLeft() - child.getTranslationX(),
                y - child.getTop() - child.getTranslationY())) {
            return false;
        }
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            // Adapter positions are reported minus the header count; with 0 headers they pass
            // unchanged.
            itemClickListener.onItemClick(child, position - getHeaderItemCount());
        }
        return false;
    }

    private boolean hitsClickableChild(View view, float x, float y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        // Children are checked from last to first, topmost drawn first; a non-clickable group
        // under the point is searched in its own coordinates.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (child.isClickable() || child.isLongClickable()) {
                    return true;
                }
                if (hitsClickableChild(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dragMenu(MotionEvent e) {
        View row = menuView;
        if (row == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The row follows the finger by the change since the last event. The shift is
                // clamped between minus the right menu's width and plus the left menu's width,
                // e.g. a 240 px right menu stops a -300 px drag at -240.
                float tx = row.getTranslationX() + e.getX() - lastX;
                lastX = e.getX();
                SwipeMenu[] m = menusFor(row);
                float min = m[1].hasMenuItems() ? -menuWidth(m[1], row) : 0;
                float max = m[0].hasMenuItems() ? menuWidth(m[0], row) : 0;
                row.setTranslationX(Math.max(min, Math.min(max, tx)));
                invalidate();
                break;
            // On release the row opens to the shifted side if it moved at least half that menu's
            // width, e.g. -130 of 240 opens to -240 while -100 closes. A zero shift always closes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                menuView = null;
                float shift = row.getTranslationX();
                SwipeMenu menu = menusFor(row)[shift < 0 ? 1 : 0];
                int width = menu.hasMenuItems() ? menuWidth(menu, row) : 0;
                if (shift != 0 && Math.abs(shift) >= width / 2f) {
                    openView = row;
                    animateRow(row, shift < 0 ? -width : width);
                } else {
                    closeMenu(row);
                }
                break;
        }
    }

    /**
     * A row that is already shifted can always be dragged, to close or reopen it; otherwise a left
     * drag needs a right menu and a right drag a left one.
     */
    private boolean canSwipeMenu(View row, float dx) {
        if (menuCreator == null) {
            return false;
        }
        if (row.getTranslationX() != 0) {
            return true;
        }
        SwipeMenu[] m = menusFor(row);
        return dx < 0 ? m[1].hasMenuItems() : m[0].hasMenuItems();
    }

    /** [left, right] menus of the row's view type. */
    private SwipeMenu[] menusFor(View row) {
        ViewHolder holder = getChildViewHolder(row);
        // Rows without a holder share view type 0's menus.
        int viewType = holder == null ? 0 : holder.getItemViewType();
        SwipeMenu[] m = menus.get(viewType);
        if (m == null) {
            m = new SwipeMenu[]{new SwipeMenu(), new SwipeMenu()};
            if (menuCreator != null) {
                // The creator fills both menus once per view type; the cache keeps them until
                // setSwipeMenuCreator clears it.
                menuCreator.onCreateMenu(m[0], m[1], viewType);
            }
            menus.put(viewType, m);
        }
        return m;
    }

    /**
     * A positive item width is used as is, and MATCH_PARENT splits the row width evenly among the
     * menu's items. Any other value wraps the wider of image and text plus padding, e.g. 60 px of
     * text with 32 px on each side gives 124.
     */
    private int itemWidth(SwipeMenuItem item, int count, View row) {
        if (item.getWidth() > 0) {
            return item.getWidth();
        }
        if (item.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT) {
            return row.getWidth() / count;
        }
        int content = 0;
        if (item.getImage() != null) {
            content = Math.max(0, item.getImage().getIntrinsicWidth());
        }
        if (item.getText() != null) {
            content = Math.max(content, (int) textPaint.measureText(item.getText()));
        }
        return content + 2 * menuPadding;
    }

    /**
     * The sum of the item widths, which is also the full open shift for that side.
     */
    private int menuWidth(SwipeMenu menu, View row) {
        int width = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (SwipeMenuItem item : items) {
            width += itemWidth(item, items.size(), row);
        }
        return width;
    }

    /**
     * Bounds of each item of the uncovered menu of a shifted row, the first item nearest the row.
     */
    private Rect[] menuRects(View row) {
        float shift = row.getTranslationX();
        if (shift == 0) {
            return new Rect[0];
        }
        List<SwipeMenuItem> items = menusFor(row)[shift < 0 ? 1 : 0].getMenuItems();
        Rect[] rects = new Rect[items.size()];
        // edge starts at the menu's inner side in its fully open position. E.g. a row ending at
        // 720 with two 120 px right items gives 480, so their rects span 480-600 and 600-720; left
        // items are laid leftwards from the row's left plus the menu width.
        int edge = shift < 0 ? row.getRight() - menuWidth(menusFor(row)[1], row) : row.getLeft() + menuWidth(menusFor(row)[0], row);
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            int w = itemWidth(item, items.size(), row);
            // Items taller than the row, or with no positive height, get the row height, and each
            // item is centred vertically in the row.
            int h = item.getHeight() > 0 ? Math.min(item.getHeight(), row.getHeight()) : row.getHeight();
            int top = row.getTop() + (row.getHeight() - h) / 2;
            if (shift < 0) {
                rects[i] = new Rect(edge, top, edge + w, top + h);
                edge += w;
            } else {
                rects[i] = new Rect(edge - w, top, edge, top + h);
                edge -= w;
            }
        }
        return rects;
    }

    private int menuItemAt(View row, float x, float y) {
        float shift = row.getTranslationX();
        Rect[] rects = menuRects(row);
        for (int i = 0; i < rects.length; i++) {
            // Only the strip the shifted row has uncovered can be hit; points still under the row
            // don't count.
            boolean uncovered = shift < 0 ? x >= row.getRight() + shift : x < row.getLeft() + shift;
            if (uncovered && rects[i].contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private void reportMenuClick(final View row, final int index) {
        // A row shifted left shows its right menu, so the bridge gets RIGHT_DIRECTION.
        final int direction = row.getTranslationX() < 0 ? SwipeMenuBridge.RIGHT_DIRECTION : SwipeMenuBridge.LEFT_DIRECTION;
        final int adapterPosition = getChildAdapterPosition(row);
        if (menuItemClickListener == null) {
            closeMenu(row);
            return;
        }
        // The bridge carries a runnable that closes this row, so the listener decides when the
        // menu closes.
        menuItemClickListener.onItemClick(new SwipeMenuBridge(new Runnable() {
            @Override
            public void run() {
                closeMenu(row);
            }
        }, direction, index, adapterPosition));
    }

    private void closeMenu(View row) {
        // Clearing openView first means onTap and onDraw stop treating the row as open while it
        // slides back.
        if (row == openView) {
            openView = null;
        }
        animateRow(row, 0);
    }

    private void animateRow(View row, float translationX) {
        // Starts from the current shift, so a half-dragged row animates on from where it was
        // released; each update invalidates this view so onDraw redraws the uncovered strip.
        ValueAnimator animator = ValueAnimator.ofFloat(row.getTranslationX(), translationX);
        final View target = row;
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    /** Draws the uncovered menus under the rows, which are drawn after this. */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            float shift = row.getTranslationX();
            // Menus are painted only for the open row and the row being dragged, and only while
            // that row is shifted.
            if ((row != openView && row != menuView) || shift == 0) {
                continue;
            }
            List<SwipeMenuItem> items = menusFor(row)[shift < 0 ? 1 : 0].getMenuItems();
            Rect[] rects = menuRects(row);
            c.save();
            // Clips to the uncovered strip so items not yet uncovered stay hidden, e.g. a shift of
            // -100 on a row ending at 720 leaves x 620-720.
            if (shift < 0) {
                c.clipRect(row.getRight() + shift, row.getTop(), row.getRight(), row.getBottom());
            } else {
                c.clipRect(row.getLeft(), row.getTop(), row.getLeft() + shift, row.getBottom());
            }
            for (int k = 0; k < rects.length; k++) {
                drawItem(c, items.get(k), rects[k]);
            }
            c.restore();
        }
    }

    private void drawItem(Canvas c, SwipeMenuItem item, Rect r) {
        Drawable background = item.getBackground();
        if (background != null) {
            background.setBounds(r);
            background.draw(c);
        }
        Drawable image = item.getImage();
        String text = item.getText();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = text == null ? 0 : (int) (fm.descent - fm.ascent);
        int imageHeight = image == null ? 0 : Math.max(0, image.getIntrinsicHeight());
        // The image and text are stacked and centred as one block. E.g. with a centre of 50, an
        // image 24 tall and text 20 tall, the top is at 28, the image spans 28-52 and the text
        // follows below it.
        int top = r.centerY() - (imageHeight + textHeight) / 2;
        if (image != null) {
            int w = Math.max(0, image.getIntrinsicWidth());
            image.setBounds(r.centerX() - w / 2, top, r.centerX() - w / 2 + w, top + imageHeight);
            image.draw(c);
        }
        if (text != null) {
            textPaint.setColor(item.getTextColor());
            // ascent is negative, so subtracting it puts the baseline one ascent below the image's
            // bottom.
            c.drawText(text, r.centerX(), top + imageHeight - fm.ascent, textPaint);
        }
    }
}
