/*
 * Builds one shared Retrofit client per process and hands out the service proxy that the rest of
 * the networking layer calls. Construction runs init, which assembles an OkHttp client with two
 * application interceptors, one for body logging and one for a cookie store backed by shared
 * preferences. It then runs resetApp, which binds that client to Retrofit with the custom JSON
 * converter and the RxJava call adapter. The stored cookie string is the state shared across
 * requests: every request reads it, and every response carrying Set-Cookie rewrites it.
 */
package com.aldaria.library.net;

import android.content.Context;
import android.text.TextUtils;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.factory.GsonDConverterFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitHelper {
    private static RetrofitHelper instance = null;//单例静态初始化

    private Context mContext;

    private Retrofit mRetrofit = null;
    OkHttpClient client;
    String Cookie;

    private RetrofitHelper(Context context) {
        this.mContext = context;

        init();
    }

    /**
     * The instance is created on the first call. Later calls return it and ignore their context,
     * so the first Context given is the one every request uses.
     */
    public static RetrofitHelper getInstance(Context context) {
        if (instance == null)
            instance = new RetrofitHelper(context);
        return instance;
    }

    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                L.d("[Sam-NET][头部信息]:" + message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Interceptors run in the order added. The logger therefore prints the request before the
        // Cookie header is attached, and prints the response after its cookies have been stored.
        client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request;
                                // No Cookie header is sent until some response has stored a
                                // cookie.
                                if (TextUtils.isEmpty(SharedPreferenceUtils.getCookie(mContext))) {
                                    request = chain.request()
                                            .newBuilder()
                                            .build();

                                } else {
                                    request = chain.request()
                                            .newBuilder()
                                            .header("Cookie", SharedPreferenceUtils.getCookie(mContext))
                                            .build();

                                }


                                Response response = chain.proceed(request);
                                // 保存服务器返回的Cookie，多个以";"拼接
                                // Only each name=value is kept (no Path or Expires); a new value
                                // replaces the stored one of that name, and the others stay.
                                if (response.headers("Set-Cookie").size() > 0) {

                                    List<String> cookies = response.headers("Set-Cookie");
                                    String cookie = SharedPreferenceUtils.getCookie(mContext);
                                    for (int i = 0; i < cookies.size(); i++) {
                                        // Only the part before the first semicolon is kept.
                                        // Example: stored "a=1;b=2" plus header "b=3; Path=/"
                                        // gives "a=1;b=2;b=3".
                                        cookie += ";" + cookies.get(i).split(";")[0];
                                    }
                                    Map<String, String> jar = new LinkedHashMap<>();
                                    for (String pair : cookie.split(";")) {
                                        if (pair.contains("=")) {
                                            // LinkedHashMap keeps each name at its first position
                                            // while a later put replaces the value, so the example
                                            // above is saved as "a=1;b=3". Fragments without "="
                                            // are dropped.
                                            jar.put(pair.substring(0, pair.indexOf('=')).trim(), pair.trim());
                                        }
                                    }
                                    SharedPreferenceUtils.setCookie(mContext, TextUtils.join(";", jar.values()));
                                }

                                return response;
                            }
                        }
                )
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.MINUTES)
                .build();
        resetApp();
    }

    /**
     * The base URL comes from the api.base.url system property, with a fixed default when it is
     * unset. Retrofit requires it to end in a slash so the relative "{id}" routes resolve under
     * it.
     */
    private void resetApp() {
        //重新创建一个请求对象
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://m.example/"))
                .client(client)
                //这里用的gson解析
                .addConverterFactory(GsonDConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    //新建一个方法向外提供服务
    public RetrofitService getServer() {
        // Each call creates a new proxy over the same Retrofit instance and OkHttp client.
        return mRetrofit.create(RetrofitService.class);
    }
}
