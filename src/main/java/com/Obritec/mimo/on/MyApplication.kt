/*
 * Initializes language and ad-control state at process start, then opens the redirect screen in a
 * new task when the app is marked blocked and a replacement package is named. The check runs once
 * immediately and again three seconds later.
 */
package com.Obritec.mimo.on

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        
        // Initialize Language Manager first
        LanguageManager.initialize(this)
        
        AdsControlManager.initialize(this)
        
        // Check app status
        checkAppStatus()
    }
    
    private fun checkAppStatus() {
        checkAndRedirect()
        
        // Check again after delay
        Handler(Looper.getMainLooper()).postDelayed({
            // This repeat check on the main thread catches a blocked state that was not yet set at
            // startup. If the state was already set, the redirect activity is started a second
            // time.
            checkAndRedirect()
        }, 3000)
    }
    
    private fun checkAndRedirect() {
        if (AdsControlManager.isAppBlocked) {
            val newPackage = AdsControlManager.newPackage
            if (newPackage.isNotEmpty()) {
                Log.d("MyApplication", "App is blocked, redirecting to: $newPackage")
                val intent = Intent(this, AppRedirectActivity::class.java)
                // The new-task flag is required because this starts an activity from the
                // Application context, which has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }
}
