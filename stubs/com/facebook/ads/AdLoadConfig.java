// Stand-in for the Audience Network ads SDK (com.facebook.ads), which is not served here: only the
// members this app calls. It shows no ads: every load reports that the ad loaded, unless a test
// sets AudienceNetworkAds.loadError, and an interstitial that is shown reports displayed, then
// dismissed.
package com.facebook.ads;

/** What a load is told: the listener that hears its outcome. */
public final class AdLoadConfig<L extends AdListener> {
    final L listener;

    AdLoadConfig(L listener) {
        this.listener = listener;
    }

    /** Reports the stand-in network's answer to a load: the test's error, else loaded. */
    boolean deliver(Ad ad) {
        AdError error = AudienceNetworkAds.loadError;
        // The answer comes at once, on the calling thread; the real SDK loads over the network and
        // calls the listener later.
        if (listener != null && error != null) {
            listener.onError(ad, error);
        } else if (listener != null) {
            listener.onAdLoaded(ad);
        }
        return error == null;
    }

    public static final class Builder<L extends AdListener> {
        private L listener;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig<L> build() {
            return new AdLoadConfig<>(listener);
        }
    }
}
