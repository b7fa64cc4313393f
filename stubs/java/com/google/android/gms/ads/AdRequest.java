/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads), an ad service that is not rebuilt
 * here: a request carries nothing; the stand-in ad views and interstitials accept it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
