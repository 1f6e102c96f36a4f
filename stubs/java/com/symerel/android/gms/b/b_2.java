package com.symerel.android.gms.b;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for the push-messaging client of the outside play services, under the name the
 * code uses. There is no push server: registering gives this install an id of its own, and a
 * message's type is read from its "message_type" extra ("gcm" when absent).
 */
public class b_2 {
    private static b_2 instance;
    private String registrationId;

    /** Returns the client of the application. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Registers with the sender id and returns the registration id. */
    public synchronized String a(String senderId) throws IOException {
        if (senderId == null || senderId.length() <= 0) {
            throw new IOException("INVALID_SENDER");
        }
        if (this.registrationId == null) {
            this.registrationId = UUID.randomUUID().toString();
        }
        return this.registrationId;
    }

    /** Returns the type of the received message. */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
