/*
 * Connects RegisterActivity's view fields to the views in its layout and sends clicks back to it,
 * following ButterKnife's ViewBinder contract. bind looks up each id in source through the Finder,
 * casts the view to the field's type and stores it on target. Eight of the views also get a
 * debouncing click listener that forwards to target.onViewClicked, where the activity switches on
 * the view id. unbind clears the same nineteen fields but does not remove the listeners. bind has
 * to run after the layout is set, because every lookup is required.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

/**
 * Typed as T extends RegisterActivity, so it accepts RegisterActivity or any subclass, and it
 * writes only fields declared in RegisterActivity.
 */
public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused to hold each looked-up view just long enough to assign it and, where
        // needed, attach a listener.
        View view;
        // findRequiredView throws with this description string if the id is not found in source,
        // so a layout missing any of these ids stops binding at that point. The description names
        // the field and, for clickable views, the handler.
        view = finder.findRequiredView(source, R.id.rv_citi8, "field 'rvCiti8'");
        // castView casts the found view to the field's declared type, here a RelativeLayout.
        target.rvCiti8 = finder.castView(view, R.id.rv_citi8, "field 'rvCiti8'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onViewClicked'");
        target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
        // ButterKnife's debouncing listener ignores further clicks, across all such listeners,
        // until it is enabled again on the next main-thread pass, so a fast double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_id, "field 'tvId' and method 'onViewClicked'");
        target.tvId = finder.castView(view, R.id.tv_id, "field 'tvId'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
        target.tvState = finder.castView(view, R.id.tv_state, "field 'tvState'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone' and method 'onViewClicked'");
        target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
        // The phone EditText is wired for clicks too, but onViewClicked has no case for its id, so
        // those clicks do nothing.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // etCode gets no listener; only the ids listed in the activity's @OnClick annotation are
        // wired.
        view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
        target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
        view = finder.findRequiredView(source, R.id.tv_verification, "field 'tv_verification' and method 'onViewClicked'");
        target.tv_verification = finder.castView(view, R.id.tv_verification, "field 'tv_verification'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_bandi, "field 'tvBandi'");
        target.tvBandi = finder.castView(view, R.id.tv_bandi, "field 'tvBandi'");
        view = finder.findRequiredView(source, R.id.rv_bindi, "field 'rvBindi' and method 'onViewClicked'");
        // rvBindi and rvPass are RippleView fields, so castView casts to that custom view type
        // here.
        target.rvBindi = finder.castView(view, R.id.rv_bindi, "field 'rvBindi'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.rv_pass, "field 'rvPass' and method 'onViewClicked'");
        target.rvPass = finder.castView(view, R.id.rv_pass, "field 'rvPass'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The input layouts that wrap the edit fields are stored but not made clickable.
        view = finder.findRequiredView(source, R.id.input_phone, "field 'inputPhone'");
        target.inputPhone = finder.castView(view, R.id.input_phone, "field 'inputPhone'");
        view = finder.findRequiredView(source, R.id.input_psw, "field 'inputPsw'");
        target.inputPsw = finder.castView(view, R.id.input_psw, "field 'inputPsw'");
        view = finder.findRequiredView(source, R.id.tv_remind, "field 'tvRemind' and method 'onViewClicked'");
        target.tvRemind = finder.castView(view, R.id.tv_remind, "field 'tvRemind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_regist_code, "field 'tvRegistCode'");
        target.tvRegistCode = finder.castView(view, R.id.tv_regist_code, "field 'tvRegistCode'");
        // llCh and llEn are the two alternative form containers whose visibility the activity
        // switches in onResume.
        view = finder.findRequiredView(source, R.id.ll_ch, "field 'llCh'");
        target.llCh = finder.castView(view, R.id.ll_ch, "field 'llCh'");

        view = finder.findRequiredView(source, R.id.et_email, "field 'etEmail'");
        target.etEmail = finder.castView(view, R.id.et_email, "field 'etEmail'");
        view = finder.findRequiredView(source, R.id.input_eamil, "field 'inputEamil'");
        target.inputEamil = finder.castView(view, R.id.input_eamil, "field 'inputEamil'");

        view = finder.findRequiredView(source, R.id.ll_en, "field 'llEn'");
        target.llEn = finder.castView(view, R.id.ll_en, "field 'llEn'");


        view = finder.findRequiredView(source, R.id.tv_email_remind, "field 'tvEmailRemind'");
        target.tvEmailRemind = finder.castView(view, R.id.tv_email_remind, "field 'tvEmailRemind'");


    }

    /**
     * Nulls each field that bind set, so the activity no longer holds the views. The click
     * listeners stay attached to their views and still refer to target.
     */
    @Override
    public void unbind(T target) {
        target.rvCiti8 = null;
        target.tvName = null;
        target.tvId = null;
        target.tvState = null;
        target.etPhone = null;
        target.etCode = null;
        target.tv_verification = null;
        target.tvBandi = null;
        target.rvBindi = null;
        target.rvPass = null;
        target.inputPhone = null;
        target.inputPsw = null;
        target.tvRemind = null;
        target.tvRegistCode = null;
        target.llCh = null;

        target.etEmail = null;
        target.inputEamil = null;
        target.llEn = null;
        target.tvEmailRemind = null;
    }
}
