/*
 * Tests for the TV shows screen and its view model: the category chips, search, genre rows and
 * opening a show's details. Screen tests wait with awaitTexts for the shows from the TV service.
 * The genre test reads TVShowsViewModel directly, with no activity.
 */
package com.Obritec.mimo.on

import com.Obritec.mimo.on.ui.viewmodel.TVShowsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TVShowsScreenTest : ScreenTestBase() {

    @Test
    fun eachCategoryChipShowsItsOrderOfShows() {
        val activity = launch(TVShowsActivity::class.java)
        // The order shown before any chip is clicked.
        awaitTexts(activity, "Blackout", "Harbour Lights", "The Hollow")

        activity.clickText("Top Rated")
        // "8.5" is a rating shown on a show card.
        awaitTexts(activity, "Deep Shift", "8.5", "Harbour Lights", "Far Roads")
        activity.clickText("Trending")
        awaitTexts(activity, "Case Files", "Blackout", "Harbour Lights")
        activity.clickText("On The Air")
        awaitTexts(activity, "Blackout", "Rapid Response", "The Hollow")
    }

    @Test
    fun searchFindsShowsAndABlankQueryGoesBackToTheChosenCategory() {
        val activity = launch(TVShowsActivity::class.java)
        activity.clickText("Top Rated")
        awaitTexts(activity, "Deep Shift", "Harbour Lights")

        // An upper-case query still finds "Laugh Lines", so the search ignores case.
        activity.type("LAUGH")
        awaitTexts(activity, "Laugh Lines", absent = listOf("Deep Shift"))

        // A blank query returns to the last chosen chip, Top Rated, not the first category.
        activity.type("")
        awaitTexts(activity, "Deep Shift", "Harbour Lights")
    }

    @Test
    fun genreRowsHoldTheShowsOfEachSeriesGenre() {
        val viewModel = TVShowsViewModel()
        viewModel.loadCategoryTVShows()
        // idleUntil reports whether its condition was met, which guards the non-null read below.
        assertTrue(idleUntil { viewModel.categoryTVShows.value != null })

        val rows = viewModel.categoryTVShows.value!!
        // Six genre rows, with these show counts in row order.
        assertEquals(listOf(4, 4, 5, 2, 2, 3), rows.map { it.tvShows.size })
        assertEquals(listOf("The Hollow", "Case Files"), rows.single { it.categoryName == "Mystery" }.tvShows.map { it.name })
    }

    @Test
    fun aShowClickOpensItsDetails() {
        val activity = launch(TVShowsActivity::class.java)
        awaitTexts(activity, "Blackout")
        activity.clickText("Blackout")

        val started = nextStarted()!!
        assertEquals(TVShowDetailsActivity::class.java.name, started.component!!.className)
        // 207 is the id the TV service gives "Blackout".
        assertEquals(207, started.getIntExtra("tv_show_id", -1))
    }
}
