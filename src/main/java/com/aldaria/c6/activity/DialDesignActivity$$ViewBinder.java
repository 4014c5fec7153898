/*
 * Wires the three views of DialDesignActivity's layout into its fields when bind is called, and
 * nulls them again in unbind; findRequiredView fails when an id is not in the layout.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vlawatch.citya.R;

public class DialDesignActivity$$ViewBinder<T extends DialDesignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    // The tab line is kept as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.view_tablines, "field 'viewTabline'");
    target.viewTabline = view;
  }

  @Override public void unbind(T target) {
    target.indicator = null;
    target.pager = null;
    target.viewTabline = null;
  }
}
