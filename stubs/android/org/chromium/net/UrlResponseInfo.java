// A stand-in for Cronet's UrlResponseInfo (org.chromium.net): the URL chain and status of a stand-in UrlRequest.
package org.chromium.net;

import java.util.List;

public class UrlResponseInfo {
    private final List<String> urlChain;
    private final int httpStatusCode;

    UrlResponseInfo(List<String> urlChain, int httpStatusCode) {
        this.urlChain = urlChain;
        this.httpStatusCode = httpStatusCode;
    }

    public List<String> getUrlChain() {
        return urlChain;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
