// A stand-in for Cronet's UrlRequest (org.chromium.net): real HTTP through HttpURLConnection, every step run on
// the caller's executor. A redirect goes to onRedirectReceived and goes on only after followRedirect(); read(buffer)
// fills the buffer from its position with the next bytes of the body, then calls onReadCompleted; a read at the end
// of the body calls onSucceeded; an I/O error calls onFailed.
package org.chromium.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UrlRequest {
    public static class Builder {
        private final String url;
        private final Callback callback;
        private final Executor executor;

        Builder(String url, Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        public UrlRequest build() {
            return new UrlRequest(url, callback, executor);
        }
    }

    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl);

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info);

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer);

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);
    }

    private final Callback callback;
    private final Executor executor;
    private final List<String> urlChain = new ArrayList<>();
    private String nextUrl;
    private UrlResponseInfo info;
    private InputStream body;

    UrlRequest(String url, Callback callback, Executor executor) {
        this.nextUrl = url;
        this.callback = callback;
        this.executor = executor;
    }

    public void start() {
        executor.execute(this::connect);
    }

    public void followRedirect() {
        executor.execute(this::connect);
    }

    public void read(ByteBuffer buffer) {
        executor.execute(() -> {
            try {
                byte[] chunk = new byte[Math.min(buffer.remaining(), 8192)];
                int total = 0;
                int n;
                while (buffer.hasRemaining()
                        && (n = body.read(chunk, 0, Math.min(chunk.length, buffer.remaining()))) > 0) {
                    buffer.put(chunk, 0, n);
                    total += n;
                }
                // A buffer with nothing remaining reads no bytes here, so it is taken as the end
                // of the body and onSucceeded is called. Cronet instead throws
                // IllegalArgumentException for a full buffer, and for one that is not direct,
                // which this stub accepts.
                if (total > 0) {
                    callback.onReadCompleted(this, info, buffer);
                } else {
                    body.close();
                    callback.onSucceeded(this, info);
                }
            } catch (IOException e) {
                callback.onFailed(this, info, new CronetException(e.toString(), e));
            }
        });
    }

    private void connect() {
        try {
            String url = nextUrl;
            urlChain.add(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            info = new UrlResponseInfo(new ArrayList<>(urlChain), status);
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                connection.disconnect();
                nextUrl = new URL(new URL(url), location).toString();
                callback.onRedirectReceived(this, info, nextUrl);
                return;
            }
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = stream != null ? stream : InputStream.nullInputStream();
            callback.onResponseStarted(this, info);
        } catch (IOException e) {
            callback.onFailed(this, info, new CronetException(e.toString(), e));
        }
    }
}
