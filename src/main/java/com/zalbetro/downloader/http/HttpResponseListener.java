package com.zalbetro.downloader.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The answer to one HttpClient request, parsed into T: a String is handed through as it came, any
 * other type is parsed by Gson.
 */
public abstract class HttpResponseListener<T> {

    /**
     * The type argument the subclass gave, read from its generic superclass.
     */
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onResponse(T data, Headers headers);

    public abstract void onFailure(Call<ResponseBody> call, Throwable t);
}
