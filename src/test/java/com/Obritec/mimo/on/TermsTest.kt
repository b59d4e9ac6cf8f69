/*
 * Tests for the terms dialog that MainActivity shows on first start. Accepting closes it,
 * remembers the choice, and later launches show no dialog. Declining or closing finishes the
 * activity and records no acceptance.
 */
package com.Obritec.mimo.on

import android.app.Dialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class TermsTest : ScreenTestBase() {

    /**
     * The latest dialog must still be showing, or the assertion fails.
     */
    private fun termsDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun termsShowOnFirstStartAndAcceptIsRemembered() {
        val first = launch(MainActivity::class.java)
        val dialog = termsDialog()
        assertEquals("Terms of Service", dialog.findViewById<TextView>(R.id.terms_title).text)
        dialog.findViewById<TextView>(R.id.accept_button).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(first.isFinishing)

        // Clearing Robolectric's dialog record makes a null below mean the second launch showed no
        // dialog.
        ShadowDialog.reset()
        launch(MainActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun declineOrCloseClosesTheApp() {
        for (button in listOf(R.id.decline_button, R.id.close_button)) {
            // Each button gets a fresh launch; since nothing was accepted, the dialog appears
            // again.
            val activity = launch(MainActivity::class.java)
            termsDialog().findViewById<android.view.View>(button).performClick()
            assertTrue(activity.isFinishing)
            assertFalse(TermsDialog.hasAcceptedTerms(app))
        }
    }
}
