/*
 * Turns a Retrofit request value into a JSON request body with the given Gson type adapter, sent
 * as UTF-8 JSON.
 */
package com.aldaria.library.net.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // The whole JSON text is built in memory before the body is created.
        return RequestBody.create(MEDIA_TYPE, adapter.toJson(value));
    }
}
