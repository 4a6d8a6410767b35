// A stand-in for Cronet's CronetException (org.chromium.net): the I/O error a stand-in UrlRequest reports.
package org.chromium.net;

import java.io.IOException;

public class CronetException extends IOException {
    public CronetException(String message, Throwable cause) {
        super(message, cause);
    }
}
