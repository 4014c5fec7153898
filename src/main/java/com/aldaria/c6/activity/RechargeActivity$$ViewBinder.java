/*
 * Fills a RechargeActivity's radio buttons, radio groups and pay button from the views under
 * source by resource id, and empties those fields on unbind. bind looks up each required view,
 * casts it to the field's type and stores it, then makes rv_gopay call the activity's
 * onViewClicked when tapped. The layout with all nine ids must be set before bind runs.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class RechargeActivity$$ViewBinder<T extends RechargeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id raises an error naming the quoted field; a view of the wrong type fails at
        // the cast below.
        view = finder.findRequiredView(source, R.id.rb_one, "field 'rbOne'");

        target.rbOne = finder.castView(view, R.id.rb_one, "field 'rbOne'");
        view = finder.findRequiredView(source, R.id.rb_two, "field 'rbTwo'");

        target.rbTwo = finder.castView(view, R.id.rb_two, "field 'rbTwo'");
        view = finder.findRequiredView(source, R.id.rb_three, "field 'rbThree'");

        target.rbThree = finder.castView(view, R.id.rb_three, "field 'rbThree'");
        view = finder.findRequiredView(source, R.id.rg_one, "field 'rgOne'");

        target.rgOne = finder.castView(view, R.id.rg_one, "field 'rgOne'");
        view = finder.findRequiredView(source, R.id.rb_2one, "field 'rb2one'");

        target.rb2one = finder.castView(view, R.id.rb_2one, "field 'rb2one'");
        view = finder.findRequiredView(source, R.id.rb_2two, "field 'rb2two'");

        target.rb2two = finder.castView(view, R.id.rb_2two, "field 'rb2two'");
        view = finder.findRequiredView(source, R.id.rb_2three, "field 'rb2three'");

        target.rb2three = finder.castView(view, R.id.rb_2three, "field 'rb2three'");
        view = finder.findRequiredView(source, R.id.rg_two, "field 'rgTwo'");

        target.rgTwo = finder.castView(view, R.id.rg_two, "field 'rgTwo'");
        view = finder.findRequiredView(source, R.id.rv_gopay, "field 'rvGopay' and method 'onViewClicked'");

        target.rvGopay = finder.castView(view, R.id.rv_gopay, "field 'rvGopay'");
        // Attached to the view stored in rvGopay; the debouncing listener ignores a click that
        // follows too soon after the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled; the click listener set in bind stays on the pay button.
        target.rbOne = null;
        target.rbTwo = null;
        target.rbThree = null;
        target.rgOne = null;
        target.rb2one = null;
        target.rb2two = null;
        target.rb2three = null;
        target.rgTwo = null;
        target.rvGopay = null;
    }
}
