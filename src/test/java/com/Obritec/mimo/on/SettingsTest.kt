/*
 * Tests for the settings screen: each row's outgoing intent, the version label and the language
 * choice. Intents are read back from the started-activity queue. The language test checks the
 * saved preference and the screen's translated labels.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.net.Uri
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SettingsTest : ScreenTestBase() {

    @Test
    fun eachRowStartsItsIntentAndTheVersionShows() {
        val activity = launch(SettingsActivity::class.java)
        awaitTexts(activity, "Version 1.1.1 (5)")

        activity.click(R.id.rate_us_item)
        // The rate row opens the store page for this package id.
        assertEquals(Uri.parse("market://details?id=com.Obritec.mimo.on"), nextStarted()!!.data)
        for ((row, subject) in listOf(R.id.report_bug_item to "Bug Report - Onstream", R.id.contact_support_item to "Support Request - Onstream")) {
            activity.click(row)
            // Each mail row starts a chooser that wraps a SENDTO "mailto:" intent with the row's
            // subject.
            val mail = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", subject), listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        }
        for (row in listOf(R.id.privacy_policy_item, R.id.terms_conditions_item)) {
            activity.click(row)
            // The privacy and terms rows open the same address.
            assertEquals(Uri.parse("https://policy.example/"), nextStarted()!!.data)
        }
    }

    @Test
    fun aChosenLanguageIsSavedAndTheRecreatedScreenShowsIt() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // The controller is kept so the screen is always read through controller.get() after the
        // language change.
        awaitTexts(controller.get(), "Settings", "Language", "English")
        controller.get().click(R.id.language_item)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val choices = dialog.listView as ListView
        // The second choice in the dialog's list is Spanish, saved as "es".
        choices.performItemClick(choices.getChildAt(1), 1, 1)
        idleUntil { true }

        assertEquals("es", LanguageManager.getSavedLanguage(app))
        // The screen now shows its labels in Spanish, the navigation bar's movies label included.
        awaitTexts(controller.get(), "Ajustes", "Idioma", "Español", "Películas")
    }
}
