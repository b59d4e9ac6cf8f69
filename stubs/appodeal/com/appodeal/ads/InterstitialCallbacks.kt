/* Stand-in for the Appodeal SDK's interstitial callbacks (see Appodeal.kt): the one this app uses. */
package com.appodeal.ads

interface InterstitialCallbacks {
    fun onInterstitialClosed()
}
