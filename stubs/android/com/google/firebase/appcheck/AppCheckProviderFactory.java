// A stand-in for Firebase App Check's AppCheckProviderFactory: no integrity service here.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
