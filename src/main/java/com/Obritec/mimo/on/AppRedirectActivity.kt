package com.Obritec.mimo.on

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

/**
 * Shown when the dashboard blocks this app: tells the user the app has moved and opens the new
 * package's store page.
 */
class AppRedirectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_redirect)

        findViewById<View>(R.id.open_new_app_button).setOnClickListener {
            openStorePage(AdsControlManager.newPackage)
        }
    }

    private fun openStorePage(packageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: Exception) {
            // If Play Store app is not available, open in browser
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
