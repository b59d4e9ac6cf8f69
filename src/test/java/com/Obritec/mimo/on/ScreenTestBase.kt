/*
 * Base class for the screen tests: it runs every test under Robolectric on a tall screen and
 * starts the services once per class. It supplies helpers that launch activities, read the visible
 * text, click, type into the search box and read the next started intent. awaitTexts combines
 * these, polling through idleUntil until the expected text appears and then asserting it.
 */
package com.Obritec.mimo.on

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Screens run against the stand-ins, on a screen tall enough that every row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
abstract class ScreenTestBase {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.start()
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Only Int extras are supported; setup() takes the activity through create, start and resume
     * before returning it.
     */
    fun <T : Activity> launch(type: Class<T>, vararg extras: Pair<String, Int>): T {
        val intent = Intent(app, type)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Trimmed so text padded with spaces still equals the expected strings.
     */
    fun texts(activity: Activity): List<String> = visibleTexts(activity.window.decorView).map { it.trim() }

    // Waits until the screen shows all of wanted, in that order, and none of absent
    fun awaitTexts(activity: Activity, vararg wanted: String, absent: List<String> = emptyList()) {
        // Kept as a lambda so the check is recomputed on every poll and again for the final
        // assertion.
        val shown = { texts(activity).let { it.containsInOrder(wanted.toList()) && absent.none(it::contains) } }
        idleUntil(shown)
        assertTrue("${wanted.toList()} without $absent not in ${texts(activity)}", shown())
    }

    /**
     * Checks for a subsequence: other texts may come between the wanted ones. For example, [A, C]
     * in [A, B, C] moves next 0→1 at A, stays at B and reaches 2 at C; [C, A] fails there. An
     * empty wanted list always matches.
     */
    private fun List<String>.containsInOrder(wanted: List<String>): Boolean {
        var next = 0
        for (text in this) if (next < wanted.size && text == wanted[next]) next++
        return next == wanted.size
    }

    fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idleUntil { true }
    }

    // Clicks the view that shows text, or the nearest of its parents that listens for clicks
    fun Activity.clickText(text: String) {
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText also matches substrings and ignores case, so the exact comparison and
        // isShown narrow the result to the visible view showing exactly this text.
        var view: View = found.firstOrNull { it.isShown && (it as TextView).text.toString() == text } ?: error("no view shows $text")
        // Climbs until a view with a click listener; if none has one, casting the root's parent to
        // View throws.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idleUntil { true }
    }

    fun Activity.type(text: String) {
        // Typing does not idle; callers wait through awaitTexts for the search to apply.
        findViewById<EditText>(R.id.search_edit_text).setText(text)
    }

    /**
     * Returns null when no activity was started since the last call.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
