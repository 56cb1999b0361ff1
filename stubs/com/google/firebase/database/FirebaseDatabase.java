// Replacement for the Firebase Realtime Database: the data lives as JSON files under <firebase.dir>/database.
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new File(System.getProperty("firebase.dir"), "database"));
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
