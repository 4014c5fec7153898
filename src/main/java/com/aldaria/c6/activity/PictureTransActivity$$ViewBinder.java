/*
 * Fills a PictureTransActivity's view fields from the views found under source by resource id, and
 * empties them again on unbind. bind looks up each required view, casts it to the field's type and
 * stores it. rv_tuisong also gets a click listener that calls the activity's onViewClicked. The
 * layout holding all twelve ids must already be set before bind runs, because every lookup is
 * required.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class PictureTransActivity$$ViewBinder<T extends PictureTransActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup raises an error when the id is absent from source; the quoted text
        // names the field in that error.
        view = finder.findRequiredView(source, R.id.buttonLoadPicture, "field 'buttonLoadPicture'");

        // castView converts the found View to the declared field type, so a layout view of another
        // type fails here rather than later.
        target.buttonLoadPicture = finder.castView(view, R.id.buttonLoadPicture, "field 'buttonLoadPicture'");
        view = finder.findRequiredView(source, R.id.imgView2, "field 'imgView2'");

        target.imgView2 = finder.castView(view, R.id.imgView2, "field 'imgView2'");
        view = finder.findRequiredView(source, R.id.ll_image, "field 'llImage'");

        target.llImage = finder.castView(view, R.id.ll_image, "field 'llImage'");
        view = finder.findRequiredView(source, R.id.tv_ld, "field 'tvLd'");

        target.tvLd = finder.castView(view, R.id.tv_ld, "field 'tvLd'");
        view = finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'");

        target.seekBar = finder.castView(view, R.id.seek_bar, "field 'seekBar'");
        view = finder.findRequiredView(source, R.id.rl_seekbar, "field 'rlSeekbar'");

        target.rlSeekbar = finder.castView(view, R.id.rl_seekbar, "field 'rlSeekbar'");
        view = finder.findRequiredView(source, R.id.tv_tuisong, "field 'tvTuisong'");

        target.tvTuisong = finder.castView(view, R.id.tv_tuisong, "field 'tvTuisong'");
        view = finder.findRequiredView(source, R.id.rv_tuisong, "field 'rvTuisong' and method 'onViewClicked'");

        target.rvTuisong = finder.castView(view, R.id.rv_tuisong, "field 'rvTuisong'");
        // The listener goes on the same view just stored in rvTuisong; the debouncing base class
        // drops a click that follows too soon after another, which keeps a double tap from posting
        // two push requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View clickedView) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_bitmap_picker, "field 'tvBitmapPicker'");

        target.tvBitmapPicker = finder.castView(view, R.id.tv_bitmap_picker, "field 'tvBitmapPicker'");
        view = finder.findRequiredView(source, R.id.seek_bar1, "field 'seekBar1'");

        target.seekBar1 = finder.castView(view, R.id.seek_bar1, "field 'seekBar1'");
        view = finder.findRequiredView(source, R.id.seek_bar2, "field 'seekBar2'");

        target.seekBar2 = finder.castView(view, R.id.seek_bar2, "field 'seekBar2'");
        view = finder.findRequiredView(source, R.id.seek_bar3, "field 'seekBar3'");

        target.seekBar3 = finder.castView(view, R.id.seek_bar3, "field 'seekBar3'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled; the click listener set in bind stays on the view itself.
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
