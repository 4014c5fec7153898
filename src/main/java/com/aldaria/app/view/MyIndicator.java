/*
 * setViewPager rebuilds one TextView tab per page and registers this view as the pager's page
 * listener. selectedIndex is the state shared by onPageSelected, setViewPager and onSizeChanged.
 * Tab width comes from the view's width, so tabs made before layout use the screen width and are
 * resized in onSizeChanged. The tab and scroll updates happen here before each event reaches the
 * outside listener.
 */
package com.aldaria.app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager, five to a screen width. A tab tap selects its
 * page; the selected tab is highlighted and the row scrolls to keep it in view (two tabs left of
 * it when possible). Every page event of the pager is passed on to the listener.
 */
public class MyIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Also sets the scroll target: VISIBLE_TABS / 2 = 2 tabs stay left of the selected one.
     */
    private static final int VISIBLE_TABS = 5;

    private final LinearLayout tabLayout;
    private final int selectedColor = Color.parseColor("#333333");
    private final int normalColor = Color.parseColor("#999999");
    private ViewPager viewPager;
    private OnPageChangeListener listener;
    private int selectedIndex;

    public MyIndicator(Context context) {
        this(context, null);
    }

    public MyIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Unregistering from the old pager stops it from still moving the tabs after a
        // replacement.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Old tabs are dropped before the rebuild, so calling this twice does not duplicate tabs.
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs. select then only records the index and scrolls.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the viewPager field when tapped, not the pager passed in.
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    public void setMyOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int tabWidth() {
        // Before the first layout getWidth() is 0, so the screen width stands in. At 1080 px with
        // no padding each tab is 216 px.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (width - getPaddingLeft() - getPaddingRight()) / VISIBLE_TABS;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int tabWidth = tabWidth();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // The existing LayoutParams are edited in place; the requestLayout below applies the
            // new widths.
            tabLayout.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        tabLayout.requestLayout();
        // Posting runs the scroll after the relayout, so scroll positions use the new tab widths.
        post(new Runnable() {
            @Override
            public void run() {
                select(selectedIndex);
            }
        });
    }

    private void select(int index) {
        // Stored so onSizeChanged can reapply the highlight and the scroll after resizing.
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == index ? selectedColor : normalColor);
        }
        // Index 4 with 200 px tabs scrolls to (4 - 2) * 200 = 400. Indexes 0 to 2 scroll to 0.
        smoothScrollTo(Math.max(0, index - VISIBLE_TABS / 2) * tabWidth(), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is updated first, so the listener sees the new tab already highlighted.
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Mirrors ViewPager's page listener, so callers get pager events without registering on the
     * pager themselves.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
