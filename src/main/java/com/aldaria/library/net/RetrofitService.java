/*
 * Declares the four endpoints the data manager calls, each addressed by a route string that fills
 * the whole relative path. They are GET with or without query parameters, and POST with form
 * fields or with no parameters. Responses arrive as JSONObject through the custom converter.
 */
package com.aldaria.library.net;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 定义接口，rxjava的使用
 */
public interface RetrofitService {
    @GET("{id}")
    Observable<JSONObject> get(@Path("id") String id,
                            @QueryMap HashMap<String, String> params

    );

    @GET("{id}")
    Observable<JSONObject> get(@Path("id") String id
    );

    @FormUrlEncoded
    @POST("{id}")
    Observable<JSONObject> post(@Path("id") String id,
                            @FieldMap HashMap<String, String> fields

    );
    @POST("{id}")
    Observable<JSONObject> post(@Path("id") String id
    );
}
