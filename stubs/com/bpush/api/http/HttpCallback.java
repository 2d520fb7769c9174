// Stand-in for the bpush client library (com.bpush.api.http.HttpCallback), which no registry serves.
package com.bpush.api.http;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onCancelled();
}
