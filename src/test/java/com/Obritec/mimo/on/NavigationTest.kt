/*
 * Tests for the bottom navigation bar shared by the four main screens. An item counts as
 * highlighted when its underline view is visible; items and underlines are paired by index.
 */
package com.Obritec.mimo.on

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest : ScreenTestBase() {

    private val items = listOf(R.id.nav_movies, R.id.nav_tv, R.id.nav_my_list, R.id.nav_settings)
    private val underlines = listOf(R.id.movies_underline, R.id.tv_underline, R.id.my_list_underline, R.id.settings_underline)

    // Which bottom navigation item shows its underline
    private fun highlighted(activity: Activity): List<Int> = items.indices.filter { i ->
        activity.findViewById<View>(items[i]).findViewById<View>(underlines[i]).visibility == View.VISIBLE
    }

    @Test
    fun eachScreenHighlightsItsOwnItem() {
        val screens = listOf(MainActivity::class.java, TVShowsActivity::class.java, MyListActivity::class.java, SettingsActivity::class.java)
        for ((index, screen) in screens.withIndex()) {
            // The screen's class name is the failure message, and each screen must underline only
            // its own item.
            assertEquals(screen.simpleName, listOf(index), highlighted(launch(screen)))
        }
    }

    @Test
    fun theMoviesScreensItemsOpenTheOtherScreens() {
        val activity = launch(MainActivity::class.java)
        // Every click must start exactly one activity; nextStarted pops that intent so the next
        // click is read on its own.
        val opened = listOf(R.id.nav_tv, R.id.nav_my_list, R.id.nav_settings).map { item ->
            activity.click(item)
            nextStarted()!!.component!!.className
        }
        assertEquals(listOf(TVShowsActivity::class.java.name, MyListActivity::class.java.name, SettingsActivity::class.java.name), opened)
        // After the clicks the movies screen underlines the last item clicked, Settings at index
        // 3.
        assertEquals(listOf(3), highlighted(activity))
    }
}
