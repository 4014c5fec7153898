// Stand-in for LitePal (org.litepal), which the registry does not serve. Only the member the app
// calls: LitePal.initialize(Context) from MyApplication.onCreate. The app keeps no LitePal tables,
// so the stand-in only holds the application context the library would keep.
package org.litepal;

import android.content.Context;

public class LitePal {

    private static Context sContext;

    private LitePal() {
    }

    /**
     * Keeps the application context, as the library does before any database use.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
