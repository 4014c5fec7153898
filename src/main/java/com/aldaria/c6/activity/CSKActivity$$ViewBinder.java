/*
 * Looks up each CSKActivity view by its id in the given source, stores it in the matching field of
 * the target cast to that field's type, and wires three test views to the activity's
 * onViewClicked. unbind then sets every one of those fields back to null. bind must run after the
 * layout is set, as CSKActivity.onCreate does right after setContentView, or the lookups find
 * nothing.
 */
package com.aldaria.c6.activity;

import android.view.View;

import com.vlawatch.citya.R;

/**
 * The bound on T lets this binder fill CSKActivity or any subclass of it, writing the activity's
 * package-visible fields directly.
 */
public class CSKActivity$$ViewBinder<T extends com.aldaria.c6.activity.CSKActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in source, and
    // castView fails when the view is not of the field's type. A layout that lacks or retypes any
    // of these ids therefore stops bind at that field, leaving later fields unset.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_carno, "field 'tvCarno'");
    target.tvCarno = finder.castView(view, R.id.tv_carno, "field 'tvCarno'");
    view = finder.findRequiredView(source, R.id.tv_mcarno, "field 'tvMcarno'");
    target.tvMcarno = finder.castView(view, R.id.tv_mcarno, "field 'tvMcarno'");
    view = finder.findRequiredView(source, R.id.ll_carno, "field 'llCarno'");
    target.llCarno = finder.castView(view, R.id.ll_carno, "field 'llCarno'");
    view = finder.findRequiredView(source, R.id.diver, "field 'diver'");
    // No cast is needed here because the field is declared as a plain View.
    target.diver = view;
    view = finder.findRequiredView(source, R.id.tv_yue, "field 'tvYue'");
    target.tvYue = finder.castView(view, R.id.tv_yue, "field 'tvYue'");
    view = finder.findRequiredView(source, R.id.tv_balance, "field 'tvBalance'");
    target.tvBalance = finder.castView(view, R.id.tv_balance, "field 'tvBalance'");
    view = finder.findRequiredView(source, R.id.rl_logo, "field 'rlLogo'");
    target.rlLogo = finder.castView(view, R.id.rl_logo, "field 'rlLogo'");
    view = finder.findRequiredView(source, R.id.rl_csk, "field 'rlCsk'");
    target.rlCsk = finder.castView(view, R.id.rl_csk, "field 'rlCsk'");
    view = finder.findRequiredView(source, R.id.tv_jyjl, "field 'tvJyjl'");
    target.tvJyjl = finder.castView(view, R.id.tv_jyjl, "field 'tvJyjl'");
    view = finder.findRequiredView(source, R.id.lv_csk, "field 'lvCsk'");
    target.lvCsk = finder.castView(view, R.id.lv_csk, "field 'lvCsk'");
    view = finder.findRequiredView(source, R.id.tv_test_on, "field 'tvTestOn' and method 'onViewClicked'");
    target.tvTestOn = finder.castView(view, R.id.tv_test_on, "field 'tvTestOn'");
    // Each of the three test views gets its own ButterKnife debouncing listener. All of them
    // forward to the one onViewClicked, which tells them apart by view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_test_off, "field 'tvTestOff' and method 'onViewClicked'");
    target.tvTestOff = finder.castView(view, R.id.tv_test_off, "field 'tvTestOff'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_testBigApdu, "field 'tvTestBigApdu' and method 'onViewClicked'");
    target.tvTestBigApdu = finder.castView(view, R.id.tv_testBigApdu, "field 'tvTestBigApdu'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.csk_type, "field 'cskType'");
    target.cskType = finder.castView(view, R.id.csk_type, "field 'cskType'");
    view = finder.findRequiredView(source, R.id.citi_name, "field 'citiName'");
    target.citiName = finder.castView(view, R.id.citi_name, "field 'citiName'");
  }

  /**
   * Clears the same sixteen fields that bind sets. The click listeners set in bind stay attached
   * to their views and still hold the target.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvCarno = null;
    target.tvMcarno = null;
    target.llCarno = null;
    target.diver = null;
    target.tvYue = null;
    target.tvBalance = null;
    target.rlLogo = null;
    target.rlCsk = null;
    target.tvJyjl = null;
    target.lvCsk = null;
    target.tvTestOn = null;
    target.tvTestOff = null;
    target.tvTestBigApdu = null;
    target.cskType = null;
    target.citiName = null;
  }
}
