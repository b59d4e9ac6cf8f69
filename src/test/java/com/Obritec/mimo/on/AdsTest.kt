/*
 * Checks the ads behaviour against the dashboard served by StandIns, with the Appodeal calls
 * running under Robolectric. It covers native ad rows, their removal when switched off,
 * interstitial-guarded actions and the redirect of a blocked app. Tests that change the dashboard
 * write StandIns.settingsFile and wait for AdsControlManager to read it; restoreDashboard puts the
 * original file back after each test.
 */
package com.Obritec.mimo.on

import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class AdsTest : ScreenTestBase() {

    // Edits the dashboard stand-in's settings, has AdsControlManager read them and waits for them
    private fun dashboard(settings: String, arrived: () -> Boolean) {
        StandIns.settingsFile.writeText(settings)
        AdsControlManager.initialize(app)
        // Fails the test if the setting has not arrived within idleUntil's 15 seconds.
        assertTrue(idleUntil(arrived))
    }

    @After
    fun restoreDashboard() {
        File("stubs/dashboard/settings.json").copyTo(StandIns.settingsFile, overwrite = true)
    }

    @Test
    fun nativeAdRowsFollowActionComedyDramaAndHorrorWhileTheDashboardEnablesThem() {
        val activity = launch(MainActivity::class.java)
        // Expects one Sponsored row after each of the first four genre rows, and none after
        // Adventure or Thriller.
        awaitTexts(activity, "Action", "Sponsored", "Comedy", "Sponsored", "Drama", "Sponsored", "Horror", "Sponsored", "Adventure", "Thriller")
        assertEquals(4, texts(activity).count { it == "Sponsored" })
    }

    @Test
    fun noNativeAdRowsWhenTheDashboardSwitchesThemOff() {
        dashboard("""{"native_enabled": false}""") { !AdsControlManager.isNativeEnabled() }
        val activity = launch(MainActivity::class.java)
        awaitTexts(activity, "Action", "Comedy", "Drama", "Horror", "Adventure", "Thriller", absent = listOf("Sponsored"))
    }

    @Test
    fun anInterstitialGuardedActionStillRuns() {
        val activity = launch(SettingsActivity::class.java)
        // Back goes through the interstitial guard; the screen must still finish, since
        // showInterstitial runs its callback even when no ad can show.
        activity.click(R.id.back_button)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun testAdShowsTheClosedToastAndTheAdStatus() {
        val activity = launch(SettingsActivity::class.java)
        activity.click(R.id.test_ad_item)
        assertEquals("Interstitial ad closed", ShadowToast.getTextOfLatestToast())
        awaitTexts(activity, "Test Ad", "Ready")
    }

    @Test
    fun aBlockedAppIsSentToTheNewPackagesStorePage() {
        dashboard("""{"app_blocked": true, "new_package": "com.example.newapp"}""") { AdsControlManager.isAppBlocked }
        // Advances the main looper by 3 seconds so the delayed check sees the blocked flag and
        // starts AppRedirectActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(AppRedirectActivity::class.java.name, nextStarted()!!.component!!.className)

        val main = launch(MainActivity::class.java)
        assertTrue(main.isFinishing)
        assertEquals(AppRedirectActivity::class.java.name, nextStarted()!!.component!!.className)

        launch(AppRedirectActivity::class.java).click(R.id.open_new_app_button)
        assertEquals(Uri.parse("market://details?id=com.example.newapp"), nextStarted()!!.data)
    }
}
