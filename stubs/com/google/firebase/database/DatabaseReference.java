// Replacement for a Firebase Realtime Database location (see FirebaseDatabase): a value set at
// a/b is stored in a/b.json, a bean through its public getters.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.UUID;

public class DatabaseReference {
    private final File path;

    DatabaseReference(File path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(new File(path, name));
    }

    /**
     * Keys here are random UUIDs, unlike Firebase push keys, which sort by creation time.
     */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    public String getKey() {
        return path.getName();
    }

    public Task<Void> setValue(Object value) {
        return Tasks.call(() -> {
            JSONObject json = new JSONObject();
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && getter.getParameterTypes().length == 0 && getter.getDeclaringClass() != Object.class) {
                    json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                }
            }
            path.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(path + ".json")) {
                writer.write(json.toString());
            }
            return null;
        });
    }
}
