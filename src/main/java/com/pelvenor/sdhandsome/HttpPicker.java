/*
 * Fetches a short text body over Cronet and stores its first line in one of two shared Utils
 * fields. Cronet drives the calls: redirects are followed, the first read starts once headers
 * arrive, and each completed read writes its chunk to the field chosen by the URL chain, trims it
 * at the first newline and requests the next chunk.
 */
package com.pelvenor.sdhandsome;

import android.util.Log;

import java.nio.ByteBuffer;

import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class HttpPicker extends UrlRequest.Callback {
    @Override
    public void onRedirectReceived(
            UrlRequest request,
            UrlResponseInfo info,
            String newLocationUrl) {
        if (Utils.DBG)Log.i("sdhandsome", "onRedirectReceived method called.");
        // Every redirect is followed, so the URL chain read later can hold several URLs.
        request.followRedirect();
    }

    @Override
    public void onResponseStarted(UrlRequest request, UrlResponseInfo info) {
        if (Utils.DBG)Log.i("sdhandsome", "onResponseStarted method called.");
        // This single 100 KiB direct buffer serves every read of the request, since each completed
        // read clears it and passes it back.
        request.read(ByteBuffer.allocateDirect(100 * 1024));
    }

    @Override
    public void onReadCompleted(UrlRequest request, UrlResponseInfo info,
                                ByteBuffer byteBuffer) {
        if (Utils.DBG)Log.i("sdhandsome", "onReadCompleted method called.");
        byteBuffer.flip();
        // The chain lists every URL including redirects, so "txt" anywhere in it, not only in the
        // final URL, selects the backup field.
        String urlChain = info.getUrlChain().toString();
        int httpstatus = info.getHttpStatusCode();
        // Non-200 responses store nothing; the next read is still requested.
        if(httpstatus!=200) {
            byteBuffer.clear();
            request.read(byteBuffer);
            return;
        }
        boolean backup = urlChain.contains("txt");
        if (byteBuffer.hasArray()) {
            if(backup) {
                // Each chunk replaces the field rather than appending to it.
                Utils.backupLink = new String(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.remaining());
                if (Utils.DBG)Log.d("sdhandsome", "onReadCompleted2:link " + Utils.backupLink);
            }else
            {
                Utils.webLink = new String(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.remaining());
                if (Utils.DBG)Log.d("sdhandsome", "onReadCompleted2:link " + Utils.webLink);
            }

        } else {
            // The byte buffer has no backing array - copy the bytes out to read them.
            byte[] bytes = new byte[byteBuffer.remaining()];
            // Reading through duplicate() leaves the buffer's own position where flip() put it.
            byteBuffer.duplicate().get(bytes);
            if(backup) {
                Utils.backupLink = new String(bytes);
                if (Utils.DBG)Log.d("sdhandsome", "onReadCompleted3:link " + Utils.backupLink);
            }
            else
            {
                Utils.webLink = new String(bytes);
                if (Utils.DBG)Log.d("sdhandsome", "onReadCompleted3:link " + Utils.webLink);
            }
        }

        // Both fields must be non-null here; for example "abc\ndef" becomes "abc".
        if(!Utils.backupLink.isEmpty()){
            int backupEnd = Utils.backupLink.indexOf("\n");
            if (backupEnd >= 0) {
                Utils.backupLink = Utils.backupLink.substring(0, backupEnd);
            }
        }

        if(!Utils.webLink.isEmpty()){
            int webEnd = Utils.webLink.indexOf("\n");
            if (webEnd >= 0) {
                Utils.webLink = Utils.webLink.substring(0, webEnd);
            }
        }

        // Without another read() the request stalls and onSucceeded never runs.
        byteBuffer.clear();
        request.read(byteBuffer);
    }

    @Override
    public void onSucceeded(UrlRequest request, UrlResponseInfo info) {
        if (Utils.DBG)Log.i("sdhandsome", "onSucceeded method called.");
    }

    @Override
    public void onFailed(UrlRequest request, UrlResponseInfo info,
                         CronetException error) {
        // Neither link field is reset, so both keep their last values.
        if (Utils.DBG)Log.i("sdhandsome", "onFailed method called.");
    }
}
