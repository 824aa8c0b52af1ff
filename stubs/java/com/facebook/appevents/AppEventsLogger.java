/* Stand-in for the Facebook SDK's app events: a purchase is logged (tag AppEventsLogger) for the app. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    /**
     * Only logged here; the SDK queues and sends the event.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", "app " + applicationId + " purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
