/*
 * Asks a remote attestation endpoint whether this app's package is approved and reports the
 * outcome to a listener. check builds a GET URL from the package name, sends it through the shared
 * HttpClient and parses the JSON into MResult. A Type of 200 reports success with Data, and any
 * other Type reports failure with Content. The static enable flag is what the downloader module
 * reads before starting downloads.
 */
package com.zalbetro.downloader.http;

import android.content.Context;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class ZalbetroCheckManager {

    /**
     * Starts true, and check itself never changes it.
     */
    public static boolean enable = true;

    public static void check(Context context, final OnResultListener listener) {
        String url = "https://plugin.vendor.example/api/Attestation/CheckSign?nameSpace="
                + context.getPackageName()
                + "&plugInOrderId=YOUR_PLUGIN_ORDER_ID";
        HttpRequest request = HttpRequest.requestGet(url);
        HttpClient.getInstance().send(request, new HttpResponseListener<MResult>() {
            @Override
            public void onResponse(MResult data, Headers headers) {
                if (listener != null) {
                    if (data.success()) {
                        listener.onResult(true, data.getData());
                    } else {
                        listener.onResult(false, data.getContent());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    // Network and parse failures report success with an empty message, so an
                    // unreachable server does not count as a failed check.
                    listener.onResult(true, "");
                }
            }
        });
    }

    public interface OnResultListener {
        void onResult(boolean success, String msg);
    }


    /**
     * Gson fills the capitalised fields by name, so the JSON keys must be Type, Content and Data.
     */
    public static class MResult {

        private int Type;
        private String Content;
        private String Data;

        public MResult() {
        }

        boolean success() {
            return Type == 200;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getData() {
            return Data;
        }

        public void setData(String data) {
            Data = data;
        }
    }

}
