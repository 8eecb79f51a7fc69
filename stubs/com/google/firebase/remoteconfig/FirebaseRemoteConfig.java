// Stand-in for Firebase Remote Config, which can't be had here: defaults come from the app's XML
// resource, fetch() reads a JSON object of parameters from the URL in the system property
// "remote_config_url", and activated values are kept in the app's SharedPreferences.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseRemoteConfig {

    private static final String PREFS_NAME = "firebase_remote_config";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FirebaseRemoteConfig");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            active.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** One instance per application (a new process, or a new Robolectric test, gets a new one). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        try {
            // The application context is reached by reflection, so no FirebaseApp must be set up
            // first, unlike Firebase, whose getInstance() throws while the default FirebaseApp is
            // uninitialized.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (instance == null || instance.context != context) {
                instance = new FirebaseRemoteConfig(context);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return instance;
    }

    /** Developer mode changes nothing here: every fetch() reads the URL anew. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    defaults.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch() {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Firebase fetches from its own backend and may serve cached values instead, but
                // here the parameters come only from this URL, and without the property the
                // returned task fails.
                String url = System.getProperty("remote_config_url");
                if (url == null) {
                    throw new IllegalStateException("No remote_config_url set");
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = new URL(url).openStream();
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                Map<String, String> values = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.get(key).toString());
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        });
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    /** The activated value, else the default, as a long; 0 when neither reads as one. */
    public synchronized long getLong(String key) {
        for (String value : new String[]{active.get(key), defaults.get(key)}) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                // not set here, or not a number: try the next source
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // True is taken from true, 1, yes or on in any case, and anything else reads false,
        // whereas Firebase also takes t and y.
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("on");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
