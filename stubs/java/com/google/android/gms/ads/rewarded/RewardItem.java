/* Stand-in for Google Mobile Ads: the reward a rewarded ad gives (the project reads nothing from it). */
package com.google.android.gms.ads.rewarded;

/**
 * Carries no type or amount, unlike the SDK's getType and getAmount.
 */
public final class RewardItem {
    RewardItem() {}
}
