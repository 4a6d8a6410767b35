// A stand-in for Cronet's CronetEngine (org.chromium.net): the served cronet-api holds no engine that runs on a
// JVM, so this one hands out UrlRequests that do real HTTP through HttpURLConnection.
package org.chromium.net;

import android.content.Context;

import java.util.concurrent.Executor;

public class CronetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(url, callback, executor);
    }
}
