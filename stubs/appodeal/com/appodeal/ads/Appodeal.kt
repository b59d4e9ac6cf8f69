/*
 * Stand-in for the Appodeal ads SDK (com.appodeal.ads), which no registry here serves and which is
 * not rebuilt: only the members this app calls, no network and no real ads. After initialize the
 * requested ad types count as loaded, show closes an interstitial at once through its callbacks,
 * and native ads carry plain placeholder text.
 */
package com.appodeal.ads

import android.app.Activity

object Appodeal {
    const val INTERSTITIAL = 1
    const val NATIVE = 2

    private var loadedTypes = 0
    private var interstitialCallbacks: InterstitialCallbacks? = null

    fun initialize(activity: Activity, appKey: String, adTypes: Int) {
        loadedTypes = loadedTypes or adTypes
    }

    fun isLoaded(adType: Int): Boolean = adType != 0 && loadedTypes and adType == adType

    fun setInterstitialCallbacks(callbacks: InterstitialCallbacks) {
        interstitialCallbacks = callbacks
    }

    fun show(activity: Activity, adType: Int): Boolean {
        if (adType != INTERSTITIAL || !isLoaded(adType)) return false
        interstitialCallbacks?.onInterstitialClosed()
        return true
    }

    fun getNativeAds(count: Int): List<NativeAd> = if (isLoaded(NATIVE)) List(count) { NativeAd() } else emptyList()
}
