/*
 * Connects a SurfActivity's view fields to the views of its inflated layout and sends taps on four
 * of them to the activity's single click handler. bind looks up each required id through the
 * supplied Finder, casts the view to the field's declared type and stores it on the target. unbind
 * clears the same fields. bind must run after the layout exists, because every lookup is required,
 * and after unbind the fields stay null until bind runs again.
 */
package com.aldaria.c6.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

/**
 * The type bound T lets this binder serve SurfActivity or any subclass of it. Because the fields
 * are assigned directly from this class, they must be visible within the package rather than
 * private.
 */
public class SurfActivity$$ViewBinder<T extends SurfActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the method where one applies, so a
   * missing id or a wrong view type fails with a message that points at that member. The four
   * click targets (tv_xc, ll_scan_back, ll_scan_qrcode and tv_open) reuse the view just found to
   * attach the listener, so each one is looked up only once.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_xc, "field 'tvXc' and method 'onViewClicked'");
    target.tvXc = finder.castView(view, R.id.tv_xc, "field 'tvXc'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // dispatched, so a quick double tap calls onViewClicked once. The activity then branches on
    // v's id to tell the four targets apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.scanPreview = finder.castView(finder.findRequiredView(source, R.id.capture_preview, "field 'scanPreview'"), R.id.capture_preview, "field 'scanPreview'");
    target.captureMaskTop = finder.castView(finder.findRequiredView(source, R.id.capture_mask_top, "field 'captureMaskTop'"), R.id.capture_mask_top, "field 'captureMaskTop'");
    target.scanLine = finder.castView(finder.findRequiredView(source, R.id.capture_scan_line, "field 'scanLine'"), R.id.capture_scan_line, "field 'scanLine'");
    target.scanCropView = finder.castView(finder.findRequiredView(source, R.id.capture_crop_view, "field 'scanCropView'"), R.id.capture_crop_view, "field 'scanCropView'");
    target.captureMaskLeft = finder.castView(finder.findRequiredView(source, R.id.capture_mask_left, "field 'captureMaskLeft'"), R.id.capture_mask_left, "field 'captureMaskLeft'");
    target.captureMaskRight = finder.castView(finder.findRequiredView(source, R.id.capture_mask_right, "field 'captureMaskRight'"), R.id.capture_mask_right, "field 'captureMaskRight'");
    target.captureMaskBottom = finder.castView(finder.findRequiredView(source, R.id.capture_mask_bottom, "field 'captureMaskBottom'"), R.id.capture_mask_bottom, "field 'captureMaskBottom'");
    target.scanContainer = finder.castView(finder.findRequiredView(source, R.id.capture_container, "field 'scanContainer'"), R.id.capture_container, "field 'scanContainer'");
    // statusBar is declared as a plain View, so it is stored without the castView step used for
    // the typed fields.
    target.statusBar = finder.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    view = finder.findRequiredView(source, R.id.ll_scan_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = finder.castView(view, R.id.ll_scan_back, "field 'llBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llScanButton = finder.castView(finder.findRequiredView(source, R.id.ll_scan_button, "field 'llScanButton'"), R.id.ll_scan_button, "field 'llScanButton'");
    target.tvScanTitle = finder.castView(finder.findRequiredView(source, R.id.tv_scan_title, "field 'tvScanTitle'"), R.id.tv_scan_title, "field 'tvScanTitle'");
    target.tvScanRemind = finder.castView(finder.findRequiredView(source, R.id.tv_scan_remind, "field 'tvScanRemind'"), R.id.tv_scan_remind, "field 'tvScanRemind'");
    view = finder.findRequiredView(source, R.id.ll_scan_qrcode, "field 'llScanQrcode' and method 'onViewClicked'");
    target.llScanQrcode = finder.castView(view, R.id.ll_scan_qrcode, "field 'llScanQrcode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivNfc = finder.castView(finder.findRequiredView(source, R.id.iv_nfc, "field 'ivNfc'"), R.id.iv_nfc, "field 'ivNfc'");
    view = finder.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'onViewClicked'");
    target.tvOpen = finder.castView(view, R.id.tv_open, "field 'tvOpen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llOpen = finder.castView(finder.findRequiredView(source, R.id.ll_open, "field 'llOpen'"), R.id.ll_open, "field 'llOpen'");
    target.rlScanButton = finder.castView(finder.findRequiredView(source, R.id.rl_scan_button, "field 'rlScanButton'"), R.id.rl_scan_button, "field 'rlScanButton'");
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.tvXc = null;
    target.scanPreview = null;
    target.captureMaskTop = null;
    target.scanLine = null;
    target.scanCropView = null;
    target.captureMaskLeft = null;
    target.captureMaskRight = null;
    target.captureMaskBottom = null;
    target.scanContainer = null;
    target.statusBar = null;
    target.llBack = null;
    target.llScanButton = null;
    target.tvScanTitle = null;
    target.tvScanRemind = null;
    target.llScanQrcode = null;
    target.ivNfc = null;
    target.tvOpen = null;
    target.llOpen = null;
    target.rlScanButton = null;
  }
}
