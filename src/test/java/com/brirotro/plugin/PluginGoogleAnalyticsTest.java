/*
 * Tests PluginGoogleAnalytics by the hits it sends. Each hit is recorded in GoogleAnalytics.hits
 * as "analytics hit {…}", with its fields in key order, as the expected strings show. ready
 * initialises the tracker with id UA-1-1, which every hit carries as &tid, and check clears the
 * list and expects exactly one hit per command.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.GoogleAnalytics;

import host.AppTest;
import host.Start;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;

public class PluginGoogleAnalyticsTest extends AppTest {
    @Before
    public void ready() throws Exception {
        GoogleAnalytics.hits.clear();
        s.step("plugin PluginGoogleAnalytics UA-1-1");
    }

    /** Sends one command as the native side does (quotes written ' here) and checks the one hit sent. */
    private void check(String message, String hit) throws Exception {
        GoogleAnalytics.hits.clear();
        s.step(("call PluginManager ReceiveMessageProcess {'PluginName':'PluginGoogleAnalytics'," + message + "}").replace('\'', '"'));
        assertEquals(Collections.singletonList("analytics hit {" + hit + "}"), GoogleAnalytics.hits);
    }

    @Test
    public void initSendsStartEventAndScreenView() {
        // Init sends two hits: the start event, then a screen view named Game Start.
        assertEquals(Arrays.asList("analytics hit {&ea=Analytics Start, &ec=App Event, &t=event, &tid=UA-1-1}",
                "analytics hit {&cd=Game Start, &t=screenview, &tid=UA-1-1}"), GoogleAnalytics.hits);
    }

    @Test
    public void trackingEvent() throws Exception {
        // The event still carries &cd=Game Start: the screen name set at init stays on later hits.
        check("'CallFunction':'TrackingEvent','View':'Stage1'", "&cd=Game Start, &ea=Stage1, &ec=Action, &t=event, &tid=UA-1-1");
    }

    @Test
    public void trackingView() throws Exception {
        check("'CallFunction':'TrackingView','View':'Shop'", "&cd=Shop, &t=screenview, &tid=UA-1-1");
    }

    @Test
    public void newTrackingSendsPurchase() throws Exception {
        // Amounts come back as decimals, so Price 1200 is &pr1pr=1200.0 and OrderRevenue is
        // &tr=1200.0, while the quantity stays whole; TransactionID appears both as &ti and as the
        // product id &pr1id.
        check("'CallFunction':'NewTracking','Param':{'TransactionID':'T1','ProductName':'Gold','ProductCode':'gold_100',"
                + "'Price':1200,'Quantity':1,'OrderRevenue':1200,'Tex':0,'Shipping':0}",
                "&cd=transaction, &cu=KRW, &pa=purchase, &pr1br=Google, &pr1ca=Shop, &pr1id=T1, &pr1nm=Gold, &pr1pr=1200.0, "
                + "&pr1qt=1, &pr1va=gold_100, &t=screenview, &ta=In-app Store, &ti=T1, &tid=UA-1-1, &tr=1200.0, &ts=0.0, &tt=0.0");
    }
}
