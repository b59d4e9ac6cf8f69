/*
 * Robolectric tests of the movies screen, MainActivity: the launcher entry, the category chips,
 * search, the "view all" link and opening a movie's details. Each test drives the activity through
 * the ScreenTestBase helpers (launch, clickText, type). It then waits with awaitTexts until the
 * visible text shows the expected titles in order, because rows and results arrive from the movie
 * service rather than at once.
 */
package com.Obritec.mimo.on

import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MoviesScreenTest : ScreenTestBase() {

    /**
     * Waits for the "Action" row header so every test starts with the genre rows already loaded.
     */
    private fun moviesScreen(): MainActivity = launch(MainActivity::class.java).also { awaitTexts(it, "Action") }

    @Test
    fun launcherOpensGenreRowsOfPostersFromTheMovieService() {
        // Resolving the package's launch intent checks that the manifest's launcher entry points
        // at MainActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // The four chip labels come first, then each genre header followed by its posters; "6.9"
        // is a rating shown on a poster.
        awaitTexts(activity, "Popular", "Trending", "Top Rated", "Now Playing",
            "Action", "Steel Horizon", "6.9", "Action Express", "Comedy", "Laugh Track", "Drama", "Horror", "Adventure", "Thriller")
    }

    @Test
    fun aChipClickChecksItAndReloadsTheRowsInItsOrder() {
        val activity = moviesScreen()
        activity.clickText("Top Rated")

        val chips = activity.findViewById<RecyclerView>(R.id.categories_recycler_view)
        // "Top Rated" is the third chip, so only index 2 may be checked after the click.
        assertEquals(listOf(false, false, true, false), (0 until 4).map { (chips.getChildAt(it) as Chip).isChecked })
        // "Ironclad" now sits between "Steel Horizon" and "Action Express", showing the rows were
        // reloaded in the Top Rated order.
        awaitTexts(activity, "Action", "Steel Horizon", "Ironclad", "Action Express", "Comedy", "Thriller")

        activity.type("night")
        awaitTexts(activity, "Night Signal", absent = listOf("Action"))
        // Clearing the query brings the rows back still in the Top Rated order, since "Ironclad"
        // appears again.
        activity.type("")
        awaitTexts(activity, "Action", "Steel Horizon", "Ironclad", "Action Express", "Comedy")
    }

    @Test
    fun searchShowsATwoColumnGridAndABlankQueryGoesBackToTheRows() {
        val activity = moviesScreen()
        activity.type("harbour")
        awaitTexts(activity, "The Long Harbour", absent = listOf("Action"))
        val list = activity.findViewById<RecyclerView>(R.id.category_headers_recycler_view)
        // Search results reuse the rows' RecyclerView but swap in a two-column grid.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)

        // A query of only spaces counts as blank and restores the rows.
        activity.type("  ")
        awaitTexts(activity, "Action", "Steel Horizon")
    }

    @Test
    fun viewAllSearchesTheRowsName() {
        val activity = moviesScreen()
        // Child 0 is the Action row; the tall test screen guarantees it is laid out.
        val actionRow = activity.findViewById<RecyclerView>(R.id.category_headers_recycler_view).getChildAt(0)
        actionRow.findViewById<android.view.View>(R.id.view_all_text).performClick()

        assertEquals("Action", activity.findViewById<EditText>(R.id.search_edit_text).text.toString())
        // "View all" fills the search box with the row's name, so the results hold only matching
        // titles and drop "Steel Horizon".
        awaitTexts(activity, "Action Express", absent = listOf("Steel Horizon"))
    }

    @Test
    fun aSearchResultClickOpensItsDetails() {
        val activity = moviesScreen()
        activity.type("night")
        awaitTexts(activity, "Night Signal", absent = listOf("Thriller"))
        activity.clickText("Night Signal")

        val started = nextStarted()!!
        assertEquals(MovieDetailsActivity::class.java.name, started.component!!.className)
        // 108 is the id the movie service gives "Night Signal".
        assertEquals(108, started.getIntExtra("movie_id", -1))
    }
}
