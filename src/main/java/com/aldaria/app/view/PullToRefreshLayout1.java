/*
 * Gives callers a listener type whose callbacks receive a PullToRefreshLayout1, by wrapping that
 * listener in an adapter for the parent's listener.
 */
package com.aldaria.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same widget as PullToRefreshLayout; only its listener is told about this class.
 */
public class PullToRefreshLayout1 extends PullToRefreshLayout {

    public PullToRefreshLayout1(Context context) {
        super(context);
    }

    public PullToRefreshLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overloads rather than overrides the parent setter. The adapter forwards each callback with
     * this layout in place of the parent-typed argument, and null clears the parent's listener.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The qualified name is needed here because the plain name means this class's own nested
        // interface.
        super.setOnRefreshListener(listener == null ? null : new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                listener.onRefresh(PullToRefreshLayout1.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                listener.onLoadMore(PullToRefreshLayout1.this);
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout1 pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout);
    }
}
