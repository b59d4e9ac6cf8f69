/*
 * One movie as the service sends it in lists and details; Gson maps the snake_case fields, and two
 * computed properties build full image addresses.
 */
package com.Obritec.mimo.on.data.model

import com.Obritec.mimo.on.data.api.ApiClient
import com.google.gson.annotations.SerializedName

data class Movie(
    val id: Int,
    val title: String,
    val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("vote_average") val voteAverage: Double,
    @SerializedName("release_date") val releaseDate: String?,
    val runtime: Int?,
    val genres: List<Genre>?,
    val videos: VideoResponse?
) {
    /**
     * Null when posterPath is null, since imageUrl only builds an address for a path that is
     * present.
     */
    val fullPosterPathOriginal: String?
        get() = ApiClient.imageUrl("original", posterPath)

    val fullBackdropPath: String?
        get() = ApiClient.imageUrl("w1280", backdropPath)
}
