/*
 * Uses the ButterKnife finder to bind Bmp256Test's iv_bmp and btn views into its fields, failing
 * with the given description if either is missing. It routes btn clicks to onViewClicked, and
 * unbind clears both fields.
 */
package com.aldaria.c6.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class Bmp256Test$$ViewBinder<T extends Bmp256Test> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_bmp, "field 'ivBmp'");
    target.ivBmp = finder.castView(view, R.id.iv_bmp, "field 'ivBmp'");
    view = finder.findRequiredView(source, R.id.btn, "field 'btn' and method 'onViewClicked'");
    target.btn = finder.castView(view, R.id.btn, "field 'btn'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivBmp = null;
    target.btn = null;
  }
}
