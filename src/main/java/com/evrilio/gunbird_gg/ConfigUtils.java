/*
 * Holds compile-time switches and ad settings shared across the app, such as USE_AD_MOB, which
 * AppActivity passes to the ads SDK setup. Because every field is static final, the values are
 * fixed when the app is built.
 */
package com.evrilio.gunbird_gg;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConfigUtils {
    // General app settings

    static public final boolean DebugMode = false;

    /**
     * Switch to enable/disable Google Play Game Services API usage
     */
    static public final boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;
    static public final boolean GOOGLE_PLAY_IN_CLOUD_SAVE = false;

    /**
     * Switch to enable/disable Ad Mobs API usage
     */
    static public final boolean USE_AD_MOB = true;
    static public final boolean Debug_GDPR = false;
    static public final boolean DEBUG_ADMOB = false;
    static public final boolean AD_MOB_ENABLE_BANNER = true;
    static public final boolean AD_MOB_ENABLE_FULLSCREEN = true;
    static public final boolean AD_MOB_ENABLE_MIDDLE = false;


    /**
     * Wrapped as unmodifiable, so any attempt to add or remove an entry at run time throws
     * UnsupportedOperationException.
     */
    static public final List<String> AD_MOB_TEST_DEVICES = Collections.unmodifiableList(Arrays.asList(
            "B3EEABB8EE11C2BE770B684D95219ECB",//1
            "71A41C3357F966EF9574C95EF365595C",//2
            "2527D1FFEA5D2832A0081CB05C1B5FC4",//3
            "F1BDC9FC3CC2CAC4C4D8341F236191B8",//4
            "82D0392A34B8B2BF3BDB4D80F4A00876",//5
            "A37E9BEF054B5C500367BD70A40DB480",//ASD
            "33D33458DCE1345BA315A6E62AF6D312",//V4
            "BEEBE6447EC635C74E217BBDC6EFCDD3",//V6
            "75F8F4AF59E51B93D0B3CCCEC5490EFB"//MAX

    ));

    /**
     * Names the four ad formats by kind.
     */
    public enum AD_MOB_TYPE {
        BANNER,
        MIDDLE,
        REWARDED,
        INTERSTITIAL
    }
}
