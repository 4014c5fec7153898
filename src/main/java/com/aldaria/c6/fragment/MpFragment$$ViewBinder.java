/*
 * Connects MpFragment's view fields to the views in its inflated layout, and later detaches them.
 * bind looks up each id, casts the view to the field's type and stores it on the target. The tv_mn
 * view also gets a click listener that calls target.onViewClicked(). unbind only nulls the fields,
 * so bind must run again before the fragment uses them with a newly created view.
 */
package com.aldaria.c6.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class MpFragment$$ViewBinder<T extends MpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each of these ids must exist in the layout that is passed in.
    view = finder.findRequiredView(source, R.id.et_content, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_content, "field 'etName'");
    view = finder.findRequiredView(source, R.id.ll_01, "field 'llName'");
    target.llName = finder.castView(view, R.id.ll_01, "field 'llName'");
    view = finder.findRequiredView(source, R.id.et_content2, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_content2, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.ll_02, "field 'llPhone'");
    target.llPhone = finder.castView(view, R.id.ll_02, "field 'llPhone'");
    view = finder.findRequiredView(source, R.id.et_content3, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_content3, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.ll_03, "field 'llEmail'");
    target.llEmail = finder.castView(view, R.id.ll_03, "field 'llEmail'");
    view = finder.findRequiredView(source, R.id.tv_jl, "field 'tvJl'");
    target.tvJl = finder.castView(view, R.id.tv_jl, "field 'tvJl'");
    view = finder.findRequiredView(source, R.id.list_web, "field 'listWeb'");
    target.listWeb = finder.castView(view, R.id.list_web, "field 'listWeb'");
    view = finder.findRequiredView(source, R.id.tv_mn, "field 'tvMn' and method 'onViewClicked'");
    target.tvMn = finder.castView(view, R.id.tv_mn, "field 'tvMn'");
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one
    // burst of taps leads to one onViewClicked() call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.refresh_view, "field 'refreshView'");
    target.refreshView = finder.castView(view, R.id.refresh_view, "field 'refreshView'");
  }

  /**
   * The click listener set in bind stays on the tv_mn view; only the fragment's references are
   * cleared here.
   */
  @Override public void unbind(T target) {
    target.etName = null;
    target.llName = null;
    target.etPhone = null;
    target.llPhone = null;
    target.etEmail = null;
    target.llEmail = null;
    target.tvJl = null;
    target.listWeb = null;
    target.tvMn = null;
    target.refreshView = null;
  }
}
