/*
 * Connects a BwlActivity's fields to its views and clears them again. bind finds each required
 * view by id in the source, casts it to the field's type and stores it. The add button also gets a
 * debounced click listener that calls both onViewClicked overloads. unbind sets every bound field
 * back to null, so the target must not use its views after that.
 */
package com.aldaria.c6.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldaria.app.view.RippleView;
import com.aldaria.app.view.SwipeMenuRecyclerView;
import com.vlawatch.citya.R;

public class BwlActivity$$ViewBinder<T extends BwlActivity> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.listView = finder.castView(finder.findRequiredView(
				source, R.id.viewpage, "field 'listView'"), R.id.viewpage,
				"field 'listView'");
		target.recyclerView = finder.castView(finder.findRequiredView(
				source, R.id.recycler_view, "field 'recyclerView'"),
				R.id.recycler_view, "field 'recyclerView'");
		target.tvAdd = finder.castView(
				finder.findRequiredView(source, R.id.tv_add,
						"field 'tvAdd'"), R.id.tv_add, "field 'tvAdd'");
		View view = finder.findRequiredView(source, R.id.rv_add_bwl,
				"field 'rvAddBwl', method 'onViewClicked', and method 'onViewClicked'");
		target.rvAddBwl = finder.castView(view, R.id.rv_add_bwl,
				"field 'rvAddBwl'");
		// One click runs the no-argument overload first, which checks the entry limit and opens
		// the entry dialog, then the View overload. The listener stays on the view itself, not on
		// the field that unbind clears.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked();
				target.onViewClicked(v);
			}
		});
		target.ivBwlbg = finder.castView(
				finder.findRequiredView(source, R.id.iv_bwlbg,
						"field 'ivBwlbg'"), R.id.iv_bwlbg, "field 'ivBwlbg'");
		target.rvBwlTs = finder.castView(
				finder.findRequiredView(source, R.id.rv_bwl_ts,
						"field 'rvBwlTs'"), R.id.rv_bwl_ts, "field 'rvBwlTs'");
	}

	@Override
	public void unbind(T target) {
		target.listView = null;
		target.recyclerView = null;
		target.tvAdd = null;
		target.rvAddBwl = null;
		target.ivBwlbg = null;
		target.rvBwlTs = null;
	}
}
