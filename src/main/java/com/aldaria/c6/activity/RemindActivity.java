/*
 * Shows and edits a watch's reminder settings, which travel as frames through the shared service.
 * onCreate wires the toggle listeners, installs the reply callback and builds the picker lists,
 * then after 1.5 s asks the device for its settings (frame type 67). A type-99 reply fills the
 * device toggles and the quiet-time range, and a type-98 reply reports the result of a write
 * (frame type 66) built by setRemind from the current screen values. The nine per-app toggles
 * persist in shared preferences and ask for notification-listener access, and isSync decides
 * whether toggle changes send writes.
 */
package com.aldaria.c6.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.PickerView;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.tv_alarmclock_hour01)
    TextView tvAlarmclockHour01;
    @Bind(R.id.tb_ld)
    ToggleButton tb_ld;
    @Bind(R.id.ll_alarmclock_time_01)
    LinearLayout llAlarmclockTime01;
    @Bind(R.id.tb_dx)
    ToggleButton tb_dx;
    @Bind(R.id.tb_qq)
    ToggleButton tb_qq;
    @Bind(R.id.tb_wx)
    ToggleButton tb_wx;
    @Bind(R.id.tb_WS)
    ToggleButton tb_ws;
    @Bind(R.id.tb_FS)
    ToggleButton tb_fs;
    @Bind(R.id.tb_SK)
    ToggleButton tb_sk;
    @Bind(R.id.tb_TW)
    ToggleButton tb_tw;
    @Bind(R.id.tb_APP)
    ToggleButton tb_APP;
    @Bind(R.id.tb_commind_ts)
    ToggleButton tbCommindTs;
    @Bind(R.id.tb_commind_isconnect)
    ToggleButton tbCommindIsconnect;
    @Bind(R.id.tb_commind_jz)
    ToggleButton tbCommindJz;
    @Bind(R.id.tv_remind_start_time)
    TextView tvRemindStartTime;
    @Bind(R.id.tv_remind_end_time)
    TextView tvRemindEndTime;

    /**
     * Stays false until the first settings reply arrives; while it is true, every toggle change
     * sends a full write through setRemind.
     */
    boolean isSync = false;
    /**
     * Collects reply chunks until their count reaches the total carried in each chunk's first
     * byte.
     */
    List<byte[]> response = new ArrayList<>();
    /**
     * Mirrors the push toggle; it is set from device replies and from taps on that toggle.
     */
    boolean tb = false;
    private String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        // Listeners are registered before any state is loaded, so every later setChecked that
        // changes a toggle runs through onCheckedChanged.
        getTBstate();
        // The callback must be in place before syncRemind sends its request, or the reply would
        // not be handled.
        getCallback();
        // Builds the two-digit strings "00" to "23" so picker values match the HH text on the
        // labels; the minute loop below builds "00" to "59".
        for (int i = 0; i <= 23; i++) {
            if (i < 10) {
                hour.add("0" + i);
            } else {
                hour.add("" + i);
            }
        }

        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minute.add("0" + i);
            } else {
                minute.add("" + i);
            }
        }

        // The Handler is created on the main thread, so syncRemind runs there 1500 ms after
        // creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                syncRemind();
            }
        }, 1500);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without listener access, the QQ and WeChat preferences are reset and those two toggles
        // unchecked; with access, all nine app toggles are restored from preferences.
        if (!isNotificationListenerEnabled(this)) {

            setTbStates(false);
        } else {
            getState();
        }

    }

    private void getCallback() {
        apducallback = new BaseActivity.APDUCallback() {
            @Override
            public void onResponse(final byte[] response) {
                dismissLoadingDialog();
                L.d("-----"+ HexUtil.toHexString(response));
                // Each chunk's first byte gives the total chunk count; with 3, the chunks pile up
                // until the third arrives, and then they are joined and the list is cleared.
                byte len = response[0];
                RemindActivity.this.response.add(response);
                if (RemindActivity.this.response.size() == len) {
                    // The frame type is read from the collected chunks before clear() empties the
                    // list.
                    byte cmd = FrameUtil.getFrameType(RemindActivity.this.response);
                    byte[] result = FrameUtil.assembleFrames(RemindActivity.this.response);
                    RemindActivity.this.response.clear();
                    // The payload is turned to hex and then decoded to text; only case 98 uses
                    // that text, to compare it with "OK".
                    String dataString = HexUtil.hexStringToString(HexUtil.toHexString(result));
                    switch (cmd) {
                        // 读取提醒设置的应答
                        case 99:
                            // Replies shorter than 13 bytes are ignored, leaving the toggles and
                            // labels as they were.
                            if(result.length>=13){
                                // The re-read after a rejected write only shows the device
                                // state; no write follows it.
                                boolean reread = isSync;
                                isSync = false;
                                // Reply layout as read here: byte 0 is the connect switch, 1 the
                                // jz switch, 2 the push switch, and 4 to 7 are start hour, start
                                // minute, end hour and end minute; byte 3 is not read.
                                int isConnect = result[0] & 0xFF;
                                tbCommindIsconnect.setChecked(isConnect == 1);
                                int jz = result[1] & 0xFF;
                                tbCommindJz.setChecked(jz == 1);
                                int ts = result[2] & 0xFF;
                                tb = ts == 1;
                                tbCommindTs.setChecked(tb);
                                int startHour = result[4] & 0xFF;
                                int startMinute = result[5] & 0xFF;
                                int endHour = result[6] & 0xFF;
                                int endMinute = result[7] & 0xFF;
                                // Values below 10 get a leading zero, so 7 and 5 become "07:05",
                                // the form that setRemind and the picker split on ":".
                                tvRemindStartTime.setText((startHour>9?""+startHour:"0"+startHour)+":"+(startMinute>9?""+startMinute:"0"+startMinute));
                                tvRemindEndTime.setText((endHour>9?""+endHour:"0"+endHour)+":"+(endMinute>9?""+endMinute:"0"+endMinute));
                            TipUtil.showTip(mContext,0,R.string.sync_success);
                                // isSync is set after the setChecked calls, so the toggle updates
                                // from this reply do not each send a write; after the first read
                                // setRemind then sends one write with the current screen values.
                                isSync = true;
                                if (!reread) {
                                    setRemind();
                                }
                            }

                            break;
                        // 设置提醒的应答
                        case 98:
                            // A reply other than "OK" makes the screen read the device settings
                            // again, to put back what the device really holds.
                            if (dataString.equals("OK")) {
                                L.d("----TBstate:" + tbCommindJz.isChecked());
                                TipUtil.showTip(mContext, 0, R.string.set_success);
                            } else {
                                syncRemind();
                                TipUtil.showTip(mContext, 0, R.string.set_fail);
                            }
                            break;
                    }

                }
            }

            @Override
            public void onResponseApdu(byte[] response) {

            }
        };
    }

    private void getState() {
        // Every setChecked that changes a toggle rewrites the same preference in onCheckedChanged
        // and, once isSync is true, sends a write.
        tb_ld.setChecked(SharedPreferenceUtils.getBoolean(this, "ldCmmand", false));
        tb_dx.setChecked(SharedPreferenceUtils.getBoolean(this, "dxCmmand", false));
        tb_qq.setChecked(SharedPreferenceUtils.getBoolean(this, "qqCmmand", false));
        tb_wx.setChecked(SharedPreferenceUtils.getBoolean(this, "wxCmmand", false));
        tb_APP.setChecked(SharedPreferenceUtils.getBoolean(this, "appCmmand", false));
        tb_ws.setChecked(SharedPreferenceUtils.getBoolean(this, "wsCmmand", false));
        tb_fs.setChecked(SharedPreferenceUtils.getBoolean(this, "fsCmmand", false));
        tb_sk.setChecked(SharedPreferenceUtils.getBoolean(this, "skCmmand", false));
        tb_tw.setChecked(SharedPreferenceUtils.getBoolean(this, "twCmmand", false));
    }

    private void getTBstate() {
        // The same handler serves all twelve toggles; onCheckedChanged tells them apart by view
        // id.
        tb_ld.setOnCheckedChangeListener(this);
        tb_dx.setOnCheckedChangeListener(this);
        tb_qq.setOnCheckedChangeListener(this);
        tb_wx.setOnCheckedChangeListener(this);
        tb_ws.setOnCheckedChangeListener(this);
        tb_fs.setOnCheckedChangeListener(this);
        tb_sk.setOnCheckedChangeListener(this);
        tb_tw.setOnCheckedChangeListener(this);
        tb_APP.setOnCheckedChangeListener(this);
        tbCommindIsconnect.setOnCheckedChangeListener(this);
        tbCommindJz.setOnCheckedChangeListener(this);
        tbCommindTs.setOnCheckedChangeListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setActionBar() {
        setBarTitle(R.string.tixing);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left bar text simply closes the screen.
                finish();
            }
        });
    }

    @Override
    public void findView() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The nine app toggles map to their preference keys, and the push toggle only updates tb;
        // the connect and jz toggles have no case but still reach setRemind below.
        switch (buttonView.getId()) {
            case R.id.tb_ld:
                setTBState("ldCmmand", isChecked);
                break;
            case R.id.tb_dx:
                setTBState("dxCmmand", isChecked);
                break;
            case R.id.tb_WS:
                setTBState("wsCmmand", isChecked);
                break;
            case R.id.tb_FS:
                setTBState("fsCmmand", isChecked);
                break;
            case R.id.tb_SK:
                setTBState("skCmmand", isChecked);
                break;
            case R.id.tb_TW:
                setTBState("twCmmand", isChecked);
                break;
            case R.id.tb_wx:
                setTBState("wxCmmand", isChecked);
                break;
            case R.id.tb_qq:
                setTBState("qqCmmand", isChecked);
                break;
            case R.id.tb_APP:
                setTBState("appCmmand", isChecked);
                break;
            case R.id.tb_commind_ts:
                tb = isChecked;
                break;
        }
        if (isSync){
            setRemind();
        }

    }


    /**
     *
     * @param key 开关对应的存储键
     * @param checked 开关状态
     */
    private void setTBState(String key, boolean checked) {
        // Turning on any app toggle other than "ldCmmand" without listener access opens the system
        // notification-listener settings; the preference is stored as given in every case.
        if (checked&&!key.equals("ldCmmand") && !isNotificationListenerEnabled(this)) {
            try {
                Intent intent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                } else {
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                }

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferenceUtils.setBoolean(this,key,checked);


    }

    /**
     * Both preferences are stored as false whatever type is, then the two toggles are set to type;
     * a toggle already in that state fires no listener.
     */
    private void setTbStates(boolean type){
        SharedPreferenceUtils.setBoolean(this,"qqCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"wxCmmand",false);
        tb_qq.setChecked(type);
        tb_wx.setChecked(type);
    }

    private void setTbStatess(boolean type){
        // Does the same for the other seven app keys: it stores false and then sets each toggle to
        // type.
        SharedPreferenceUtils.setBoolean(this,"ldCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"dxCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"appCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"wsCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"fsCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"skCmmand",false);
        SharedPreferenceUtils.setBoolean(this,"twCmmand",false);
        tb_ld.setChecked(type);
        tb_dx.setChecked(type);
        tb_APP.setChecked(type);
        tb_ws.setChecked(type);
        tb_fs.setChecked(type);
        tb_sk.setChecked(type);
        tb_tw.setChecked(type);
    }

    private void setTbmStates(boolean type){
        // Sets the two device toggles; if isSync is true, each change sends a write.
        tbCommindIsconnect.setChecked(type);
        tbCommindJz.setChecked(type);

    }

    public boolean isNotificationListenerEnabled(Context context) {
        // The lookup uses this activity, and context only supplies the package name searched for
        // in the set of packages with listener access.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    @OnClick({R.id.tv_remind_start_time, R.id.tv_remind_end_time})
    public void onViewClicked(View view) {
        // Picks which label the shared picker dialog reads its start value from and writes its
        // result to.
        switch (view.getId()) {
            case R.id.tv_remind_start_time:
                showMDialog(tvRemindStartTime);
                break;
            case R.id.tv_remind_end_time:
                showMDialog(tvRemindEndTime);
                break;
        }
    }

    List<String> hour = new ArrayList<>();
    List<String> minute = new ArrayList<>();
    /**
     * The last picked hour and minute, shared by both dialogs; 08:00 is used when a label's text
     * does not split into two parts.
     */
    String hours = "08";
    String  mins = "00";
    private void showMDialog(final TextView  textview) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
        final Dialog dialog = new Dialog(this, R.style.style_dialog);
        dialog.setContentView(view);
        DialogUtil.adjustDialog(dialog);
        final PickerView picker1 = (PickerView) view.findViewById(R.id.picker1);
        final PickerView picker2 = (PickerView) view.findViewById(R.id.picker2);
        picker1.setData(hour);
        picker2.setData(minute);


        String time = textview.getText().toString();




        // A label such as "22:30" preselects 22 and 30 and seeds hours and mins, so closing the
        // dialog without scrolling keeps the old time.
        String[] times = time.split(":");
        if (times.length == 2){
            L.d("----"+times[0]+"-"+times[1]);
            picker1.setSelected(times[0]);
            picker2.setSelected(times[1]);
            hours = times[0];
            mins = times[1];
        }else {
            picker1.setSelected(hours);
            picker2.setSelected(mins);
        }
        // Each scroll overwrites the shared fields; the dialog has no confirm step.
        picker1.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                L.d("----#&"+text);
                hours = text;
            }
        });
        picker2.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                L.d("----#%"+text);
                mins = text;
            }
        });

        // Any dismissal, including back or a tap outside, writes the picked time to the label and
        // sends it to the device.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Pads one-character values, so "7" and "5" become "07:05".
                textview.setText((hours.length()>1?hours:"0"+hours)+":"+(mins.length()>1?mins:"0"+mins));

                setRemind();
            }
        });
        dialog.show();

    }

    /**
     * 设置应用提醒屏蔽时间
     */
    private void setRemind(){
        // Only bytes 0-7 are filled; bytes 8-18 stay zero. Byte 2 is the push switch.
        byte[] remaind = new byte[19];
        remaind[0] = (byte) (tbCommindIsconnect.isChecked()?1:0);
        remaind[1] = (byte) (tbCommindJz.isChecked()?1:0);
        remaind[2] = (byte) (tbCommindTs.isChecked()?1:0);
        // Byte 3 is always sent as 1.
        remaind[3] = (byte) 1;
        String starTime = tvRemindStartTime.getText().toString();
        String endTime = tvRemindEndTime.getText().toString();
        String[] startTimes = starTime.split(":");
        String[] endTimes = endTime.split(":");
        // All four parts must fall in 0 to 59, hours included; for 22:30 to 07:00 the check passes
        // and bytes 4 to 7 become 22, 30, 7 and 0.
        if (!isOutOfRange(Integer.parseInt(startTimes[0]))&&!isOutOfRange(Integer.parseInt(startTimes[1]))
                &&!isOutOfRange(Integer.parseInt(endTimes[0]))&&!isOutOfRange(Integer.parseInt(endTimes[1]))){
            if (startTimes.length == 2){
                remaind[4] = Byte.parseByte(startTimes[0]);
                remaind[5] = Byte.parseByte(startTimes[1]);
            }
            if (endTimes.length == 2){
                remaind[6] = Byte.parseByte(endTimes[0]);
                remaind[7] = Byte.parseByte(endTimes[1]);
            }
            // The payload is split into type-66 frames, and the device answers with type 98; with
            // no service, or when queueing fails, a not-connected tip is shown instead.
            if (mService == null || !mService.sendQueneCommand(mContext, FrameUtil.splitFrames(remaind,(byte) 66))) {
                TipUtil.showTip(mContext,0,R.string.ble_not_connect);
            }
        }else {
            // A part outside the range sends nothing and shows the failure tip.
            TipUtil.showTip(mContext,0,R.string.set_fail);
        }

    }

    // 数值不在0到59之间时返回true
    private boolean isOutOfRange(int i){
       return i>59||i<0;
    }

    /**
     * 同步设置信息
     */
    private void syncRemind(){
        // With no service it does nothing at all, not even a tip.
        if(mService!=null){
            // The loading dialog closes when any reply reaches the callback, or at once if the
            // request cannot be queued.
            showLoadingDialog(true,"正在同步数据");
            // The request carries no payload, only frame type 67; its answer arrives as type 99.
            if (!mService.sendQueneCommand(mContext, FrameUtil.splitFrames(null,(byte) 67))) {
                dismissLoadingDialog();
            }
        }

    }


}
