/*
 * Wraps Google's User Messaging Platform consent flow in a lazily created singleton and mirrors
 * the outcome into a boolean kept in SharedPreferences. requestConsentInfoUpdate must run first,
 * since it obtains the ConsentInformation that requestGDPRConsent and ConsentInfoUpdateSuccess
 * read. On a successful update the consent status is mapped to the stored flag; on failure the
 * stored flag is copied into GDPR_USER_CONSENT_STATUS. requestGDPRConsent refreshes the status,
 * shows the consent form when the platform requires one, then applies the same mapping.
 */
package com.evrilio.gunbird_gg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class UtilUserConsent {
    /**
     * In this class it is assigned only by loadConsentInformation; until then it stays true.
     */
    public static boolean GDPR_USER_CONSENT_STATUS = true;
    final String TAG = UtilUserConsent.class.getSimpleName();
    private static UtilUserConsent mInstance;
    private ConsentInformation mConsentInformation;
    /**
     * Set when a successful update is about to load the form and cleared on any form or request
     * error.
     */
    private boolean isConsentScreenActive;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UtilUserConsent getInstance() {
        if (mInstance == null) {
            mInstance = new UtilUserConsent();
        }
        return mInstance;
    }

    public void requestConsentInfoUpdate(final Activity activity) {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        mConsentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    UtilUserConsent.getInstance().ConsentInfoUpdateSuccess(activity);
                },
                requestConsentError -> {
                    Log.e(TAG, "Failed to get GDPR consent information: " + requestConsentError.getMessage());
                    // On failure the last saved answer is loaded instead, or true if nothing was
                    // ever saved.
                    loadConsentInformation(activity);
                }

        );
    }

    public void requestGDPRConsent(final Activity activity) {
        Log.d(TAG, "------------------------request    GdprConsent ");
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();


        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        // Consent is requested again only when a form exists or ads cannot yet be requested;
        // otherwise control goes straight to the privacy options check.
        if (mConsentInformation.isConsentFormAvailable() || !mConsentInformation.canRequestAds()) {
            //  의사결정창 아직 설정안함.
            mConsentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        isConsentScreenActive = true;
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                formError -> {
                                    if (null != formError) {
                                        handleGdprError(formError);
                                        isConsentScreenActive = false;
                                        Log.d("UMP Message", "failed to show consent form." + formError.getMessage());
                                        return;
                                    }
                                    // Reached once the form is closed or was not needed; the
                                    // refreshed status is then mapped to the stored flag.
                                    ConsentInfoUpdateSuccess(activity);
                                }
                        );

                    },
                    requestConsentError -> {
                        handleGdprError(requestConsentError);
                        Log.d("UMP Message", "failed to show consent form." + requestConsentError.getMessage());
                    }
            );

            // This runs right after the asynchronous update is started, so it sees the status
            // known before the callbacks above fire, and may store true early.
            if (mConsentInformation.canRequestAds()) {
                saveConsentInformation(activity, true);
            }
        }


        // invalidateOptionsMenu makes the activity rebuild its options menu when the platform
        // reports privacy options as required.
        if (mConsentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            activity.invalidateOptionsMenu();
        }
    }

    private void handleGdprError(FormError formError) {
        Log.w(
                TAG, String.format(
                        "%s - %s: %s",
                        formError.getClass().getSimpleName(),
                        formError.getErrorCode(),
                        formError.getMessage()
                )
        );

        isConsentScreenActive = false;
    }

    void saveConsentInformation(Context context, boolean isConsent) {
        SharedPreferences preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("user_consent", isConsent).apply();
    }

    void loadConsentInformation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        // A missing key yields true, matching the field's initial value.
        GDPR_USER_CONSENT_STATUS = preferences.getBoolean("user_consent", true); // 기본값을 true로 설정
    }

    public void ConsentInfoUpdateSuccess(final Activity activity) {
        // Example: REQUIRED stores false, NOT_REQUIRED and OBTAINED store true, and UNKNOWN leaves
        // the saved value untouched.
        int consentStatus = mConsentInformation.getConsentStatus();
        switch (consentStatus) {
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                // GDPR 소비자가 아닌 경우 맞춤형 광고를 사용하도록 유지
                saveConsentInformation(activity, true);
                break;
            case ConsentInformation.ConsentStatus.UNKNOWN:

                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                // GDPR 규제 소비자인 경우 맞춤형 광고 설정을 false 로 바꾼다.
                saveConsentInformation(activity, false);
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                saveConsentInformation(activity, true);
                break;

        }

        Log.d(TAG, "GDPR Consent Status: " + consentStatus);
    }


}
