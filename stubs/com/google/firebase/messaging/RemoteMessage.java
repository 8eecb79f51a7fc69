// Stand-in for Firebase Cloud Messaging's RemoteMessage, which can't be had here: the message's
// data as a map of strings.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Carries only data, while Firebase's RemoteMessage also gives sender, message id and
 * notification.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
