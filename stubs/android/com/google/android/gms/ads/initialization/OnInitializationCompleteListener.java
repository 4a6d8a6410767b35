// A stand-in for Google Mobile Ads' OnInitializationCompleteListener: no ad service here, so no status is given.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(Object initializationStatus);
}
