/*
 * Connects a TxtFragment to its inflated layout. bind finds each required view by id, casts it to
 * the field's type and stores it on the target, and sends debounced taps on tv_mn to
 * onViewClicked. unbind nulls the same fields, so the fragment keeps no views once they are gone.
 */
package com.aldaria.c6.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class TxtFragment$$ViewBinder<T extends TxtFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.etContent = finder.castView(finder.findRequiredView(source, R.id.et_content, "field 'etContent'"), R.id.et_content, "field 'etContent'");
        target.tvLength = finder.castView(finder.findRequiredView(source, R.id.tv_length, "field 'tvLength'"), R.id.tv_length, "field 'tvLength'");
        target.llContent = finder.castView(finder.findRequiredView(source, R.id.ll_01, "field 'llContent'"), R.id.ll_01, "field 'llContent'");
        target.tvJl = finder.castView(finder.findRequiredView(source, R.id.tv_jl, "field 'tvJl'"), R.id.tv_jl, "field 'tvJl'");
        // tv_mn is looked up once and serves both the field and the click listener, so its
        // description names both uses.
        View view = finder.findRequiredView(source, R.id.tv_mn, "field 'tvMn' and method 'onViewClicked'");
        target.tvMn = finder.castView(view, R.id.tv_mn, "field 'tvMn'");
        // The debounced listener ignores a tap that comes too soon after a handled one, so a quick
        // double tap does not start two pushes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
        target.refreshView = finder.castView(finder.findRequiredView(source, R.id.refresh_view, "field 'refreshView'"), R.id.refresh_view, "field 'refreshView'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // This must clear the same fields that bind sets; a view added to bind has to be nulled
        // here too.
        target.etContent = null;
        target.tvLength = null;
        target.llContent = null;
        target.tvJl = null;
        target.tvMn = null;
        target.refreshView = null;
        target.recyclerView = null;
    }
}
