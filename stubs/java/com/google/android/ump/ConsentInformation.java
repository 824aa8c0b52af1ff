/*
 * Stand-in for the User Messaging Platform (UMP) consent SDK: the app's consent state. An update
 * decides from the device's country (its locale's region) whether consent is asked there (the EEA,
 * the UK and Switzerland); the status is kept in the app's "ump_consent" preferences, so a choice
 * lasts from run to run. Without a network the update fails with FormError 2 (internet error).
 * Answers come on the main thread after the call returns, as the service's do.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** Where consent is asked: the EEA, the UK and Switzerland. */
    private static final Set<String> CONSENT_REGIONS = Set.of("AT", "BE", "BG", "CY", "CZ", "DE", "DK",
            "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT",
            "RO", "SE", "SI", "SK", "IS", "LI", "NO", "GB", "CH");

    private final SharedPreferences saved;

    ConsentInformation(Context context) {
        saved = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        int status = !CONSENT_REGIONS.contains(country) ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (network == null || !network.isConnected()) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No internet connection."));
                return;
            }
            setConsentStatus(status);
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return saved.getInt("status", ConsentStatus.UNKNOWN);
    }

    /** A form exists where consent is asked. */
    public boolean isConsentFormAvailable() {
        return getConsentStatus() == ConsentStatus.REQUIRED || getConsentStatus() == ConsentStatus.OBTAINED;
    }

    public boolean canRequestAds() {
        return getConsentStatus() == ConsentStatus.NOT_REQUIRED || getConsentStatus() == ConsentStatus.OBTAINED;
    }

    /** Where consent is asked, the person must be able to change the choice later. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Before any update this gives NOT_REQUIRED; the real SDK answers UNKNOWN there, a value
        // this enum lacks.
        return isConsentFormAvailable() ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    void setConsentStatus(int status) {
        saved.edit().putInt("status", status).apply();
    }
}
