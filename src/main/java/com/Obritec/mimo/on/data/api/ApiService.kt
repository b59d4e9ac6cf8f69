/*
 * Declares the movie service's HTTP calls for Retrofit, which ApiClient turns into a working
 * implementation against its base address. Every call sends the key as the api_key query
 * parameter; list calls answer with one page of ListResponse, and details calls with a single
 * Movie or TVShow. Each function suspends, so callers run it from a coroutine, and it returns the
 * whole Response: an HTTP error comes back with isSuccessful false rather than being thrown, while
 * a network or parsing failure throws.
 */
package com.Obritec.mimo.on.data.api

import com.Obritec.mimo.on.data.model.ListResponse
import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.data.model.TVShow
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("discover/movie")
    suspend fun getMoviesByGenre(@Query("api_key") apiKey: String, @Query("with_genres") genreId: Int, @Query("sort_by") sortBy: String): Response<ListResponse<Movie>>

    @GET("search/movie")
    suspend fun searchMovies(@Query("api_key") apiKey: String, @Query("query") query: String): Response<ListResponse<Movie>>

    /**
     * The fixed query in the path adds the videos to the same answer, which is what fills
     * Movie.videos.
     */
    @GET("movie/{movie_id}?append_to_response=videos")
    suspend fun getMovieDetails(@Path("movie_id") movieId: Int, @Query("api_key") apiKey: String): Response<Movie>

    @GET("movie/{movie_id}/similar")
    suspend fun getSimilarMovies(@Path("movie_id") movieId: Int, @Query("api_key") apiKey: String): Response<ListResponse<Movie>>

    @GET("tv/{tv_id}/similar")
    suspend fun getSimilarTVShows(@Path("tv_id") tvShowId: Int, @Query("api_key") apiKey: String): Response<ListResponse<TVShow>>

    @GET("tv/popular")
    suspend fun getPopularTVShows(@Query("api_key") apiKey: String): Response<ListResponse<TVShow>>

    @GET("trending/tv/week")
    suspend fun getTrendingTVShows(@Query("api_key") apiKey: String): Response<ListResponse<TVShow>>

    @GET("tv/top_rated")
    suspend fun getTopRatedTVShows(@Query("api_key") apiKey: String): Response<ListResponse<TVShow>>

    @GET("tv/on_the_air")
    suspend fun getOnTheAirTVShows(@Query("api_key") apiKey: String): Response<ListResponse<TVShow>>

    @GET("search/tv")
    suspend fun searchTVShows(@Query("api_key") apiKey: String, @Query("query") query: String): Response<ListResponse<TVShow>>

    @GET("discover/tv")
    suspend fun getTVShowsByGenre(@Query("api_key") apiKey: String, @Query("with_genres") genreId: Int): Response<ListResponse<TVShow>>

    @GET("tv/{tv_id}?append_to_response=videos")
    suspend fun getTVShowDetails(@Path("tv_id") tvShowId: Int, @Query("api_key") apiKey: String): Response<TVShow>
}
