/*
 * Holds the state for TV-show screens and fills it from network calls made through
 * ApiClient.apiService. Each public load method starts a coroutine in viewModelScope, calls one
 * endpoint, and publishes the result list into its own LiveData. Failures are reported through the
 * shared error value rather than thrown. All loaders except loadSimilarTVShows also toggle the
 * shared isLoading flag. Observers read only the read-only LiveData views, and every write happens
 * inside this class on the coroutine's main-dispatched context.
 */
package com.Obritec.mimo.on.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.Obritec.mimo.on.data.api.ApiClient
import com.Obritec.mimo.on.data.model.TVShow
import com.Obritec.mimo.on.ui.adapter.CategoryData

import kotlinx.coroutines.launch

/**
 * Coroutines launched in viewModelScope are cancelled when the ViewModel is cleared, so no result
 * is written after that.
 */
class TVShowsViewModel : ViewModel() {
    /**
     * Passed as the key argument to every ApiClient request below.
     */
    private val apiKey = "YOUR_TMDB_API_KEY"

    /**
     * Each state has a private mutable holder written only here and a read-only LiveData view for
     * observers; the same pairing repeats below.
     */
    private val _popularTVShows = MutableLiveData<List<TVShow>>()
    val popularTVShows: LiveData<List<TVShow>> = _popularTVShows

    private val _trendingTVShows = MutableLiveData<List<TVShow>>()
    val trendingTVShows: LiveData<List<TVShow>> = _trendingTVShows

    private val _topRatedTVShows = MutableLiveData<List<TVShow>>()
    val topRatedTVShows: LiveData<List<TVShow>> = _topRatedTVShows

    private val _onTheAirTVShows = MutableLiveData<List<TVShow>>()
    val onTheAirTVShows: LiveData<List<TVShow>> = _onTheAirTVShows

    private val _searchResults = MutableLiveData<List<TVShow>>()
    val searchResults: LiveData<List<TVShow>> = _searchResults

    /**
     * Shared by all loaders except loadSimilarTVShows; each sets it true at start and false in
     * finally, so with overlapping loads the one that finishes last sets the final value.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Null means no error; loaders reset it at start, then store a fixed message on a non-2xx
     * response, or the exception's message, falling back to "Unknown error" when that message is
     * null.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // Category rows, one per genre
    private val _categoryTVShows = MutableLiveData<List<CategoryData>>()
    val categoryTVShows: LiveData<List<CategoryData>> = _categoryTVShows

    // Selected TV show for details
    private val _selectedTVShow = MutableLiveData<TVShow?>()
    val selectedTVShow: LiveData<TVShow?> = _selectedTVShow

    private val _similarTVShows = MutableLiveData<List<TVShow>>()
    val similarTVShows: LiveData<List<TVShow>> = _similarTVShows

    fun loadPopularTVShows() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val response = ApiClient.apiService.getPopularTVShows(apiKey)
                if (response.isSuccessful) {
                    // A 2xx response with a null body publishes an empty list instead of keeping
                    // the previous one.
                    _popularTVShows.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load popular TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                // Runs after success, a non-2xx response, or a caught exception alike, so the flag
                // always returns to false.
                _isLoading.value = false
            }
        }
    }

    /**
     * Same flow as loadPopularTVShows, writing trendingTVShows; on failure the earlier list stays
     * published.
     */
    fun loadTrendingTVShows() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val response = ApiClient.apiService.getTrendingTVShows(apiKey)
                if (response.isSuccessful) {
                    _trendingTVShows.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load trending TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Same flow as loadPopularTVShows, writing topRatedTVShows.
     */
    fun loadTopRatedTVShows() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val response = ApiClient.apiService.getTopRatedTVShows(apiKey)
                if (response.isSuccessful) {
                    _topRatedTVShows.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load top rated TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Same flow as loadPopularTVShows, writing onTheAirTVShows.
     */
    fun loadOnTheAirTVShows() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val response = ApiClient.apiService.getOnTheAirTVShows(apiKey)
                if (response.isSuccessful) {
                    _onTheAirTVShows.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load on the air TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun searchTVShows(query: String) {
        // A blank query such as "   " clears the results at once, with no request and no change to
        // isLoading or error.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // A non-blank query is sent unchanged, so leading or trailing spaces reach the
                // service.
                val response = ApiClient.apiService.searchTVShows(apiKey, query)
                if (response.isSuccessful) {
                    _searchResults.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to search TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadCategoryTVShows() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // Rows are gathered locally and published once, so observers never see a partly
                // built list.
                val categories = mutableListOf<CategoryData>()

                // Load TV shows by genres, with the service's ids for series genres
                val genres = listOf(
                    "Action & Adventure" to 10759,
                    "Comedy" to 35,
                    "Drama" to 18,
                    "Mystery" to 9648,
                    "Crime" to 80,
                    "Sci-Fi & Fantasy" to 10765
                )

                // Requests run one after another in the listed order, each awaited before the next
                // starts.
                for ((genreName, genreId) in genres) {
                    try {
                        val response = ApiClient.apiService.getTVShowsByGenre(apiKey, genreId)
                        // A non-2xx response or a thrown exception drops only that genre; if Drama
                        // and Crime fail, four rows are published: Action & Adventure, Comedy,
                        // Mystery, Sci-Fi & Fantasy.
                        if (response.isSuccessful) {
                            val tvShows = response.body()?.results ?: emptyList()
                            // The third argument is always an empty list here.
                            categories.add(CategoryData(genreName, genreId, emptyList(), tvShows))
                        }
                    } catch (e: Exception) {
                        // Skip this category if it fails
                    }
                }

                // Even if all six genres fail, an empty list is published and error stays null.
                _categoryTVShows.value = categories
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadTVShowDetails(tvShowId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // The show id comes before the key here, unlike searchTVShows where the key comes
                // first.
                val response = ApiClient.apiService.getTVShowDetails(tvShowId, apiKey)
                if (response.isSuccessful) {
                    // A 2xx response with a null body sets the selection to null, the same state
                    // clearSelectedTVShow produces.
                    _selectedTVShow.value = response.body()
                } else {
                    _error.value = "Failed to load TV show details"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Unlike the other loaders, this leaves isLoading and any earlier error untouched; only its
     * own failure writes error.
     */
    fun loadSimilarTVShows(tvShowId: Int) {
        viewModelScope.launch {
            try {
                val response = ApiClient.apiService.getSimilarTVShows(tvShowId, apiKey)
                if (response.isSuccessful) {
                    _similarTVShows.value = response.body()?.results ?: emptyList()
                } else {
                    _error.value = "Failed to load similar TV shows"
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
            }
        }
    }

    fun clearSelectedTVShow() {
        // A loadTVShowDetails call still in flight is not cancelled, so its result can set the
        // selection again afterwards.
        _selectedTVShow.value = null
    }
}
