/*
 * Binds this activity's indicator, pager and tab-line fields to their views by layout id, and
 * clears them again on unbind; the quoted field names label the lookup when a required view is
 * missing.
 */
package com.aldaria.c6.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.aldaria.app.view.MyIndicator;
import com.vlawatch.citya.R;

public class Dial2DesignActivity$$ViewBinder<T extends Dial2DesignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    // The tab line is stored as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.view_tablines, "field 'viewTabline'");
    target.viewTabline = view;
  }

  /**
   * Nulling the three fields drops the activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.indicator = null;
    target.pager = null;
    target.viewTabline = null;
  }
}
