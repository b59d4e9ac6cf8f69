package com.Obritec.mimo.on.data.model

data class Video(
    val key: String,
    val name: String,
    val type: String
)

// The videos appended to a movie's or a TV show's details
data class VideoResponse(
    val results: List<Video>
)
