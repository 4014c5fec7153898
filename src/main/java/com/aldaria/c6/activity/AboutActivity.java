/*
 * Gives the about screen's action bar a title and a left action that closes the screen, and shows
 * the app's version name in a formatted label.
 */
package com.aldaria.c6.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldaria.app.util.VersionUtil;
import com.vlawatch.citya.R;

/**
 * About screen, opened from the settings: the app's logo, name and version.
 */
public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    @Override
    public void setActionBar() {
        setBarTitle(R.string.about_title);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void findView() {
        tvVersion = (TextView) findViewById(R.id.tv_about_version);
    }

    @Override
    public void initView() {
        // The version name is the format argument of the about_version string.
        tvVersion.setText(getResources().getString(R.string.about_version, VersionUtil.getVersionName(this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the tv_about_version label that findView looks up.
        setContentView(R.layout.activity_about);
    }
}
