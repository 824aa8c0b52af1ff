/*
 * Checks billing through the host. JniPurchaseInit reports every product's id and price in one
 * native call and consumes purchases already owned. A launched JniPurchase ends as nativePurchase
 * or nativePurchaseError, depending on whether the stub BillingClient's paid set holds the product
 * when the purchase screen is answered.
 */
package com.evrilio.gunbird_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import host.AppTest;
import nativelib.NativeLib;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class BillingJobsTest extends AppTest {
    @After
    public void after() {
        // paid is static, so clearing it after each test keeps one test's purchases out of the
        // next.
        BillingClient.paid.clear();
    }

    @Test
    public void purchaseInitSendsPricesAndConsumesOwned() throws Exception {
        BillingClient.paid.add("gunbird53");
        s.step("call UtilActivity JniPurchaseInit");
        // Ids and prices come as two space-separated groups joined by '|', in matching order: the
        // fourth id, gunbird300, goes with the fourth price.
        assertEquals(List.of("nativePurchasePrice gunbird110|gunbird1200|gunbird30|gunbird300|gunbird53|gunbird550 "
                + "₩11,000|₩99,000|₩3,300|₩29,700|₩5,500|₩49,500"), NativeLib.of("nativePurchasePrice"));
        assertEquals(List.of("nativePurchase gunbird53"), NativeLib.of("nativePurchase"));
        assertTrue(BillingClient.paid.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumed() throws Exception {
        s.step("call UtilActivity JniPurchaseInit");
        s.step("call UtilActivity JniPurchase gunbird30");
        // The product is marked paid after the purchase screen opens and before it is answered, as
        // the person paying would do.
        BillingClient.paid.add("gunbird30");
        s.step("answer OK");
        assertEquals(List.of("nativePurchase gunbird30"), NativeLib.of("nativePurchase"));
        assertTrue(BillingClient.paid.isEmpty());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        s.step("call UtilActivity JniPurchaseInit");
        s.step("call UtilActivity JniPurchase gunbird30");
        s.step("answer OK");
        assertEquals(List.of("nativePurchaseError 1"), NativeLib.of("nativePurchaseError"));
        assertTrue(NativeLib.of("nativePurchase").isEmpty());
    }

    @Test
    public void unknownProductLaunchesNothing() throws Exception {
        s.step("call UtilActivity JniPurchaseInit");
        s.step("call UtilActivity JniPurchase gunbird9999");
        // The last printed line is the step's own echo, so no screen, dialog or returned value
        // followed it.
        assertEquals("> call UtilActivity JniPurchase gunbird9999", s.seen.get(s.seen.size() - 1));
    }
}
