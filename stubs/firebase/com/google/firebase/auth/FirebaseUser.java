// Stand-in for Firebase Auth's signed-in user (see FirebaseAuth.java): only its display name.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String displayName;

    /**
     * Real FirebaseUser is abstract and built by the SDK, not by a public constructor.
     */
    public FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
