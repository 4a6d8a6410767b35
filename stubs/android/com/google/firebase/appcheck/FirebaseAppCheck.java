// A stand-in for Firebase App Check's FirebaseAppCheck: no integrity service here, so an installed provider
// factory has nothing to attest to and is not used.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck instance = new FirebaseAppCheck();

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
    }
}
