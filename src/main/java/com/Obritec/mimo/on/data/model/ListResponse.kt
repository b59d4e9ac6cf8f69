package com.Obritec.mimo.on.data.model

// One page of a list call (popular, search, by genre, similar)
data class ListResponse<T>(
    val results: List<T>
)
