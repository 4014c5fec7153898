/*
 * A vertical pull moves the header, the single content view and the footer together by pullY.
 * onInterceptTouchEvent and onTouchEvent start the pull and update pullY, changeState sets the
 * state and the prompt texts, and onLayout places the three children from pullY. The slideBack
 * runnable runs on the layout's Handler every 10 ms and eases pullY toward a target chosen by the
 * state: the header's height while refreshing, minus the footer's height while loading, and 0
 * otherwise. When a finished refresh or load gets back to 0, the state returns to INIT, the only
 * state in which a new pull can begin.
 */
package com.aldaria.app.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Wraps one content view. Pulling down when the content is at its top and releasing past the
 * header's height refreshes; pulling up when a list content is at its bottom and releasing past
 * the footer's height loads more (only list content, an AbsListView or a RecyclerView, pages).
 * The listener is told once per release; the layout then holds the header (or footer) until
 * finishRefresh (or finishLoadMore) reports 0 = done or 1 = failed, shows the result for a
 * moment and slides back. A finish call while nothing is pending does nothing.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * INIT carries the idle prompts and is the only state that lets a pull start. The RELEASE_TO
     * states hold while the pull is past the trigger distance. REFRESHING and LOADING wait for a
     * finish call, and DONE shows the result until the slide back ends.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * Result codes for the finish methods; any value other than SUCCEED is shown as a failure.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * How long the result text stays before the slide back starts, and the delay between slide
     * steps.
     */
    private static final long RESULT_SHOW_MS = 800;
    private static final long STEP_MS = 10;

    private int state = INIT;
    private OnRefreshListener listener;
    private View content;
    private TextView headView;
    private TextView footView;
    /** Positive while the content is pulled down, negative while pulled up. */
    private float pullY;
    /**
     * lastY is the previous touch position, used for incremental movement; downY is where the
     * gesture started, used to test the slop before a pull begins.
     */
    private float lastY;
    private float downY;
    /**
     * True from the move that starts a pull until the finger lifts; onTouchEvent ignores the
     * release of a gesture that never became a pull.
     */
    private boolean pulling;
    private final int touchSlop;
    /**
     * Height of the header and footer, and also the pull distance that arms a refresh or load: 60
     * dp, e.g. 120 px at density 2.
     */
    private final int triggerDistance;
    private final Handler handler = new Handler();

    /**
     * Each run moves pullY a quarter of the way to its target, at least 4 px, and snaps to the
     * target once within one step. E.g. from 100 toward 0 it goes 75, 56.25, 42.19 and so on,
     * ending with 4 px steps; it reposts itself until the target is reached.
     */
    private final Runnable slideBack = new Runnable() {
        @Override
        public void run() {
            float target = 0;
            if (state == REFRESHING) {
                target = triggerDistance;
            } else if (state == LOADING) {
                target = -triggerDistance;
            }
            float step = Math.max(4, Math.abs(pullY - target) / 4);
            if (Math.abs(pullY - target) <= step) {
                pullY = target;
            } else {
                pullY += pullY > target ? -step : step;
            }
            requestLayout();
            // Only a finished refresh or load that reaches 0 resets the state. A pull released
            // short of the trigger is still INIT, and a held REFRESHING or LOADING keeps its
            // nonzero target, so the chain stops there until a finish call.
            if (pullY != target) {
                handler.postDelayed(this, STEP_MS);
            } else if (target == 0 && state == DONE) {
                changeState(INIT);
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headView = createStateView(context);
        footView = createStateView(context);
    }

    private TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setHeight(triggerDistance);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the first child declared in XML; the header and footer are appended after
        // it, so index 0 stays the content.
        content = getChildAt(0);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));
        addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance));
        // Sets the idle prompts on both state views.
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored unless a refresh is pending; the result text replaces the refreshing prompt and
     * stays while the header is held.
     */
    public void finishRefresh(int refreshResult) {
        if (state != REFRESHING) {
            return;
        }
        headView.setText(refreshResult == SUCCEED ? "Refresh succeeded" : "Refresh failed");
        finish();
    }

    public void finishLoadMore(int loadResult) {
        if (state != LOADING) {
            return;
        }
        footView.setText(loadResult == SUCCEED ? "Load succeeded" : "Load failed");
        finish();
    }

    /**
     * Sets DONE directly rather than through changeState, so the result text is not overwritten.
     * After RESULT_SHOW_MS, slideBack sees DONE, targets 0, and on reaching it returns the state
     * to INIT.
     */
    private void finish() {
        state = DONE;
        handler.postDelayed(slideBack, RESULT_SHOW_MS);
    }

    /**
     * Updates only the prompt of the view the new state concerns; INIT resets both prompts, and
     * DONE leaves both texts as they are.
     */
    private void changeState(int newState) {
        state = newState;
        switch (state) {
            case INIT:
                headView.setText("Pull down to refresh");
                footView.setText("Pull up to load more");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("Release to refresh");
                break;
            case REFRESHING:
                headView.setText("Refreshing...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("Release to load more");
                break;
            case LOADING:
                footView.setText("Loading...");
                break;
        }
    }

    /**
     * The content is at its top when it can't scroll further up; with no content, no pull down
     * starts.
     */
    private boolean canPullDown() {
        return content != null && !content.canScrollVertically(-1);
    }

    /**
     * Only list-type content can load more, and only when it can't scroll further down.
     */
    private boolean canPullUp() {
        return (content instanceof AbsListView || content instanceof RecyclerView)
                && !content.canScrollVertically(1);
    }

    /**
     * Takes the gesture from the content only in INIT, once the finger passes the touch slop, and
     * only in a direction the content allows. Returning true sends the rest of the gesture to
     * onTouchEvent with pulling already set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == INIT && Math.abs(dy) > touchSlop
                        && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    pulling = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claims the gesture only when no child took the down and no refresh or load is
                // running, so a touch on empty space can still start a pull.
                return state == INIT;
            case MotionEvent.ACTION_MOVE:
                // A gesture that reaches here without interception still needs the same slop and
                // direction test before it moves anything.
                if (!pulling) {
                    float dy = ev.getY() - downY;
                    if (state == INIT && Math.abs(dy) > touchSlop
                            && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                        pulling = true;
                        lastY = ev.getY();
                    }
                    return true;
                }
                // Half the finger's travel, so a pull feels stiff.
                float next = pullY + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Crossing zero into the other direction is allowed only if the content can pull
                // that way. E.g. pullY 10 and a 30 px upward move give -5, which becomes 0 when no
                // load more is possible.
                if (pullY >= 0 && next < 0 && !canPullUp()) {
                    next = 0;
                } else if (pullY <= 0 && next > 0 && !canPullDown()) {
                    next = 0;
                }
                pullY = next;
                // The state follows the current distance in both directions, so pulling back below
                // the trigger disarms the release; at exactly 0 the state is left as it is.
                if (pullY > 0) {
                    changeState(pullY >= triggerDistance ? RELEASE_TO_REFRESH : INIT);
                } else if (pullY < 0) {
                    changeState(-pullY >= triggerDistance ? RELEASE_TO_LOAD : INIT);
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                // The listener is told once per release that passed the trigger; a shorter pull
                // stays INIT and just slides back.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                // Removing first keeps a single slideBack chain running. The state set above picks
                // the target, so the header or footer is held while a refresh or load is pending.
                handler.removeCallbacks(slideBack);
                handler.post(slideBack);
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The header and footer get exactly the trigger height; the content gets the layout's
        // whole size.
        int stateHeight = MeasureSpec.makeMeasureSpec(triggerDistance, MeasureSpec.EXACTLY);
        headView.measure(exactWidth, stateHeight);
        footView.measure(exactWidth, stateHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Everything is shifted by pullY; at 0 the header sits just above and the footer just
        // below the layout's own bounds.
        int shift = (int) pullY;
        headView.layout(0, shift - triggerDistance, width, shift);
        if (content != null) {
            content.layout(0, shift, width, shift + height);
        }
        footView.layout(0, shift + height, width, shift + height + triggerDistance);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending slide step so it doesn't run after the view has left the window.
        handler.removeCallbacks(slideBack);
    }

    /**
     * Called on release. The receiver must later call finishRefresh or finishLoadMore on the
     * passed layout, or the header or footer stays held.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
