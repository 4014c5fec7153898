/*
 * Wraps the Retrofit service so callers pass one route and one map for either verb, and the right
 * overload is picked for them.
 */
package com.aldaria.library.net.manager;

import android.content.Context;

import com.aldaria.library.net.RetrofitHelper;
import com.aldaria.library.net.RetrofitService;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;

/**
 * 访问数据使用类
 */
public class DataManager {
    private RetrofitService mRetrofitService;

    /**
     * Uses the shared service, so every DataManager shares the same client and cookie store.
     */
    public DataManager(Context context) {
        mRetrofitService = RetrofitHelper.getInstance(context).getServer();
    }

    public Observable<JSONObject> get(String apiRoute, HashMap<String, String> map) {
        // An empty map selects the overload with no parameters. The map must not be null, since
        // size() is called on it.
        if (map.size() > 0)
            return mRetrofitService.get(apiRoute, map);
        else
            return mRetrofitService.get(apiRoute);
    }

    public Observable<JSONObject> post(String apiRoute, HashMap<String, String> map) {
        if (map.size() > 0)
            return mRetrofitService.post(apiRoute, map);
        else
            return mRetrofitService.post(apiRoute);
    }
}
