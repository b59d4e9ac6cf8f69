/*
 * Holds the movie screens' state as LiveData: genre rows for a category chip, search results, one
 * selected movie with its similar movies, and shared loading and error values. Each load launches
 * a coroutine that calls ApiService and writes results on success or an error message otherwise.
 * The screens observe these fields and call the load functions.
 */
package com.Obritec.mimo.on.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.Obritec.mimo.on.data.api.ApiClient
import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.ui.adapter.CategoryData

import kotlinx.coroutines.launch

/**
 * Loads run in viewModelScope on the main dispatcher, as in TVShowsViewModel, so the .value writes
 * are legal and pending requests are cancelled when the ViewModel is cleared.
 */
class MoviesViewModel : ViewModel() {
    /**
     * Sent as the api_key parameter on every call this class makes.
     */
    private val apiKey = "YOUR_TMDB_API_KEY"

    // Category rows, one per genre
    private val _categoryMovies = MutableLiveData<List<CategoryData>>()
    val categoryMovies: LiveData<List<CategoryData>> = _categoryMovies

    private val _searchResults = MutableLiveData<List<Movie>>()
    val searchResults: LiveData<List<Movie>> = _searchResults

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Cleared to null as each main load starts, so an old message does not outlive a new attempt.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // Selected movie for details
    private val _selectedMovie = MutableLiveData<Movie?>()
    val selectedMovie: LiveData<Movie?> = _selectedMovie

    private val _similarMovies = MutableLiveData<List<Movie>>()
    val similarMovies: LiveData<List<Movie>> = _similarMovies

    // The order of the genre rows under each category chip
    private val categoryOrders = mapOf(
        "popular" to "popularity.desc",
        "trending" to "vote_count.desc",
        "top_rated" to "vote_average.desc",
        "now_playing" to "primary_release_date.desc"
    )

    /**
     * Builds one row per genre, using the category's sort order; category must be a key of
     * categoryOrders.
     */
    fun loadCategoryMovies(category: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val categories = mutableListOf<CategoryData>()

                // Load movies by genres
                val genres = listOf(
                    "Action" to 28,
                    "Comedy" to 35,
                    "Drama" to 18,
                    "Horror" to 27,
                    "Adventure" to 12,
                    "Thriller" to 53
                )

                // A genre whose request throws or fails drops only its own row.
                for ((genreName, genreId) in genres) {
                    try {
                        // The six requests run one after another. An unknown category makes
                        // getValue throw inside this inner try, so every genre is skipped and the
                        // rows end up empty with no error set.
                        val response = ApiClient.apiService.getMoviesByGenre(apiKey, genreId, categoryOrders.getValue(category))
                        if (response.isSuccessful) {
                            // A successful answer with no body still adds the genre, with no
                            // movies.
                            val movies = response.body()?.results ?: emptyList()
                            categories.add(CategoryData(genreName, genreId, movies))
                        }
                    } catch (e: Exception) {
                        // Skip this category if it fails
                    }
                }

                // Published once, after all genres. For example, if Horror fails, the list has
                // five rows in the order Action, Comedy, Drama, Adventure, Thriller.
                _categoryMovies.value = categories
            } catch (e: Exception) {
                // Reached only by failures outside the per-genre try, since that try catches each
                // request's exceptions.
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun searchMovies(query: String) {
        // A blank query clears the results without a network call.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // The query is sent as given; Retrofit encodes it into the query string.
                val response = ApiClient.apiService.searchMovies(apiKey, query)
                if (response.isSuccessful) {
                    _searchResults.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to search movies"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                // Runs after success, failure and exception alike, so isLoading does not stay true
                // once a search has ended.
                _isLoading.value = false
            }
        }
    }

    fun loadMovieDetails(movieId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // The details come with the movie's videos, for the trailer row.
                val response = ApiClient.apiService.getMovieDetails(movieId, apiKey)
                if (response.isSuccessful) {
                    // A successful answer with no body sets null, the same value
                    // clearSelectedMovie sets.
                    _selectedMovie.value = response.body()
                } else {
                    _error.value = "Failed to load movie details"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Leaves isLoading untouched and does not clear error first, so it can run beside
     * loadMovieDetails without changing those values when it starts.
     */
    fun loadSimilarMovies(movieId: Int) {
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.getSimilarMovies(movieId, apiKey)
                if (response.isSuccessful) {
                    _similarMovies.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load similar movies"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            }
        }
    }

    fun clearSelectedMovie() {
        _selectedMovie.value = null
    }
}
