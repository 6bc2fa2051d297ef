// Stand-in for Firebase Analytics, whose real library hands its work to Google Play services, a
// host program this machine lacks. Each event is written to the log with its parameters and
// kept in memory, in order, so a test can read the events back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        StringBuilder text = new StringBuilder("Logging event: ").append(name);
        for (String key : copy.keySet()) {
            text.append(", ").append(key).append('=').append(copy.get(key));
        }
        Log.i(TAG, text.toString());
        synchronized (events) {
            events.add(Pair.create(name, copy));
        }
    }

    /**
     * Every event logged so far, oldest first: its name and a copy of its parameters.
     */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
