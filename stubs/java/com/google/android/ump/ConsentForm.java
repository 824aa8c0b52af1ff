/* Stand-in for the User Messaging Platform (UMP) consent SDK: the consent form's dismissal listener (the form itself: UserMessagingPlatform). */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
