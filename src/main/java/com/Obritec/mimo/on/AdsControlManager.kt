package com.Obritec.mimo.on

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.Executors

/**
 * The remote ads dashboard: whether native ads are on, and whether this app is blocked in favour of
 * a new package. Its address is a setting (system property ads.dashboard_url); until an answer
 * comes, or with no address set, ads are on and the app is not blocked.
 */
object AdsControlManager {
    private const val TAG = "AdsControlManager"

    // One thread, so answers arrive in the order the reads were started.
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    var isAppBlocked = false
        private set

    @Volatile
    var newPackage = ""
        private set

    @Volatile
    private var nativeEnabled = true

    fun isNativeEnabled(): Boolean = nativeEnabled

    // Reads the dashboard in the background: MyApplication checks now and again 3 s later.
    fun initialize(context: Context) {
        isAppBlocked = false
        newPackage = ""
        nativeEnabled = true
        val address = System.getProperty("ads.dashboard_url") ?: return
        executor.execute {
            try {
                val settings = JSONObject(URL(address).readText())
                nativeEnabled = settings.optBoolean("native_enabled", true)
                newPackage = settings.optString("new_package")
                isAppBlocked = settings.optBoolean("app_blocked", false)
            } catch (e: Exception) {
                Log.e(TAG, "Dashboard not read: ${e.message}")
            }
        }
    }
}
