// Stand-in for com.sdk.lib.core.SdkManager, an SDK the registry does not serve and the app uses
// nowhere else. Only the members MyApplication calls: getInstance().init(Application). It keeps
// the application context and does nothing more.
package com.sdk.lib.core;

import android.content.Context;

public class SdkManager {

    private static SdkManager sInstance;
    private Context mContext;

    private SdkManager() {
    }

    public static synchronized SdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
