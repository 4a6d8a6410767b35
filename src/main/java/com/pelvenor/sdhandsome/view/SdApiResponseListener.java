package com.pelvenor.sdhandsome.view;

/** Answers of SdApiHelper, on the main thread; type is the one the request was sent with. */
public interface SdApiResponseListener {
    void onSdApiResponse(String type, String body);

    void onSdApiFailure(String type, String message);
}
