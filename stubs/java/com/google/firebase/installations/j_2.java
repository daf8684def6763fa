/* Stand-in for Firebase Installations (obfuscated name as called): an id generated locally, once a process. */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class j_2 {
    private static final j_2 instance = new j_2();

    private final String id = UUID.randomUUID().toString().replace("-", "");

    public static j_2 t() {
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
