/*
 * Binds SecondActivity's button to its btFs field, makes its clicks call onViewClicked with a
 * debouncing listener, and clears the field on unbind.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class SecondActivity$$ViewBinder<T extends com.aldaria.c6.activity.SecondActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_fs, "field 'btFs' and method 'onViewClicked'");
    target.btFs = finder.castView(view, R.id.bt_fs, "field 'btFs'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          // The handler takes no view, so the clicked view is not passed on.
          target.onViewClicked();
        }
      });
  }

  @Override
  public void unbind(final T target) {
    target.btFs = null;
  }
}
