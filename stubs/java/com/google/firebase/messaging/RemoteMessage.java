// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging). The real messages
// come only from Google's push servers, which cannot be reached here (see README.md); a test
// builds one with the public constructors below.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A push: who sent it, its data pairs and, when it has one, the notification to show.
 */
public final class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * @param from         the sender, as getFrom reports it (may be null)
     * @param data         the data pairs
     * @param notification the notification payload, or null for a data-only message
     */
    public RemoteMessage(@Nullable String from, @NonNull Map<String, String> data,
                         @Nullable Notification notification) {
        mFrom = from;
        mData = data;
        mNotification = notification;
    }

    @Nullable
    public String getFrom() {
        return mFrom;
    }

    @NonNull
    public Map<String, String> getData() {
        return mData;
    }

    @Nullable
    public Notification getNotification() {
        return mNotification;
    }

    /** The visible part of a push. */
    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(@Nullable String title, @Nullable String body) {
            mTitle = title;
            mBody = body;
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getBody() {
            return mBody;
        }
    }
}
