/*
 * Stand-in for the ad service's request, which is not rebuilt here: it carries nothing and
 * only lets MainActivity build the request it hands to AdView.loadAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Carries no settings.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
