// Stand-in for Audience Network's InterstitialAdListener, an ad service that can't be had here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
