/*
 * Connects SettingActivity's layout to its fields and its click handler. bind looks up each view
 * by resource id through the Finder and casts it into the matching target field. For the seven
 * clickable rows it also installs a listener that forwards taps to target.onViewClicked. unbind
 * clears the same twenty fields afterwards, so bound fields are usable only between a bind call
 * and the next unbind.
 */
package com.aldaria.c6.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldaria.app.view.RippleView;
import com.vlawatch.citya.R;

/**
 * The type bound lets this binder fill any SettingActivity subclass, because it writes only fields
 * that SettingActivity declares.
 */
public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Source is the root the Finder searches. Each findRequiredView call fails when its id is absent
   * from that root, with the quoted description in the message, so binding stops at the first
   * missing view and later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_set_head_image, "field 'ivSetHeadImage'");
    target.ivSetHeadImage = finder.castView(view, R.id.iv_set_head_image, "field 'ivSetHeadImage'");
    view = finder.findRequiredView(source, R.id.tv_set_name, "field 'tvSetName'");
    target.tvSetName = finder.castView(view, R.id.tv_set_name, "field 'tvSetName'");
    view = finder.findRequiredView(source, R.id.tv_set_id, "field 'tvSetId'");
    target.tvSetId = finder.castView(view, R.id.tv_set_id, "field 'tvSetId'");
    // The description names both the field and the method because this one lookup serves both the
    // field assignment and the click binding below.
    view = finder.findRequiredView(source, R.id.rv_set_grxx, "field 'rvSetGrxx' and method 'onViewClicked'");
    target.rvSetGrxx = finder.castView(view, R.id.rv_set_grxx, "field 'rvSetGrxx'");
    // All seven row listeners call the same onViewClicked, which tells the rows apart by view id.
    // The debouncing base class drops a click that arrives while an earlier click is still
    // pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_set_hfcc, "field 'rvSetHfcc' and method 'onViewClicked'");
    target.rvSetHfcc = finder.castView(view, R.id.rv_set_hfcc, "field 'rvSetHfcc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_set_app_updat, "field 'rvSetAppUpdat' and method 'onViewClicked'");
    target.rvSetAppUpdat = finder.castView(view, R.id.rv_set_app_updat, "field 'rvSetAppUpdat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_set_gjgx, "field 'rvSetGjgx' and method 'onViewClicked'");
    target.rvSetGjgx = finder.castView(view, R.id.rv_set_gjgx, "field 'rvSetGjgx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_set_about, "field 'rvSetAbout' and method 'onViewClicked'");
    target.rvSetAbout = finder.castView(view, R.id.rv_set_about, "field 'rvSetAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The text and image fields from here on get no listener, so only the seven row views respond
    // to taps through this binder.
    view = finder.findRequiredView(source, R.id.tv_set_app_up, "field 'tvSetAppUp'");
    target.tvSetAppUp = finder.castView(view, R.id.tv_set_app_up, "field 'tvSetAppUp'");
    view = finder.findRequiredView(source, R.id.tv_set_fram_up, "field 'tvSetFramUp'");
    target.tvSetFramUp = finder.castView(view, R.id.tv_set_fram_up, "field 'tvSetFramUp'");
    view = finder.findRequiredView(source, R.id.iv_grxx, "field 'ivGrxx'");
    target.ivGrxx = finder.castView(view, R.id.iv_grxx, "field 'ivGrxx'");
    view = finder.findRequiredView(source, R.id.iv_hfcc, "field 'ivHfcc'");
    target.ivHfcc = finder.castView(view, R.id.iv_hfcc, "field 'ivHfcc'");
    view = finder.findRequiredView(source, R.id.iv_app_updat, "field 'ivAppUpdat'");
    target.ivAppUpdat = finder.castView(view, R.id.iv_app_updat, "field 'ivAppUpdat'");
    view = finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.textView3 = finder.castView(view, R.id.textView3, "field 'textView3'");
    view = finder.findRequiredView(source, R.id.iv_gjgx, "field 'ivGjgx'");
    target.ivGjgx = finder.castView(view, R.id.iv_gjgx, "field 'ivGjgx'");
    view = finder.findRequiredView(source, R.id.iv_about, "field 'ivAbout'");
    target.ivAbout = finder.castView(view, R.id.iv_about, "field 'ivAbout'");
    view = finder.findRequiredView(source, R.id.iv_opinion, "field 'ivOpinion'");
    target.ivOpinion = finder.castView(view, R.id.iv_opinion, "field 'ivOpinion'");
    view = finder.findRequiredView(source, R.id.rv_set_opinion, "field 'rvSetOpinion' and method 'onViewClicked'");
    target.rvSetOpinion = finder.castView(view, R.id.rv_set_opinion, "field 'rvSetOpinion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_restart, "field 'ivRestart'");
    target.ivRestart = finder.castView(view, R.id.iv_restart, "field 'ivRestart'");
    view = finder.findRequiredView(source, R.id.rv_set_restart, "field 'rvSetRestart' and method 'onViewClicked'");
    target.rvSetRestart = finder.castView(view, R.id.rv_set_restart, "field 'rvSetRestart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears every field that bind set, in the same order, so the activity no longer refers to the
   * views. The click listeners stay on the views themselves and still point at the target.
   */
  @Override public void unbind(T target) {
    target.ivSetHeadImage = null;
    target.tvSetName = null;
    target.tvSetId = null;
    target.rvSetGrxx = null;
    target.rvSetHfcc = null;
    target.rvSetAppUpdat = null;
    target.rvSetGjgx = null;
    target.rvSetAbout = null;
    target.tvSetAppUp = null;
    target.tvSetFramUp = null;
    target.ivGrxx = null;
    target.ivHfcc = null;
    target.ivAppUpdat = null;
    target.textView3 = null;
    target.ivGjgx = null;
    target.ivAbout = null;
    target.ivOpinion = null;
    target.rvSetOpinion = null;
    target.ivRestart = null;
    target.rvSetRestart = null;
  }
}
