/*
 * One TV show as the service sends it, the counterpart of Movie with a name, first air date and
 * season count; the image getters are functions here rather than properties.
 */
package com.Obritec.mimo.on.data.model

import com.Obritec.mimo.on.data.api.ApiClient
import com.google.gson.annotations.SerializedName

data class TVShow(
    val id: Int,
    val name: String,
    val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("vote_average") val voteAverage: Double,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int?,
    val genres: List<Genre>?,
    val videos: VideoResponse?
) {
    /**
     * Returns null for a show without a poster path.
     */
    fun getFullPosterPathOriginal(): String? = ApiClient.imageUrl("original", posterPath)

    fun getFullBackdropPath(): String? = ApiClient.imageUrl("w1280", backdropPath)
}
