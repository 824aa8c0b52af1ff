/* Stand-in for the Vungle ads SDK's init callback (com.vungle.warren.InitCallback). */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();
    void onError(Throwable throwable);
    void onAutoCacheAdAvailable(String placementId);
}
