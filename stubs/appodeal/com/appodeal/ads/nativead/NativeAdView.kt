/* Stand-in for the Appodeal SDK's native ad view (see Appodeal.kt): a plain frame for the ad's views. */
package com.appodeal.ads.nativead

import android.content.Context
import android.widget.FrameLayout
import com.appodeal.ads.NativeAd

class NativeAdView(context: Context) : FrameLayout(context) {
    // A real view tracks the ad's impressions and clicks; the placeholder has none.
    fun registerView(nativeAd: NativeAd) {
    }
}
