package com.Obritec.mimo.on.ui.adapter

// A category chip: the id the screen loads by, the name it shows
data class Category(
    val id: String,
    val name: String
)
