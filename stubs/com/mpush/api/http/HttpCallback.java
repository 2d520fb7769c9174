// Stand-in for the mpush client library (com.mpush.api.http.HttpCallback), which no registry serves.
package com.mpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
