/*
 * Binds the reminder screen's views to the activity's fields and sets up its click listeners, for
 * ButterKnife.bind to call. bind looks up each view by id, casts it to the type of the field it
 * fills, and hooks the two time labels to onViewClicked. unbind then clears every field it filled,
 * so the fields hold no views after the screen goes away.
 */
package com.aldaria.c6.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.vlawatch.citya.R;

public class RemindActivity$$ViewBinder<T extends com.aldaria.c6.activity.RemindActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout has no such id; castView
    // turns the view into the field's declared type.
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.tv_alarmclock_hour01, "field 'tvAlarmclockHour01'");
    target.tvAlarmclockHour01 = finder.castView(view, R.id.tv_alarmclock_hour01, "field 'tvAlarmclockHour01'");
    view = finder.findRequiredView(source, R.id.tb_ld, "field 'tb_ld'");
    target.tb_ld = finder.castView(view, R.id.tb_ld, "field 'tb_ld'");
    view = finder.findRequiredView(source, R.id.ll_alarmclock_time_01, "field 'llAlarmclockTime01'");
    target.llAlarmclockTime01 = finder.castView(view, R.id.ll_alarmclock_time_01, "field 'llAlarmclockTime01'");
    view = finder.findRequiredView(source, R.id.tb_dx, "field 'tb_dx'");
    target.tb_dx = finder.castView(view, R.id.tb_dx, "field 'tb_dx'");
    view = finder.findRequiredView(source, R.id.tb_qq, "field 'tb_qq'");
    target.tb_qq = finder.castView(view, R.id.tb_qq, "field 'tb_qq'");
    view = finder.findRequiredView(source, R.id.tb_wx, "field 'tb_wx'");
    target.tb_wx = finder.castView(view, R.id.tb_wx, "field 'tb_wx'");
    // The id constant and the field name differ in case here (tb_WS versus tb_ws); each id must
    // match the one on the activity's @Bind, or the lookup fails.
    view = finder.findRequiredView(source, R.id.tb_WS, "field 'tb_ws'");
    target.tb_ws = finder.castView(view, R.id.tb_WS, "field 'tb_ws'");
    view = finder.findRequiredView(source, R.id.tb_FS, "field 'tb_fs'");
    target.tb_fs = finder.castView(view, R.id.tb_FS, "field 'tb_fs'");
    view = finder.findRequiredView(source, R.id.tb_SK, "field 'tb_sk'");
    target.tb_sk = finder.castView(view, R.id.tb_SK, "field 'tb_sk'");
    view = finder.findRequiredView(source, R.id.tb_TW, "field 'tb_tw'");
    target.tb_tw = finder.castView(view, R.id.tb_TW, "field 'tb_tw'");
    view = finder.findRequiredView(source, R.id.tb_APP, "field 'tb_APP'");
    target.tb_APP = finder.castView(view, R.id.tb_APP, "field 'tb_APP'");
    view = finder.findRequiredView(source, R.id.tb_commind_ts, "field 'tbCommindTs'");
    target.tbCommindTs = finder.castView(view, R.id.tb_commind_ts, "field 'tbCommindTs'");
    view = finder.findRequiredView(source, R.id.tb_commind_isconnect, "field 'tbCommindIsconnect'");
    target.tbCommindIsconnect = finder.castView(view, R.id.tb_commind_isconnect, "field 'tbCommindIsconnect'");
    view = finder.findRequiredView(source, R.id.tb_commind_jz, "field 'tbCommindJz'");
    target.tbCommindJz = finder.castView(view, R.id.tb_commind_jz, "field 'tbCommindJz'");
    view = finder.findRequiredView(source, R.id.tv_remind_start_time, "field 'tvRemindStartTime' and method 'onViewClicked'");
    target.tvRemindStartTime = finder.castView(view, R.id.tv_remind_start_time, "field 'tvRemindStartTime'");
    // The debouncing listener drops rapid repeat taps, so one tap opens one picker dialog rather
    // than several stacked ones.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          // The clicked view is passed on, and onViewClicked switches on its id to choose which
          // label the picker edits.
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_remind_end_time, "field 'tvRemindEndTime' and method 'onViewClicked'");
    target.tvRemindEndTime = finder.castView(view, R.id.tv_remind_end_time, "field 'tvRemindEndTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
  }

  @Override
  public void unbind(final T target) {
    // Only fields are cleared here; the click listeners stay attached to the views.
    target.textView = null;
    target.tvAlarmclockHour01 = null;
    target.tb_ld = null;
    target.llAlarmclockTime01 = null;
    target.tb_dx = null;
    target.tb_qq = null;
    target.tb_wx = null;
    target.tb_ws = null;
    target.tb_fs = null;
    target.tb_sk = null;
    target.tb_tw = null;
    target.tb_APP = null;
    target.tbCommindTs = null;
    target.tbCommindIsconnect = null;
    target.tbCommindJz = null;
    target.tvRemindStartTime = null;
    target.tvRemindEndTime = null;
  }
}
