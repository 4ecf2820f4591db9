/*
 * Base for response callbacks that finds its type argument at run time, e.g. String for new
 * HttpResponseListener<String>() {...}.
 */
package com.zalbetro.downloader.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 网络请求回调，T为返回数据的类型(String原样返回，其他类型由Gson解析)
 */
public abstract class HttpResponseListener<T> {

    //子类声明的类型参数T
    public Type getType() {
        // Works only when the direct superclass is parameterized. A raw subclass, or a subclass of
        // a concrete subclass, gets a plain Class here, and the cast throws.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onResponse(T data, Headers headers);

    public abstract void onFailure(Call<ResponseBody> call, Throwable t);
}
