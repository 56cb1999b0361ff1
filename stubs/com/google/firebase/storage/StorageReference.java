// Replacement for a Firebase Storage location (see FirebaseStorage): an upload copies the file there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File path;

    StorageReference(File path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(new File(path, name));
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        return Tasks.call(() -> {
            path.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), path.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask.TaskSnapshot();
        });
    }

    /**
     * Gives a file URI even with nothing uploaded; Firebase fails for a missing object.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.fromFile(path));
    }
}
