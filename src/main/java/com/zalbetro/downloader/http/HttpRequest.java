package com.zalbetro.downloader.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * One request for HttpClient.send: the method (0 get, 1 form post, 2 body post, 3 list body post,
 * 4 upload), the url, and its headers, params, bodies and parts, empty where it has none.
 */
public class HttpRequest {

    private int method;
    private String url;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> params = new HashMap<>();
    private final Map<String, Object> bodys = new HashMap<>();
    private final List<Object> bodysList = new ArrayList<>();
    private final List<MultipartBody.Part> parts = new ArrayList<>();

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
