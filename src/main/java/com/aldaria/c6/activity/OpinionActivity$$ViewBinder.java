/*
 * Connects OpinionActivity's five views to its fields on bind and nulls them on unbind. Every
 * lookup goes through findRequiredView, which fails on a missing id. The commit text view also
 * gets a DebouncingOnClickListener that forwards clicks to onViewClicked, so taps that come close
 * together are not all delivered.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class OpinionActivity$$ViewBinder<T extends OpinionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_pepple, "field 'etPepple'");
    target.etPepple = finder.castView(view, R.id.et_pepple, "field 'etPepple'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_command, "field 'tvCommand'");
    target.tvCommand = finder.castView(view, R.id.tv_command, "field 'tvCommand'");
  }

  /**
   * Only the fields are cleared; the click listener stays on the commit view.
   */
  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etPepple = null;
    target.etContent = null;
    target.tvCommit = null;
    target.tvCommand = null;
  }
}
