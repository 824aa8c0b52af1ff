/* Stand-in for the Vungle ads SDK's play callback (com.vungle.warren.PlayAdCallback). */
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementReferenceId);
    void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked);
    void onError(String placementReferenceId, Throwable throwable);
}
