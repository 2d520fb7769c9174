// Stand-in for com.zhy:okhttputils (not served by Maven Central): builds and runs a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetBuilder {

    private final OkHttpClient client;
    private String url;

    public GetBuilder(OkHttpClient client) {
        this.client = client;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder build() {
        return this;
    }

    /** Runs the request in OkHttp's own threads and hands the result to the callback. */
    public <T> void execute(final Callback<T> callback) {
        Call call;
        try {
            call = client.newCall(new Request.Builder().url(url).get().build());
        } catch (IllegalArgumentException e) {
            callback.onError(null, e, 0);
            return;
        }
        // Both callbacks run on OkHttp's worker thread here. okhttputils posts onResponse and
        // onError to the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    callback.onResponse(callback.parseNetworkResponse(response, 0), 0);
                } catch (Exception e) {
                    callback.onError(call, e, 0);
                } finally {
                    response.close();
                }
            }
        });
    }
}
