package com.Obritec.mimo.on.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The service's address and its images' address are settings (system properties), read once.
 * They default to the real TMDB; runs and tests point them at the stand-in in stubs/.
 */
object ApiClient {
    val BASE_URL: String = System.getProperty("tmdb.base_url", "https://api.themoviedb.org/3/")
    private val IMAGE_BASE_URL: String = System.getProperty("tmdb.image_base_url", "https://image.tmdb.org/t/p/")

    // An image's address at one of the service's sizes, e.g. "original" or "w1280"
    fun imageUrl(size: String, path: String?): String? = path?.let { "$IMAGE_BASE_URL$size$it" }

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
