// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

public final class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
