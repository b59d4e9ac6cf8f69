/* Stand-in for the Appodeal SDK's native ad (see Appodeal.kt): placeholder text, nothing to load. */
package com.appodeal.ads

class NativeAd {
    val title: String = "Sponsored"
    val description: String = "A placeholder ad from the stand-in SDK"
    val adProvider: String = "Stand-in ads"
    val callToAction: String = "Learn more"

    // A real ad frees its resources here; the placeholder holds none.
    fun destroy() {
    }
}
