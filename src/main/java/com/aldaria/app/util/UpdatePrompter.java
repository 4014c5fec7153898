package com.aldaria.app.util;

import android.app.Activity;
import android.view.View;

import com.aldaria.c6.bean.VersionBean;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

/**
 * The app-update prompt. Creating it shows the dialog at once: the new version and its note, a
 * decline button that runs the caller's listener, and a confirm button that downloads the APK
 * from the version's path with ApkDownloader, which then hands it to the package installer.
 */
public class UpdatePrompter {

    /**
     * Set once an update prompt has been shown in this process (MainActivity sets it when it
     * starts a version check).
     */
    public static boolean shown = false;

    private final Activity activity;
    private final VersionBean.DataBean data;

    public UpdatePrompter(Activity activity, VersionBean.DataBean data, View.OnClickListener onDecline) {
        this.activity = activity;
        this.data = data;
        show(onDecline);
    }

    private void show(final View.OnClickListener onDecline) {
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        shown = true;
        String title = activity.getResources().getString(R.string.update_app_version) + data.getAppver();
        DialogUtil.showConfirm(activity, title, data.getAppnote(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDecline != null) {
                    onDecline.onClick(v);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {
        L.d("--UpdatePrompter download:" + data.getPath());
        new ApkDownloader(activity, data.getPath())
                .download(activity.getResources().getString(R.string.update_app_downloading), data.getAppnote(), false);
    }
}
