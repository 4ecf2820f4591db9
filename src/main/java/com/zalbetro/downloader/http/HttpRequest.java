/*
 * Carries one request's method code, URL, headers, query params, bodies and multipart parts. Only
 * requestGet builds one here. Its collections start empty and the getters return the fields
 * themselves, so callers fill the request through them.
 */
package com.zalbetro.downloader.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 网络请求参数，由HttpClient.send读取(method: 0 get, 1 post表单, 2 post map请求体, 3 post list请求体, 4 文件上传)
 */
public class HttpRequest {

    private int method;
    private String url;
    /**
     * One value per header name: putting the same name twice keeps only the last value.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> params = new HashMap<>();
    private final Map<String, Object> bodys = new HashMap<>();
    /**
     * Kept apart from bodys, for requests whose body is a list rather than a map.
     */
    private final List<Object> bodysList = new ArrayList<>();
    private final List<MultipartBody.Part> parts = new ArrayList<>();

    //get请求
    public static HttpRequest requestGet(String url) {
        HttpRequest request = new HttpRequest();
        request.method = 0;
        request.url = url;
        return request;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getBodys() {
        return bodys;
    }

    public List<Object> getBodysList() {
        return bodysList;
    }

    public List<MultipartBody.Part> getParts() {
        return parts;
    }
}
