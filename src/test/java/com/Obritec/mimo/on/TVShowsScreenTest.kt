package com.Obritec.mimo.on

import org.junit.Assert.assertEquals
import org.junit.Test

class TVShowsScreenTest : ScreenTestBase() {

    @Test
    fun eachCategoryChipShowsItsOrderOfShows() {
        val activity = launch(TVShowsActivity::class.java)
        awaitTexts(activity, "Blackout", "Harbour Lights", "The Hollow")

        activity.clickText("Top Rated")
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

        activity.type("LAUGH")
        awaitTexts(activity, "Laugh Lines", absent = listOf("Deep Shift"))

        activity.type("")
        awaitTexts(activity, "Deep Shift", "Harbour Lights")
    }

    @Test
    fun aShowClickOpensItsDetails() {
        val activity = launch(TVShowsActivity::class.java)
        awaitTexts(activity, "Blackout")
        activity.clickText("Blackout")

        val started = nextStarted()!!
        assertEquals(TVShowDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(207, started.getIntExtra("tv_show_id", -1))
    }
}
