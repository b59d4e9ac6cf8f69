/*
 * Records whether the user accepted the terms as a boolean in private SharedPreferences and shows
 * the dialog that asks for it. show builds a dialog that cannot be cancelled, so it closes only
 * through its buttons. Accept writes the flag before calling onAccept. Decline and close call
 * onDecline without writing, so hasAcceptedTerms stays false and returns false until accepted.
 */
package com.Obritec.mimo.on

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

object TermsDialog {
    private const val PREFS_NAME = "terms_prefs"
    private const val KEY_TERMS_ACCEPTED = "terms_accepted"

    fun hasAcceptedTerms(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getBoolean(KEY_TERMS_ACCEPTED, false)
    }

    /**
     * apply writes asynchronously, but the in-memory value is updated at once, so an immediate
     * hasAcceptedTerms call returns true.
     */
    fun setTermsAccepted(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putBoolean(KEY_TERMS_ACCEPTED, true).apply()
    }

    fun show(
        activity: AppCompatActivity,
        onAccept: () -> Unit,
        onDecline: () -> Unit
    ) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_terms)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Back presses and outside taps cannot close the dialog, so one of the two callbacks
        // always ends it.
        dialog.setCancelable(false)

        val title: TextView = dialog.findViewById(R.id.terms_title)
        val content: TextView = dialog.findViewById(R.id.terms_content)
        val acceptButton: Button = dialog.findViewById(R.id.accept_button)
        val declineButton: Button = dialog.findViewById(R.id.decline_button)
        val closeButton: View = dialog.findViewById(R.id.close_button)

        title.text = activity.getString(R.string.terms_of_service)
        content.text = activity.getString(R.string.terms_content)
        // Lets long terms text scroll inside the TextView.
        content.movementMethod = ScrollingMovementMethod()

        // The flag is stored before onAccept runs, so the callback already sees the terms as
        // accepted.
        acceptButton.setOnClickListener {
            setTermsAccepted(activity)
            dialog.dismiss()
            onAccept()
        }

        declineButton.setOnClickListener {
            dialog.dismiss()
            onDecline()
        }

        closeButton.setOnClickListener {
            dialog.dismiss()
            onDecline()
        }

        dialog.show()
    }
}
