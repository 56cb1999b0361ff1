// Replacement for Firebase Storage's upload: only the snapshot type that a finished upload hands on.
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
    }
}
