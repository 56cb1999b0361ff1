// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Who is signed in
// comes from the system properties firebase.uid and firebase.email; with no uid nobody is.
package com.google.firebase.auth;

public class FirebaseAuth {

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String uid = getUid();
        return uid == null ? null : new FirebaseUser(uid, System.getProperty("firebase.email"));
    }

    public String getUid() {
        return System.getProperty("firebase.uid");
    }
}
