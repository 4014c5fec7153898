/*
 * Runs GET and POST requests for views and turns the JSON envelope into callbacks. Each get or
 * post call builds a callback object whose constructor subscribes at once to the DataManager
 * observable. Work runs on an IO thread and results are delivered on the main thread. Each
 * subscription is added to a CompositeSubscription that onStop cancels. A Code of "0000" is parsed
 * by Gson into the caller's class and passed to onSuccess on completion. Other codes reach the
 * view with the server message and may show a toast chosen by processingCode.
 */
package com.aldaria.library.net.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.aldaria.library.R;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.manager.DataManager;
import com.aldaria.library.net.view.IView;
import com.aldaria.library.net.view.View;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/*
    执行流程
    1.调用DataManager
    2.调用RetrofitHelper
 */
public class Presenter implements IPresenter {
    private Context mContext;
    /**
     * Created in onCreate. Once onStop has unsubscribed it, RxJava cancels anything later added to
     * it as soon as it is added, so later requests never deliver unless onCreate runs again.
     */
    private CompositeSubscription mCompositeSubscription;


    private DataManager manager;
    /**
     * Maps a server code string to a toast message resource. Only the listed codes show anything:
     * "1003" shows net_code_1003, while "4000" falls through silently because there is no default
     * branch.
     */
    private void processingCode(String code) {
        switch (code) {
            case "1000":
                ToastUtil.show(mContext,R.string.net_code_1000);
                break;
            case "1001":
                ToastUtil.show(mContext,R.string.net_code_1001);
                break;
            case "1002":
                ToastUtil.show(mContext,R.string.net_code_1002);
                break;
            case "1003":
                ToastUtil.show(mContext,R.string.net_code_1003);
                break;
            case "1004":
                ToastUtil.show(mContext,R.string.net_code_1004);
                break;
            case "1005":
                ToastUtil.show(mContext,R.string.net_code_1005);
                break;
            case "1006":
                ToastUtil.show(mContext,R.string.net_code_1006);
                break;
            case "1007":
                ToastUtil.show(mContext,R.string.net_code_1007);
                break;
            case "1008":
                ToastUtil.show(mContext,R.string.net_code_1008);
                break;
            case "1009":
                ToastUtil.show(mContext,R.string.net_code_1009);
                break;
            case "1010":
                ToastUtil.show(mContext,R.string.net_code_1010);
                break;
            case "1011":
                ToastUtil.show(mContext,R.string.net_code_1011);
                break;
            case "1012":
                ToastUtil.show(mContext,R.string.net_code_1012);
                break;
            case "1013":
                ToastUtil.show(mContext,R.string.net_code_1013);
                break;
            case "1014":
                ToastUtil.show(mContext,R.string.net_code_1014);
                break;
            case "1015":
                ToastUtil.show(mContext,R.string.net_code_1015);
                break;
            case "1016":
                ToastUtil.show(mContext,R.string.net_code_1016);
                break;
            case "1017":
                ToastUtil.show(mContext,R.string.net_code_1017);
                break;
            case "1018":
                ToastUtil.show(mContext,R.string.net_code_1018);
                break;
            case "1019":
                ToastUtil.show(mContext,R.string.net_code_1019);
                break;
            case "1020":
                ToastUtil.show(mContext,R.string.net_code_1020);
                break;
            case "1021":
                ToastUtil.show(mContext,R.string.net_code_1021);
                break;

            case "2001":
                ToastUtil.show(mContext,R.string.net_code_2001);
                break;
            case "2002":
                ToastUtil.show(mContext,R.string.net_code_2002);
                break;
            case "2003":
                ToastUtil.show(mContext,R.string.net_code_2003);
                break;
            case "2004":
                ToastUtil.show(mContext,R.string.net_code_2004);
                break;
            case "2005":
                ToastUtil.show(mContext,R.string.net_code_2005);
                break;
            case "3001":
                ToastUtil.show(mContext,R.string.net_code_3001);
                break;
            case "9999":
                ToastUtil.show(mContext,R.string.net_code_9999);
                break;

        }
    }

    /**
     * A null class skips the request entirely, and ICall receives no callback at all.
     */
    public <T> void get(String apiRoute,Class<T> object,IView<T> ICall){//Get请求
        if (object != null)
            new GetHttpCallback<>(apiRoute, object, ICall);
    }
    /**
     * Map entries are sent as query parameters; an empty map sends none.
     */
    public <T> void get(String apiRoute, HashMap<String, String> map,Class<T> object,IView<T> ICall){//Get带参数请求
        if (object != null)
            new GetHttpCallback<>(apiRoute, map, object, ICall);
    }

    public <T> void post(String apiRoute,Class<T> object,IView<T> ICall){//Post请求
        if (object != null)
            new HttpCallback<>(apiRoute, object, ICall);
    }

    /**
     * Map entries are sent as form-encoded fields.
     */
    public <T> void post(String apiRoute, HashMap<String, String> map,Class<T> object,IView<T> ICall){//Post带参数请求
        if (object != null)
            new HttpCallback<>(apiRoute, map, object, ICall);
    }


    /**
     * 初始化
     */
    public Presenter(Context context) {
        // Calling onCreate here creates the DataManager and the CompositeSubscription that every
        // callback constructor uses immediately.
        mContext = context;
        onCreate();
    }

    @Override
    public void onCreate() {
        manager = new DataManager(mContext);//获取数据的类
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Cancelling drops pending deliveries, so no callback reaches a view after it has stopped.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void attachIncomingIntent(Intent intent) {
    }

    @Override
    public void attachView(View view) {
    }


    /**
     * Performs one POST per instance. The fields are captured, the request starts in the
     * constructor, and mData carries the parsed result from onNext to onCompleted.
     */
    private class HttpCallback<T> {
        T mData;
        String apiRoute;
        /**
         * Defaults to an empty map, so the constructor without a map makes DataManager pick the
         * POST overload without fields.
         */
        HashMap<String, String> map = new HashMap<>();
        Class<T> object;
        IView<T> ICall;
        //无参数
        public HttpCallback(String apiRoute, Class<T> object, IView<T> iCall) {
            this.apiRoute = apiRoute;
            this.object = object;
            this.ICall = iCall;

            getResult();
        }
        //有参数
        public HttpCallback(String apiRoute, HashMap<String, String> map, Class<T> object, IView<T> iCall) {
            this.apiRoute = apiRoute;
            this.map = map;
            this.object = object;
            this.ICall = iCall;

            getResult();
        }

    private void  getResult(){

            // Subscribing starts the request, and the subscription is kept so that onStop can
            // cancel it.
            mCompositeSubscription.add(manager.post(apiRoute,map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // onSuccess fires only here, after the stream ends, and only when a "0000"
                        // response was parsed. Responses with other codes end without it.
                        if(mData!=null){
                            ICall.onSuccess(mData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for transport failures and for the ResultException the converter
                        // throws on a non-zero errNum. The view gets the exception text, and a
                        // generic toast appears when a context exists.
                        ICall.onError(e.toString());
                        L.d("[Sam-NET]"+e.toString());
                        if(mContext !=null){
                            Toast.makeText(mContext,R.string.net_error,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JSONObject resultEntity) {//成功收到数据
                        try {
                            String code = resultEntity.getString("Code");
                            // Example: {"Code":"0000",...} is deserialized whole into the caller's
                            // class. {"Code":"1003","Msg":"..."} goes to onFail with its message
                            // and then to processingCode.
                            if(code.equals("0000")){
                                Gson gson = new Gson();
                                // The JSONObject is serialized back to text so that Gson can map
                                // it onto class T.
                                mData = gson.fromJson(String.valueOf(resultEntity),object);
                            }else{
                                ICall.onFail(resultEntity.getString("Msg"));//成功收到，错误，提示
                                processingCode(code);
                            }
                        } catch (JSONException e) {
                            // A missing Code or Msg key lands here and is reported through
                            // onError.
                            L.d("[Sam-NET]"+e.toString());
                            ICall.onError(e.toString());
                        }
                    }
                }));
        }

    }
//Get请求
private class GetHttpCallback<T> {
    /**
     * Mirrors HttpCallback for GET, with query parameters in place of form fields.
     */
    T mData;
    String apiRoute;
    HashMap<String, String> map = new HashMap<>();
    Class<T> object;
    IView<T> ICall;
    //无参数
    public GetHttpCallback(String apiRoute, Class<T> object, IView<T> iCall) {
        this.apiRoute = apiRoute;
        this.object = object;
        this.ICall = iCall;

        getResult();
    }
    //有参数
    public GetHttpCallback(String apiRoute, HashMap<String, String> map, Class<T> object, IView<T> iCall) {
        this.apiRoute = apiRoute;
        this.map = map;
        this.object = object;
        this.ICall = iCall;

        getResult();
    }

    private void  getResult(){

        mCompositeSubscription.add(manager.get(apiRoute,map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        if(mData!=null){
                            ICall.onSuccess(mData);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d("[Sam-NET]"+e.toString());
                        ICall.onError(e.toString());
                        if(mContext !=null){
                            Toast.makeText(mContext,R.string.net_error,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JSONObject resultEntity) {//成功收到数据
                        try {
                            String code = resultEntity.getString("Code");
                            if(code.equals("0000")){
                            Gson gson = new Gson();
                            mData = gson.fromJson(String.valueOf(resultEntity),object);
                            }else{
                                // Unlike the POST path, a code other than "0000" goes to onError
                                // rather than onFail, alongside network and parse failures.
                                ICall.onError(resultEntity.getString("Msg"));//成功收到，错误，提示
                                processingCode(code);
                            }
                        } catch (JSONException e) {
                            L.d("[Sam-NET]"+e.toString());
                            ICall.onError(e.toString());
                        }
                    }
                }));
    }

}

}
