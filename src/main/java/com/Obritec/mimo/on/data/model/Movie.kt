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
    val fullPosterPathOriginal: String?
        get() = posterPath?.let { "${ApiClient.IMAGE_BASE_URL}original$it" }

    val fullBackdropPath: String?
        get() = backdropPath?.let { "${ApiClient.IMAGE_BASE_URL}w1280$it" }
}
