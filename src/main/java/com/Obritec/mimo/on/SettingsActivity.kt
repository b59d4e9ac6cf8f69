/*
 * Drives the settings screen: it lays out content inside the system bars, attaches a click handler
 * to each settings row and to the bottom navigation bar, and shows the current language and
 * whether an interstitial ad is loaded. Most row taps first go through AdsManager.showInterstitial
 * and run their real action in the callback it receives, so those actions depend on AdsManager
 * invoking that callback. Choosing a language saves it through LanguageManager and recreates the
 * activity, which runs onCreate again and rebuilds every label and listener. Navigation taps start
 * another screen and finish this one.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class SettingsActivity : BaseActivity() {
    
    /**
     * The setup calls only attach listeners and fill labels, so their order among themselves does
     * not matter. AdsManager.initialize runs after them, which means the first ad status read in
     * setupTestAd happens before initialization.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_settings)

        // Pads the root view by the system bar sizes so that, with edge-to-edge enabled, nothing
        // is drawn under the status or navigation bar. Returning the insets unchanged leaves them
        // available to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setupBackButton()
        setupSettingsItems()
        setupLanguageSelection()
        setupTestAd()
        setupAppVersion()
        setupNavigation()
        
        // Initialize ads manager
        AdsManager.initialize(this)
    }

    private fun setupBackButton() {
        val backButton = findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener {
            // Leaving the screen waits for the ad flow to finish; finish() is only reached when
            // AdsManager calls the callback.
            AdsManager.showInterstitial(this) {
                finish()
            }
        }
    }

    /**
     * The test ad row is wired separately in setupTestAd.
     */
    private fun setupSettingsItems() {
        // Test Ad Item - Click handled in setupTestAd()
        
        // Rate Us Item
        findViewById<View>(R.id.rate_us_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openPlayStore()
            }
        }

        // Report a Bug Item
        findViewById<View>(R.id.report_bug_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openBugReport()
            }
        }

        // Contact Support Item
        findViewById<View>(R.id.contact_support_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openContactSupport()
            }
        }

        // Privacy Policy Item
        findViewById<View>(R.id.privacy_policy_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openPrivacyPolicy()
            }
        }

        // Terms & Conditions Item
        findViewById<View>(R.id.terms_conditions_item).setOnClickListener {
            AdsManager.showInterstitial(this) {
                openTermsConditions()
            }
        }
    }

    private fun setupLanguageSelection() {
        val languageItem = findViewById<View>(R.id.language_item)
        val currentLanguageText = findViewById<android.widget.TextView>(R.id.current_language_text)
        
        // Update current language display
        updateCurrentLanguageDisplay(currentLanguageText)
        
        languageItem.setOnClickListener {
            AdsManager.showInterstitial(this) {
                showLanguageDialog(currentLanguageText)
            }
        }
    }

    /**
     * Falls back to the literal English label when the saved code has no matching entry in
     * LanguageManager, for example when getLanguageByCode returns null.
     */
    private fun updateCurrentLanguageDisplay(textView: android.widget.TextView) {
        val currentLanguage = LanguageManager.getSavedLanguage(this)
        val language = LanguageManager.getLanguageByCode(currentLanguage)
        textView.text = language?.displayName ?: "English"
    }

    /**
     * indexOfFirst gives -1 when the saved code is not in the list. The builder then preselects
     * index 0, so with no match the first language appears checked.
     */
    private fun showLanguageDialog(currentLanguageText: android.widget.TextView) {
        val languages = LanguageManager.getAllLanguages()
        val currentLang = LanguageManager.getSavedLanguage(this)
        val languageNames = languages.map { it.displayName }.toTypedArray()
        val checkedItem = languages.indexOfFirst { it.code == currentLang }

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_language))
            .setSingleChoiceItems(languageNames, if (checkedItem >= 0) checkedItem else 0) { dialog, which ->
                val selectedLanguage = languages[which]
                // Saves the new locale first, then recreates the activity so onCreate runs again
                // and updateCurrentLanguageDisplay reads the new value. Tapping the already
                // checked entry still saves and recreates.
                LanguageManager.setLocale(this, selectedLanguage.code)
                
                // Recreate activity to apply language change
                recreate()
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
    
    private fun setupTestAd() {
        val testAdItem = findViewById<View>(R.id.test_ad_item)
        val adStatusText = findViewById<android.widget.TextView>(R.id.ad_status_text)
        
        // Update ad status
        updateAdStatus(adStatusText)
        
        // After the ad closes, a toast confirms it and the status label is read again. The ad that
        // just played may leave the label at "Not ready" until another ad loads.
        testAdItem.setOnClickListener {
            AdsManager.showInterstitial(this) {
                Toast.makeText(this, "Interstitial ad closed", Toast.LENGTH_SHORT).show()
                updateAdStatus(adStatusText)
            }
        }
        
        // Update status again after a delay
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            // Runs once on the main thread 2000 ms after setup, giving initialization time to load
            // an ad before the label is refreshed. It is not repeated after that.
            updateAdStatus(adStatusText)
        }, 2000) // Check status after 2 seconds
    }
    
    /**
     * Appodeal.isLoaded reports only whether an interstitial is cached at the moment of the call.
     * The label is a snapshot and does not update by itself.
     */
    private fun updateAdStatus(adStatusText: android.widget.TextView) {
        // Reports whether an interstitial is loaded and ready to show
        val isReady = com.appodeal.ads.Appodeal.isLoaded(com.appodeal.ads.Appodeal.INTERSTITIAL)
        adStatusText.text = if (isReady) "Ready" else "Not ready"
        adStatusText.setTextColor(getColor(if (isReady) R.color.green_accent else R.color.search_text_hint))
    }

    private fun setupAppVersion() {
        val versionText = findViewById<android.widget.TextView>(R.id.app_version_text)
        // A fixed string set once when the screen is created.
        versionText.text = "Version 1.1.1 (5)"
    }

    private fun setupNavigation() {
        val moviesNav = findViewById<View>(R.id.nav_movies)
        val tvNav = findViewById<View>(R.id.nav_tv)
        val myListNav = findViewById<View>(R.id.nav_my_list)
        val settingsNav = findViewById<View>(R.id.nav_settings)

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity forward instead of
        // stacking a new one. finish() removes this screen, so Back does not return to it.
        moviesNav.setOnClickListener {
            // Navigate to movies/main
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }

        tvNav.setOnClickListener {
            // Navigate to TV shows
            val intent = Intent(this, TVShowsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
        }

        // Unlike the two tabs above, this intent has no reorder flag, so each tap can start a new
        // MyListActivity on top of any existing one.
        myListNav.setOnClickListener {
            // Navigate to My List
            val intent = Intent(this, MyListActivity::class.java)
            startActivity(intent)
            finish()
        }

        // Left empty so tapping the current tab does nothing.
        settingsNav.setOnClickListener {
            // Already on settings
        }

        // Show Settings as selected
        selectNavItem(settingsNav)
    }

    /**
     * First clears all four tabs, then highlights the selected one. It looks for the underline IDs
     * and then the icon IDs in a fixed order and uses the first match found inside selectedItem.
     * For the settings tab, it uses settings_underline only if none of the three earlier IDs exist
     * inside that view.
     */
    private fun selectNavItem(selectedItem: View) {
        // Reset all items
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_settings))

        // Highlight selected item - use the first underline and icon found inside it
        val underline = selectedItem.findViewById<View>(R.id.movies_underline)
            ?: selectedItem.findViewById<View>(R.id.tv_underline)
            ?: selectedItem.findViewById<View>(R.id.my_list_underline)
            ?: selectedItem.findViewById<View>(R.id.settings_underline)
        underline?.visibility = View.VISIBLE

        val icon = selectedItem.findViewById<android.widget.ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById<android.widget.ImageView>(R.id.tv_icon)
            ?: selectedItem.findViewById<android.widget.ImageView>(R.id.my_list_icon)
            ?: selectedItem.findViewById<android.widget.ImageView>(R.id.settings_icon)
        icon?.setColorFilter(getColor(R.color.green_accent))
    }

    /**
     * Each tab contains only some of these IDs, so the safe calls skip any that findViewById does
     * not find. Every icon that is found is tinted back to white.
     */
    private fun resetNavItem(item: View) {
        // Hide all underlines
        item.findViewById<View>(R.id.movies_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.tv_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.my_list_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.settings_underline)?.visibility = View.GONE
        
        // Reset all icon colors
        item.findViewById<android.widget.ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<android.widget.ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<android.widget.ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<android.widget.ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }

    /**
     * The market scheme opens the Play Store app directly. If no app handles it, startActivity
     * throws, and the catch retries with the web address of the same listing. That second call is
     * outside the try.
     */
    private fun openPlayStore() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(intent)
        } catch (e: Exception) {
            // If Play Store app is not available, open in browser
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits the handlers to email apps. The recipient,
     * subject and body template travel as extras. Any exception from launching the chooser is
     * caught and ignored, so the tap simply does nothing.
     */
    private fun openBugReport() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Bug Report - Onstream")
            putExtra(Intent.EXTRA_TEXT, "Please describe the bug you encountered:\n\n")
        }
        try {
            startActivity(Intent.createChooser(intent, "Send Bug Report"))
        } catch (e: Exception) {
            // Handle case where no email app is available
        }
    }

    /**
     * Built the same way as openBugReport; only the subject, body and chooser title differ.
     */
    private fun openContactSupport() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Support Request - Onstream")
            putExtra(Intent.EXTRA_TEXT, "Hello,\n\nI need help with:\n\n")
        }
        try {
            startActivity(Intent.createChooser(intent, "Contact Support"))
        } catch (e: Exception) {
            // Handle case where no email app is available
        }
    }

    /**
     * Opens the policy page with ACTION_VIEW, which normally resolves to a browser.
     */
    private fun openPrivacyPolicy() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/"))
        startActivity(intent)
    }

    /**
     * Uses the same address as openPrivacyPolicy.
     */
    private fun openTermsConditions() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/"))
        startActivity(intent)
    }
}
