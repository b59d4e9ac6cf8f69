/*
 * Drives the movie and TV show details screens by id against the movie service StandIns starts. It
 * checks the shown fields, trailers, similar titles, missing and unknown ids, video links and My
 * List. Each test launches a screen with the id as an extra and waits for texts rather than
 * sleeping, because answers arrive on other threads.
 */
package com.Obritec.mimo.on

import android.net.Uri
import android.widget.ImageView
import com.Obritec.mimo.on.data.local.MyListManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class DetailsTest : ScreenTestBase() {

    /**
     * Passes the id under the extra name the movie screen reads; the TV screen reads tv_show_id.
     */
    private fun movie(id: Int) = launch(MovieDetailsActivity::class.java, "movie_id" to id)

    private fun tvShow(id: Int) = launch(TVShowDetailsActivity::class.java, "tv_show_id" to id)

    private fun assertOpened(uri: String) = assertEquals(Uri.parse(uri), nextStarted()!!.data)

    @Test
    fun movieDetailsShowItsFieldsTrailersAndSimilarMovies() {
        val activity = movie(101)
        // Runtime and genres are each expected as one text, such as 142 min and the genre names
        // joined by a bullet; Making Of must not be listed among the trailers.
        awaitTexts(activity, "The Long Harbour", "7.5", "2019-03-14", "142 min", "Drama • Crime",
            "A dock worker takes on the family that runs the port.", "Official Trailer", "First Look", absent = listOf("Making Of"))
        for (image in listOf(R.id.movie_poster, R.id.movie_backdrop))
            // Posters and backdrops load in the background, so this waits until each view has a
            // drawable.
            assertTrue(idleUntil { activity.findViewById<ImageView>(image).drawable != null })

        activity.clickText("More Like This")
        // Switching to similar titles hides the trailer names.
        awaitTexts(activity, "Cold Case Nine", "Ironclad", absent = listOf("Official Trailer"))
        activity.clickText("Cold Case Nine")
        // Tapping a similar movie starts the same screen for its id; -1 marks a missing extra.
        assertEquals(109, nextStarted()!!.getIntExtra("movie_id", -1))
    }

    @Test
    fun tvShowDetailsShowItsFieldsTrailersAndSimilarShows() {
        val activity = tvShow(201)
        awaitTexts(activity, "Harbour Lights", "8.2", "2020-01-10", "3 seasons", "Drama • Crime",
            "A port town keeps its secrets through three winters.", "Season 1 Trailer", "Teaser")

        activity.clickText("More Like This")
        awaitTexts(activity, "Deep Shift", "Case Files", absent = listOf("Season 1 Trailer"))
        activity.clickText("Case Files")
        assertEquals(211, nextStarted()!!.getIntExtra("tv_show_id", -1))
    }

    @Test
    fun aMissingIdToastsAndCloses() {
        // With no id extra, each screen shows its toast and finishes at once.
        val movieScreen = launch(MovieDetailsActivity::class.java)
        assertTrue(movieScreen.isFinishing)
        assertEquals("Invalid movie", ShadowToast.getTextOfLatestToast())

        val tvScreen = launch(TVShowDetailsActivity::class.java)
        assertTrue(tvScreen.isFinishing)
        assertEquals("Invalid TV show", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anIdTheServiceDoesNotKnowShowsTheFailure() {
        // The service fails id 999, and the screen shows the message loadMovieDetails puts in
        // error.
        movie(999)
        assertTrue(idleUntil { ShadowToast.showedToast("Failed to load movie details") })
    }

    @Test
    fun watchTrailerAndATrailerItemOpenTheVideo() {
        val activity = movie(101)
        awaitTexts(activity, "Official Trailer")
        activity.click(R.id.watch_trailer_button)
        // Both links are YouTube watch pages built from each video's key.
        assertOpened("https://www.youtube.com/watch?v=lh_trailer1")
        activity.clickText("First Look")
        assertOpened("https://www.youtube.com/watch?v=lh_teaser1")
    }

    @Test
    fun withNoVideosWatchTrailerToastsAndWatchNowSearchesYouTube() {
        val activity = movie(105)
        awaitTexts(activity, "Action Express")
        activity.click(R.id.watch_trailer_button)
        assertEquals("Trailer not available", ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted())
        activity.click(R.id.watch_now_button)
        // With no trailer, Watch now searches YouTube for the title followed by full movie, with
        // spaces encoded as %20; a TV show searches with full episodes instead.
        assertOpened("https://www.youtube.com/results?search_query=Action%20Express%20full%20movie")

        val show = tvShow(204)
        awaitTexts(show, "Rapid Response")
        show.click(R.id.watch_now_button)
        assertOpened("https://www.youtube.com/results?search_query=Rapid%20Response%20full%20episodes")
    }

    @Test
    fun saveAndRemoveShowOnMyList() {
        val details = movie(101)
        awaitTexts(details, "The Long Harbour", "Save")
        // Save toggles: the button text follows the saved state, and a second tap removes the
        // movie.
        details.click(R.id.save_button)
        assertEquals("Saved to My List", ShadowToast.getTextOfLatestToast())
        awaitTexts(details, "Saved")
        awaitTexts(launch(MyListActivity::class.java), "The Long Harbour")

        details.click(R.id.save_button)
        assertEquals("Removed from My List", ShadowToast.getTextOfLatestToast())
        awaitTexts(launch(MyListActivity::class.java), "Your list is empty")

        val show = tvShow(201)
        awaitTexts(show, "Harbour Lights", "Save")
        show.click(R.id.save_button)
        assertEquals("Saved to My List", ShadowToast.getTextOfLatestToast())
        // A new MyListManager reads the same preferences, so it sees what the screen saved.
        assertTrue(MyListManager(app).isTVShowSaved(201))
        show.click(R.id.save_button)
        assertFalse(MyListManager(app).isTVShowSaved(201))
    }
}
