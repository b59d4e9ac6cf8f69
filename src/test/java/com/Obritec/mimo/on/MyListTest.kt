/*
 * Tests for the saved-movies list: MyListActivity's display of what MyListManager stores, and the
 * manager's own storage. Each MyListManager built from the app reads the same persisted list, so
 * what one instance saves, another sees.
 */
package com.Obritec.mimo.on

import com.Obritec.mimo.on.data.local.MyListManager
import com.Obritec.mimo.on.data.model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class MyListTest : ScreenTestBase() {

    @Test
    fun savedMoviesShowOnReturnBothTabsShowThemAndAClickOpensDetails() {
        val controller = Robolectric.buildActivity(MyListActivity::class.java).setup()
        val activity = controller.get()
        awaitTexts(activity, "My List", "Your list is empty")

        // Saving while the activity is stopped and then resuming it checks that the list reloads
        // on return, not only on creation.
        controller.pause().stop()
        MyListManager(app).saveMovie(Movie(112, "Summit", null, null, null, 7.3, null, null, null, null))
        controller.restart().start().resume()
        awaitTexts(activity, "Summit", "7.3")
        assertFalse(texts(activity).contains("Your list is empty"))

        // The "TV Shows" tab still lists the saved movie "Summit".
        activity.clickText("TV Shows")
        awaitTexts(activity, "Summit")
        activity.clickText("Summit")
        val started = nextStarted()!!
        assertEquals(MovieDetailsActivity::class.java.name, started.component!!.className)
        assertEquals(112, started.getIntExtra("movie_id", -1))
    }

    @Test
    fun savedMoviesSurviveANewManagerAndRemovingOneKeepsTheOthers() {
        val first = MyListManager(app)
        first.saveMovie(Movie(101, "The Long Harbour", null, null, null, 7.5, null, null, null, null))
        first.saveMovie(Movie(112, "Summit", null, null, null, 7.3, null, null, null, null))
        // Saving id 101 a second time adds no duplicate and keeps the first-save order.
        first.saveMovie(Movie(101, "The Long Harbour", null, null, null, 7.5, null, null, null, null))

        // A fresh manager reads back what the first one wrote.
        val second = MyListManager(app)
        assertEquals(listOf(101, 112), second.getSavedMovies().map { it.id })
        second.removeMovie(101)
        assertEquals(listOf("Summit"), MyListManager(app).getSavedMovies().map { it.title })
    }
}
