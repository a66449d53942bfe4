// Stand-in for Firebase Cloud Messaging's message (the push server is not rebuilt): the data
// payload and the time the message was sent, as the delivering side gives them.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;
    private final long mSentTime;

    public RemoteMessage(Map<String, String> data, long sentTime) {
        mData = data;
        mSentTime = sentTime;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public long getSentTime() {
        return mSentTime;
    }
}
