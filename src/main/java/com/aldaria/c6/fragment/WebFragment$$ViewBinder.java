/*
 * Connects a WebFragment to its inflated layout. bind looks up each required view by id, casts it
 * and stores it in the matching field, and routes debounced taps on tv_mn to onViewClicked,
 * passing the tapped view along. unbind nulls every field that bind set.
 */
package com.aldaria.c6.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class WebFragment$$ViewBinder<T extends WebFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.etContent = finder.castView(finder.findRequiredView(source, R.id.et_content, "field 'etContent'"), R.id.et_content, "field 'etContent'");
        target.llContent = finder.castView(finder.findRequiredView(source, R.id.ll_01, "field 'llContent'"), R.id.ll_01, "field 'llContent'");
        target.tvJl = finder.castView(finder.findRequiredView(source, R.id.tv_jl, "field 'tvJl'"), R.id.tv_jl, "field 'tvJl'");
        // One lookup of tv_mn feeds both the field and the click listener, which is why its
        // description names both.
        View view = finder.findRequiredView(source, R.id.tv_mn, "field 'tvMn' and method 'onViewClicked'");
        target.tvMn = finder.castView(view, R.id.tv_mn, "field 'tvMn'");
        // Taps that follow a handled tap too closely are dropped, so a double tap starts only one
        // push.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is passed on, because onViewClicked switches on its id.
                target.onViewClicked(clickedView);
            }
        });
        target.refreshView = finder.castView(finder.findRequiredView(source, R.id.refresh_view, "field 'refreshView'"), R.id.refresh_view, "field 'refreshView'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        // This must clear the same fields that bind sets, so the fragment keeps no views after its
        // view is destroyed.
        target.etContent = null;
        target.llContent = null;
        target.tvJl = null;
        target.tvMn = null;
        target.refreshView = null;
        target.recyclerView = null;
    }
}
