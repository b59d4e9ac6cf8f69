/*
 * Turns Appodeal native ads that the SDK has already cached into ready-made views, and tracks the
 * ads per activity so they can be released. loadNativeAd checks the dashboard switch, then the
 * cache, and either builds a view for onAdLoaded or calls onAdFailed; it never waits for a network
 * load. Callers should call destroy(activity) to release the ads handed to that activity.
 */
package com.Obritec.mimo.on

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.ads.nativead.NativeAdView

object NativeAdsManager {
    private const val TAG = "NativeAdsManager"

    // Ads handed out to each activity, released by destroy
    private val handedOut = mutableMapOf<Activity, MutableList<NativeAd>>()
    
    // Check if native ads are enabled from dashboard
    fun isNativeEnabled(): Boolean {
        return AdsControlManager.isNativeEnabled()
    }
    
    fun loadNativeAd(
        activity: Activity,
        onAdLoaded: (View) -> Unit,
        onAdFailed: (() -> Unit)? = null
    ) {
        // Check if native ads are enabled from dashboard
        if (!isNativeEnabled()) {
            Log.d(TAG, "Native ads are disabled")
            onAdFailed?.invoke()
            return
        }

        // Only a synchronous cache check is made. If nothing is loaded yet, the caller gets
        // onAdFailed and has to ask again later.
        if (Appodeal.isLoaded(Appodeal.NATIVE)) {
            try {
                // Take the first cached native ad
                val nativeAds = Appodeal.getNativeAds(1)
                if (nativeAds.isNotEmpty()) {
                    createNativeAdView(activity, nativeAds[0], onAdLoaded)
                } else {
                    Log.d(TAG, "No native ads available in cache")
                    onAdFailed?.invoke()
                }
            } catch (e: Exception) {
                // Exceptions raised while fetching from the cache or building the view are
                // reported as a failure instead of being propagated.
                Log.e(TAG, "Error loading native ad: ${e.message}", e)
                onAdFailed?.invoke()
            }
            return
        }

        Log.d(TAG, "Native ads not loaded yet from network")
        onAdFailed?.invoke()
    }

    private fun createNativeAdView(
        activity: Activity,
        nativeAd: NativeAd,
        onAdLoaded: (View) -> Unit
    ) {
        try {
            val nativeAdView = NativeAdView(activity)
            nativeAdView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Inflated with attachToRoot false and then added explicitly, so adContent is the
            // layout root used for the lookups below.
            val adContent = LayoutInflater.from(activity)
                .inflate(R.layout.item_native_ad, nativeAdView, false)
            nativeAdView.addView(adContent)

            val titleView = adContent.findViewById<TextView>(R.id.ad_title_view)
            val advertiserView = adContent.findViewById<TextView>(R.id.ad_advertiser_view)
            val bodyView = adContent.findViewById<TextView>(R.id.ad_body_view)
            val iconView = adContent.findViewById<ImageView>(R.id.ad_icon_view)
            val mediaView = adContent.findViewById<FrameLayout>(R.id.ad_media_view)
            val callToActionButton = adContent.findViewById<Button>(R.id.ad_call_to_action_view)

            // Safe calls let the layout leave out any of these views without throwing.
            titleView?.text = nativeAd.title
            advertiserView?.text = nativeAd.adProvider
            bodyView?.text = nativeAd.description
            callToActionButton?.text = nativeAd.callToAction

            // Binds the ad to its container before the view is handed out. The ad is then recorded
            // under the activity so destroy can release it later.
            nativeAdView.registerView(nativeAd)
            handedOut.getOrPut(activity) { mutableListOf() }.add(nativeAd)
            nativeAdView.visibility = View.VISIBLE
            onAdLoaded(nativeAdView)
        } catch (e: Exception) {
            Log.e(TAG, "Error creating native ad view: ${e.message}", e)
        }
    }

    fun clearCache() {
    }
    
    fun destroy(activity: Activity) {
        // Removes the activity's entry and destroys every ad in it. An activity with no entry is a
        // no-op.
        handedOut.remove(activity)?.forEach { it.destroy() }
    }
}
