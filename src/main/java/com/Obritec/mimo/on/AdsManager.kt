package com.Obritec.mimo.on

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks

/**
 * Interstitial and native ads through the Appodeal SDK. Every guarded action goes through
 * showInterstitial, whose callback runs once, whether or not an ad could show.
 */
object AdsManager {
    private const val APP_KEY = "YOUR_APPODEAL_APP_KEY"

    fun initialize(activity: Activity) {
        Appodeal.initialize(activity, APP_KEY, Appodeal.INTERSTITIAL or Appodeal.NATIVE)
    }

    // onClosed runs after the interstitial closes, or at once when none is loaded or it cannot show.
    fun showInterstitial(activity: Activity, onClosed: () -> Unit) {
        if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            onClosed()
            return
        }
        Appodeal.setInterstitialCallbacks(object : InterstitialCallbacks {
            override fun onInterstitialClosed() = onClosed()
        })
        if (!Appodeal.show(activity, Appodeal.INTERSTITIAL)) {
            onClosed()
        }
    }
}
