/*
 * Stand-in for the User Messaging Platform (UMP) consent SDK: the entry point, and the consent
 * form, a dialog the person answers. "Consent" (positive) obtains consent; "Do not consent"
 * (negative) leaves it required, so no consent is on record. The form cannot be dismissed without
 * an answer. Where consent is not required, or already obtained, no form is shown.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        // A new object is made on each call, unlike the SDK's single instance; only the saved
        // preferences keep their status in common.
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage(activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                        + " asks for your consent to use your personal data to show you personalised ads.")
                .setPositiveButton("Consent", (d, which) -> info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED))
                .setNegativeButton("Do not consent", null)
                .setCancelable(false)
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }
}
