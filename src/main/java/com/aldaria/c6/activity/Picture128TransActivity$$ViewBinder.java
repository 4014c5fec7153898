/*
 * Connects the picture-push screen's fields to the views in its layout and clears them again. bind
 * asks the finder for each view by resource id, casts it to the field's type and stores it on the
 * target. The rv_tuisong view also gets a click listener that calls the target's onViewClicked.
 * unbind sets the same twelve fields back to null, so it is meant to follow bind.
 */
package com.aldaria.c6.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldaria.app.view.RippleView;
import com.vlawatch.citya.R;

public class Picture128TransActivity$$ViewBinder<T extends com.aldaria.c6.activity.Picture128TransActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required, and the quoted text names the field in the error raised when the id
    // is missing from the layout or the view has another type.
    target.buttonLoadPicture = finder.castView(finder.findRequiredView(source, R.id.buttonLoadPicture, "field 'buttonLoadPicture'"), R.id.buttonLoadPicture, "field 'buttonLoadPicture'");
    target.imgView2 = finder.castView(finder.findRequiredView(source, R.id.imgView2, "field 'imgView2'"), R.id.imgView2, "field 'imgView2'");
    target.llImage = finder.castView(finder.findRequiredView(source, R.id.ll_image, "field 'llImage'"), R.id.ll_image, "field 'llImage'");
    target.tvLd = finder.castView(finder.findRequiredView(source, R.id.tv_ld, "field 'tvLd'"), R.id.tv_ld, "field 'tvLd'");
    target.seekBar = finder.castView(finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'"), R.id.seek_bar, "field 'seekBar'");
    target.rlSeekbar = finder.castView(finder.findRequiredView(source, R.id.rl_seekbar, "field 'rlSeekbar'"), R.id.rl_seekbar, "field 'rlSeekbar'");
    target.tvTuisong = finder.castView(finder.findRequiredView(source, R.id.tv_tuisong, "field 'tvTuisong'"), R.id.tv_tuisong, "field 'tvTuisong'");
    // This view is looked up once and used twice, as the rvTuisong field and as the click source,
    // so its message names both uses.
    View view = finder.findRequiredView(source, R.id.rv_tuisong, "field 'rvTuisong' and method 'onViewClicked'");
    target.rvTuisong = finder.castView(view, R.id.rv_tuisong, "field 'rvTuisong'");
    // The debouncing listener ignores a click that arrives right after one it has just handled, so
    // a quick double tap starts one push, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvBitmapPicker = finder.castView(finder.findRequiredView(source, R.id.tv_bitmap_picker, "field 'tvBitmapPicker'"), R.id.tv_bitmap_picker, "field 'tvBitmapPicker'");
    target.seekBar1 = finder.castView(finder.findRequiredView(source, R.id.seek_bar1, "field 'seekBar1'"), R.id.seek_bar1, "field 'seekBar1'");
    target.seekBar2 = finder.castView(finder.findRequiredView(source, R.id.seek_bar2, "field 'seekBar2'"), R.id.seek_bar2, "field 'seekBar2'");
    target.seekBar3 = finder.castView(finder.findRequiredView(source, R.id.seek_bar3, "field 'seekBar3'"), R.id.seek_bar3, "field 'seekBar3'");
  }

  /**
   * Dropping the references lets the views be collected with their layout; the click listener set
   * in bind stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.buttonLoadPicture = null;
    target.imgView2 = null;
    target.llImage = null;
    target.tvLd = null;
    target.seekBar = null;
    target.rlSeekbar = null;
    target.tvTuisong = null;
    target.rvTuisong = null;
    target.tvBitmapPicker = null;
    target.seekBar1 = null;
    target.seekBar2 = null;
    target.seekBar3 = null;
  }
}
