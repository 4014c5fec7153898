/*
 * Shows one button whose click posts an Event carrying "0000" to the default EventBus, for any
 * subscribers registered elsewhere.
 */
package com.aldaria.c6.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.bean.Event;
import com.vlawatch.citya.R;

import org.greenrobot.eventbus.EventBus;

public class SecondActivity extends AppCompatActivity {


    @Bind(R.id.bt_fs)
    Button btFs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.bt_fs)
    public void onViewClicked() {
        // The post runs on a new thread, so each subscriber gets the event on the thread its
        // EventBus thread mode names.
        new Thread(new Runnable() {
            @Override
            public void run() {

                EventBus.getDefault().post(new Event("0000"));
            }
        }).start();
    }
}
