/*
 * Stand-in for the Parse SDK: this device's installation. Saving it gives it an id, logged (tag
 * ParseInstallation).
 */
package com.parse;

import android.util.Log;

import java.util.UUID;

public class ParseInstallation {
    private static final ParseInstallation CURRENT = new ParseInstallation();

    private final String installationId = UUID.randomUUID().toString();

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public void saveInBackground() {
        // Sends nothing to a server and returns no task, unlike the Parse SDK; it only logs the
        // id.
        Log.i("ParseInstallation", "saved installation " + installationId);
    }
}
