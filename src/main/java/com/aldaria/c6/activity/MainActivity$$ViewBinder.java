/*
 * Connects MainActivity's annotated fields to the views of its layout and sends their clicks back
 * to it, following ButterKnife's ViewBinder contract. bind looks up each id through the Finder,
 * casts the view to the field's type and stores it on the target, and for clickable ids it also
 * installs a DebouncingOnClickListener that calls the activity's click handler. unbind nulls the
 * same sixteen fields so the activity no longer holds its views.
 */
package com.aldaria.c6.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws when an id is not in source, and the quoted text names the field (and
   * method) in that error, so every id here must exist in the layout being bound. One local view
   * is reused for each lookup, and each listener is set on that view right after its cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.mDotLayout, "field 'mDotLayout'");
    target.mDotLayout = finder.castView(view, R.id.mDotLayout, "field 'mDotLayout'");
    view = finder.findRequiredView(source, R.id.rl_layout, "field 'rlLayout'");
    target.rlLayout = finder.castView(view, R.id.rl_layout, "field 'rlLayout'");
    view = finder.findRequiredView(source, R.id.ll_bpsj, "field 'llBpsj' and method 'onViewClicked'");
    target.llBpsj = finder.castView(view, R.id.ll_bpsj, "field 'llBpsj'");
    // The debouncing listener drops a repeat click that arrives before the main thread has
    // re-enabled it, so a fast double tap on a tile reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        // Every clickable id here except tv_main_wh goes to onViewClicked(View), which picks the
        // action by switching on the view id.
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_bwl, "field 'llBwl' and method 'onViewClicked'");
    target.llBwl = finder.castView(view, R.id.ll_bwl, "field 'llBwl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_tx, "field 'llTx' and method 'onViewClicked'");
    target.llTx = finder.castView(view, R.id.ll_tx, "field 'llTx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_qrcode, "field 'llqrcode' and method 'onViewClicked'");
    target.llqrcode = finder.castView(view, R.id.ll_qrcode, "field 'llqrcode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_file, "field 'llfile' and method 'onViewClicked'");
    target.llfile = finder.castView(view, R.id.ll_file, "field 'llfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_csk, "field 'llCsk' and method 'onViewClicked'");
    target.llCsk = finder.castView(view, R.id.ll_csk, "field 'llCsk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // imageView, tv_ble_state and ll_open are bound as fields only, with no click listener.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.ll_main_ts, "field 'llMainTs' and method 'onViewClicked'");
    target.llMainTs = finder.castView(view, R.id.ll_main_ts, "field 'llMainTs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ble_state, "field 'tvBleState'");
    target.tvBleState = finder.castView(view, R.id.tv_ble_state, "field 'tvBleState'");
    view = finder.findRequiredView(source, R.id.tv_main_wh, "field 'tvMainWh' and method 'onViewClicked'");
    target.tvMainWh = finder.castView(view, R.id.tv_main_wh, "field 'tvMainWh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        // tv_main_wh is the one id wired to the no-argument onViewClicked, whose body is empty.
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_tag, "field 'll_tag' and method 'onViewClicked'");
    target.ll_tag = finder.castView(view, R.id.ll_tag, "field 'll_tag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_open, "field 'll_open'");
    target.ll_open = finder.castView(view, R.id.ll_open, "field 'll_open'");
    // The click for the location banner is taken by tv_open inside ll_open, not by ll_open itself.
    view = finder.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'onViewClicked'");
    target.tvOpen = finder.castView(view, R.id.tv_open, "field 'tvOpen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order; listeners set in bind are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.mDotLayout = null;
    target.rlLayout = null;
    target.llBpsj = null;
    target.llBwl = null;
    target.llTx = null;
    target.llqrcode = null;
    target.llfile = null;
    target.llCsk = null;
    target.imageView = null;
    target.llMainTs = null;
    target.tvBleState = null;
    target.tvMainWh = null;
    target.ll_tag = null;
    target.ll_open = null;
    target.tvOpen = null;
  }
}
