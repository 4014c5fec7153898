/*
 * Connects SetInformationActivity's widget fields to the views of its layout and wires eight of
 * those views to the activity's single click handler. bind looks up each id under source through
 * the finder and casts the view into the matching field. For each clickable view it also installs
 * a debouncing listener that passes the clicked view to onViewClicked, which tells the views apart
 * by id. unbind undoes only the field half, setting all eighteen fields back to null, while the
 * listeners stay on the views.
 */
package com.aldaria.c6.activity;

import android.view.View;

import com.vlawatch.citya.R;

/**
 * T is bounded by the activity type so the binder can assign the activity's package-private fields
 * directly. The binder's name and package must stay paired with the activity, because
 * ButterKnife.bind locates the binder from the target's class.
 */
public class SetInformationActivity$$ViewBinder<T extends com.aldaria.c6.activity.SetInformationActivity>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each listener is attached to the view just
        // found before the variable is overwritten.
        View view;
        view = finder.findRequiredView(source, R.id.iv_headportrait, "field 'ivHeadportrait' and method 'onViewClicked'");
        target.ivHeadportrait = finder.castView(view, R.id.iv_headportrait, "field 'ivHeadportrait'");
        // The debouncing listener drops a click that arrives before the previous click's re-enable
        // has run on the main thread, so a quick double tap reaches onViewClicked once. The flag
        // is shared by all such listeners, so fast taps on two different rows are collapsed too.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        // Passes the raw view on, and onViewClicked switches on its id, so every
                        // clickable id here needs a case there or the tap does nothing.
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_headview, "field 'ivHeadview'");
        target.ivHeadview = finder.castView(view, R.id.iv_headview, "field 'ivHeadview'");
        view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.rv_user_sex, "field 'rvUserSex' and method 'onViewClicked'");
        target.rvUserSex = finder.castView(view, R.id.rv_user_sex, "field 'rvUserSex'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        // The layout id ends in "ages" while the field is tvUserAge; the description names the
        // field, so a failure message refers to tvUserAge.
        view = finder.findRequiredView(source, R.id.tv_user_ages, "field 'tvUserAge'");
        target.tvUserAge = finder.castView(view, R.id.tv_user_ages, "field 'tvUserAge'");
        view = finder.findRequiredView(source, R.id.rv_user_age, "field 'rvUserAge' and method 'onViewClicked'");
        target.rvUserAge = finder.castView(view, R.id.rv_user_age, "field 'rvUserAge'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_user_hight, "field 'tvUserHight'");
        target.tvUserHight = finder.castView(view, R.id.tv_user_hight, "field 'tvUserHight'");
        view = finder.findRequiredView(source, R.id.rv_user_hight, "field 'rvUserHight' and method 'onViewClicked'");
        target.rvUserHight = finder.castView(view, R.id.rv_user_hight, "field 'rvUserHight'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_user_weight, "field 'tvUserWeight'");
        target.tvUserWeight = finder.castView(view, R.id.tv_user_weight, "field 'tvUserWeight'");
        view = finder.findRequiredView(source, R.id.rv_user_weight, "field 'rvUserWeight' and method 'onViewClicked'");
        target.rvUserWeight = finder.castView(view, R.id.rv_user_weight, "field 'rvUserWeight'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_user_target, "field 'tvUserTarget'");
        target.tvUserTarget = finder.castView(view, R.id.tv_user_target, "field 'tvUserTarget'");
        view = finder.findRequiredView(source, R.id.rv_user_target, "field 'rvUserTarget' and method 'onViewClicked'");
        target.rvUserTarget = finder.castView(view, R.id.rv_user_target, "field 'rvUserTarget'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_user_phone, "field 'tvUserPhone'");
        target.tvUserPhone = finder.castView(view, R.id.tv_user_phone, "field 'tvUserPhone'");
        view = finder.findRequiredView(source, R.id.rv_user_phone, "field 'rvUserPhone' and method 'onViewClicked'");
        target.rvUserPhone = finder.castView(view, R.id.rv_user_phone, "field 'rvUserPhone'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        // rvComplete is the only clickable view with no paired label field; its click starts the
        // save in onViewClicked.
        view = finder.findRequiredView(source, R.id.rv_complete, "field 'rvComplete' and method 'onViewClicked'");
        target.rvComplete = finder.castView(view, R.id.rv_complete, "field 'rvComplete'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onViewClicked(v);
                    }
                });
        // These three views are written or read by the activity but get no listener.
        view = finder.findRequiredView(source, R.id.tv_user_sex, "field 'tvUserSex'");
        target.tvUserSex = finder.castView(view, R.id.tv_user_sex, "field 'tvUserSex'");
        view = finder.findRequiredView(source, R.id.tv_user_mage, "field 'tvUserMage'");
        target.tvUserMage = finder.castView(view, R.id.tv_user_mage, "field 'tvUserMage'");
        view = finder.findRequiredView(source, R.id.tv_bundin_type, "field 'tvBundinType'");
        target.tvBundinType = finder.castView(view, R.id.tv_bundin_type, "field 'tvBundinType'");
    }

    @Override
    public void unbind(T target) {
        target.ivHeadportrait = null;
        target.ivHeadview = null;
        target.tvUserName = null;
        target.rvUserSex = null;
        target.tvUserAge = null;
        target.rvUserAge = null;
        target.tvUserHight = null;
        target.rvUserHight = null;
        target.tvUserWeight = null;
        target.rvUserWeight = null;
        target.tvUserTarget = null;
        target.rvUserTarget = null;
        target.tvUserPhone = null;
        target.rvUserPhone = null;
        target.rvComplete = null;
        target.tvUserSex = null;
        target.tvUserMage = null;
        target.tvBundinType = null;
    }
}
