/*
 * Singleton wrapper that sends requests through Retrofit over one shared OkHttp client with
 * 30-second connect, read and write timeouts and retry on connection failure. send creates the
 * service proxy and picks the call from the request's numeric method code; handleNetDataCallback
 * runs it asynchronously and passes the body to the listener, either as raw text or parsed by Gson
 * into the listener's type. init can be called again to switch the base URL, and the constructor
 * calls it once with a default.
 */
package com.zalbetro.downloader.http;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 网络请求类，由OkHttpClient和Retrofit完成网络请求的封装
 */
public final class HttpClient {
    /**
     * Created on the first getInstance call.
     */
    private static HttpClient instance;

    private Converter.Factory mConverterFactory;// converter.Factory对象(json转换成javabean，javabean转换成json等等)
    private Retrofit mRetrofit;// BaseUrl和converter.Factory管理(网络请求其实为retrofit来执行完成的)
    private OkHttpClient mClient;// 网络配置管理(网络连接时长等)

    //单例获取
    public static HttpClient getInstance() {
        // Double-checked locking: the outer test skips the lock once the client exists, and the
        // inner test stops two threads that both passed the first test from each building one.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        //根据需求设置
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时时间
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Lets OkHttp retry a request after a connection failure instead of failing at once.
        builder.retryOnConnectionFailure(true);

        mClient = builder.build();
        //这是是诸如gson解析的糖
        mConverterFactory = GsonConverterFactory.create();
        // Every service method takes its URL through @Url, which Retrofit resolves against this
        // base, so an absolute request URL replaces it.
        init("http://203.0.113.1:8888");
    }

    //公共初始化方法，这里可以在后期动态设置(baseUrl)
    public void init(String baseUrl) {
        // Rebuilds Retrofit around the same client and converter, so timeouts and parsing stay the
        // same after a base change; Retrofit throws here for a malformed base URL.
        mRetrofit = new Retrofit.Builder().baseUrl(baseUrl)// 基础url
                .client(mClient)// 配置网络参数
                .addConverterFactory(mConverterFactory)// 这是是诸如gson解析的糖
                .build();
    }

    //实际网络数据请求和回调
    public <T> void send(HttpRequest request, HttpResponseListener<T> responseListener) {
        // Returns without calling the listener when Retrofit is missing or the request is null.
        if (mRetrofit == null || request == null) {
            return;
        }
        HttpService httpService = mRetrofit.create(HttpService.class);// 这里采用的是Java的动态代理模式
        // Method codes: 0 is a query GET, 1 a form POST, 2 a POST with a map body, 3 a POST with a
        // list body and 4 a multipart upload; any other code sends nothing and the listener never
        // hears back.
        if (request.getMethod() == 0) {
            handleNetDataCallback(httpService.get(request.getUrl(), request.getHeaders(), request.getParams()), responseListener);

        } else if (request.getMethod() == 1) {
            handleNetDataCallback(httpService.post(request.getUrl(), request.getHeaders(), request.getParams()), responseListener);

        } else if (request.getMethod() == 2) {
            // Map and list bodies are serialised to JSON by the Gson converter factory given to
            // Retrofit.
            handleNetDataCallback(httpService.post(request.getUrl(), request.getHeaders(), request.getParams(), request.getBodys()), responseListener);

        } else if (request.getMethod() == 3) {
            handleNetDataCallback(httpService.post(request.getUrl(), request.getHeaders(), request.getParams(), request.getBodysList()), responseListener);

        } else if (request.getMethod() == 4) {
            handleNetDataCallback(httpService.postUpload(request.getUrl(), request.getHeaders(), request.getParams(), request.getParts()), responseListener);
        }

    }

    //数据处理和返回
    private <T> void handleNetDataCallback(Call<ResponseBody> call, final HttpResponseListener<T> responseListener) {
        // enqueue runs the call off the calling thread; on Android, Retrofit delivers these
        // callbacks on the main thread.
        call.enqueue(new Callback<ResponseBody>() {  //retrofit执行完后调用
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (responseListener != null) {
                    try {
                        // For non-2xx statuses Retrofit leaves body() null, so the resulting
                        // NullPointerException lands in the catch and the listener gets onFailure;
                        // string() reads the body and closes it.
                        String json = response.body().string();
                        // String listeners get the raw text; any other type is parsed by a fresh
                        // Gson into the listener's declared type.
                        if (String.class.equals(responseListener.getType())) {
                            responseListener.onResponse((T) json, response.headers());
                        } else {
                            Gson gson = new Gson();
                            T data = gson.fromJson(json, responseListener.getType());
                            responseListener.onResponse(data, response.headers());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown by the listener's own onResponse are caught here too
                        // and reported through onFailure.
                        responseListener.onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, timeouts and cancellation arrive here, after OkHttp's own
                // connection retries.
                if (responseListener != null) {
                    responseListener.onFailure(call, t);
                }
            }
        });
    }

    public interface HttpService {

        /**
         * get方式
         *
         * @param url     请求URL
         * @param headers 请求头
         * @param params  请求参数
         */
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);

        /**
         * post表单方式(params表示post方式传递参数，url表示动态传入URL路径)
         */
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

        /**
         * post方式(params作为查询参数，bodys作为请求体，url表示动态传入URL路径)
         */
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params, @Body Map<String, Object> bodys);


        /**
         * post方式(params作为查询参数，bodys作为请求体，url表示动态传入URL路径)
         */
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params, @Body List<Object> bodys);

        /**
         * 文件上传
         */
        @Multipart
        @POST
        Call<ResponseBody> postUpload(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params, @Part List<MultipartBody.Part> files);
    }
}
