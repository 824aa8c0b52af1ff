/* Stand-in for Google Mobile Ads: the AdMob network adapter, which names the network whose extras a request carries. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
