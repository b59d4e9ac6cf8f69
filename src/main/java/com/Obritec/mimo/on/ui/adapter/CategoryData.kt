package com.Obritec.mimo.on.ui.adapter

import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.data.model.TVShow

// Data class for categories with movies, or with TV shows
data class CategoryData(
    val categoryName: String,
    val genreId: Int,
    val movies: List<Movie>,
    val tvShows: List<TVShow> = emptyList()
)
