/*
 * A genre's name, as the details calls return it in a list.
 */
package com.Obritec.mimo.on.data.model

data class Genre(
    val name: String
)
