// Replacement for Firebase Storage: files are kept under <firebase.dir>/storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.dir"), "storage"));
    }
}
