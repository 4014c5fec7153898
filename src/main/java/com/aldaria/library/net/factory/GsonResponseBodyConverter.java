/*
 * Turns each response body into a JSONObject after checking the server's error number. The body is
 * read into a string once and logged. Gson then parses it into HttpResult to get errNum. The
 * result is either thrown as a ResultException or parsed again with org.json and returned.
 */
package com.aldaria.library.net.factory;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.bean.HttpErrResult;
import com.aldaria.library.net.bean.HttpResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;

    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so every later step works on this copy.
        String response = value.string();

        L.d("[Sam-NET]"+response);

        try {
            try {
                // This parse is only for logging; invalid JSON is reported and processing
                // continues.
                L.d("[Sam-NET]ResponseBody:"+new JSONObject(response));
            } catch (JSONException e) {
                L.d("[Sam-NET]JSONException"+e.toString());
            }

            HttpResult httpResult = gson.fromJson(response, HttpResult.class);

            int errorCode = httpResult.getErrNum();
            if (errorCode != 0) {
                L.d("[Sam-NET]返回err==："+response);
                HttpErrResult error = gson.fromJson(response, HttpErrResult.class);
                // Example: errNum -1 throws ResultException with retMsg; errNum 5 throws it with
                // errMsg.
                if (errorCode == -1) {
                    throw new ResultException(error.getRetMsg(), errorCode);
                } else {
                    throw new ResultException(error.getErrMsg(), errorCode);
                }
            }
            try {
                return (T) new JSONObject(response);
            } catch (JSONException e) {
                L.d("[Sam-NET]JSONException1"+e.toString());
                // If org.json rejects the text, the caller receives null instead of an exception.
                return null;
            }
        } finally {
            // Closing in finally releases the body on the success, error-code and exception paths
            // alike.
            value.close();
        }
    }
}
