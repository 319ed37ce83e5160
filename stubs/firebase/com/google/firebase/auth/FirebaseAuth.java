// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: it only holds the user that the
// start or a test signs in, so that the screens can greet them.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Real FirebaseAuth has no signIn(FirebaseUser); it signs in through its signInWith calls.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
