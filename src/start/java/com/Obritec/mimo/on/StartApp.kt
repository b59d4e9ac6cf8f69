package com.Obritec.mimo.on

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The start (README): Robolectric is the host. It starts the stand-ins, lets Robolectric create the
 * real MyApplication, launches the manifest's launcher activity, lets the first load finish and
 * prints the texts of the visible views, in order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.start()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val rows = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.category_headers_recycler_view)
        idleUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity.window.decorView).forEach(::println)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== Dialog on top")
            visibleTexts(it.window!!.decorView).forEach(::println)
        }
    }
}

/**
 * Runs the main looper until condition holds, for at most 15 s, as answers from the stand-ins
 * arrive on other threads; says whether it came to hold.
 */
fun idleUntil(condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        if (System.currentTimeMillis() > deadline) return false
        Thread.sleep(20)
    }
}

// The texts of the visible views under view, in order; a list's items indented under it
fun visibleTexts(view: View, indent: String = ""): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    val own = if (view is TextView && view.text.isNotBlank()) listOf("$indent${view.text.toString().take(80)}") else emptyList()
    if (view !is ViewGroup) return own
    val inner = if (view is androidx.recyclerview.widget.RecyclerView) "$indent  " else indent
    return own + (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it), inner) }
}
