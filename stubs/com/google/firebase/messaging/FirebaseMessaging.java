// Stand-in for Firebase Cloud Messaging, whose server can't be had here: subscribeToTopic checks
// the topic name and records the subscription in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** One instance per application (a new process, or a new Robolectric test, gets a new one). */
    public static synchronized FirebaseMessaging getInstance() {
        try {
            // Finds the app through ActivityThread by reflection, where the library takes it from
            // the default FirebaseApp.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (instance == null || instance.context != context) {
                instance = new FirebaseMessaging(context);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
            Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet("topics", topics).apply();
        }
        // Already complete here, whereas the library's task completes only after its server
        // confirms the subscription.
        return Tasks.forResult(null);
    }
}
