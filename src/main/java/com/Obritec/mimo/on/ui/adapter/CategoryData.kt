package com.Obritec.mimo.on.ui.adapter

import com.Obritec.mimo.on.data.model.Movie

// Data class for categories with movies
data class CategoryData(
    val categoryName: String,
    val genreId: Int,
    val movies: List<Movie>
)
