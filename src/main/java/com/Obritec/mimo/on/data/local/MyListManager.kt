/*
 * Keeps the user's saved movies and TV shows as two JSON lists in one preferences file. Every
 * query decodes the whole list, and every change re-encodes it. Saving checks the id first, so a
 * list holds each id at most once; removing filters by id and writes even when nothing matched.
 */
package com.Obritec.mimo.on.data.local

import android.content.Context
import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.data.model.TVShow
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Saved movies and TV shows, each list kept as JSON in private preferences, so they survive a
 * new instance and a restart.
 */
class MyListManager(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isMovieSaved(movieId: Int): Boolean = getSavedMovies().any { it.id == movieId }

    fun saveMovie(movie: Movie) {
        if (!isMovieSaved(movie.id)) write(KEY_MOVIES, getSavedMovies() + movie)
    }

    fun removeMovie(movieId: Int) = write(KEY_MOVIES, getSavedMovies().filter { it.id != movieId })

    fun getSavedMovies(): List<Movie> = read(KEY_MOVIES)

    fun isTVShowSaved(tvShowId: Int): Boolean = read<TVShow>(KEY_TV_SHOWS).any { it.id == tvShowId }

    fun saveTVShow(tvShow: TVShow) {
        if (!isTVShowSaved(tvShow.id)) write(KEY_TV_SHOWS, read<TVShow>(KEY_TV_SHOWS) + tvShow)
    }

    fun removeTVShow(tvShowId: Int) = write(KEY_TV_SHOWS, read<TVShow>(KEY_TV_SHOWS).filter { it.id != tvShowId })

    /**
     * Reified so that the type token carries the real element type and Gson builds Movie or TVShow
     * objects; a key that was never written yields an empty list.
     */
    private inline fun <reified T> read(key: String): List<T> {
        val json = prefs.getString(key, null) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<T>>() {}.type)
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a read right
     * after this sees the new list.
     */
    private fun write(key: String, items: List<Any>) {
        prefs.edit().putString(key, gson.toJson(items)).apply()
    }

    private companion object {
        const val PREFS_NAME = "my_list_prefs"
        const val KEY_MOVIES = "saved_movies"
        const val KEY_TV_SHOWS = "saved_tv_shows"
    }
}
