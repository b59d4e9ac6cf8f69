package com.Obritec.mimo.on

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's language, kept as a code in private preferences. Each language other than English has
 * its own res/values-<code>/strings.xml.
 */
object LanguageManager {
    private const val PREFS_NAME = "language_prefs"
    private const val KEY_LANGUAGE = "language"
    private const val DEFAULT_LANGUAGE = "en"

    data class Language(val code: String, val displayName: String)

    private val languages = listOf(
        Language("en", "English"),
        Language("es", "Español")
    )

    // Applies the saved language to the application's resources at start
    fun initialize(application: Application) {
        setLocale(application, getSavedLanguage(application))
    }

    fun getSavedLanguage(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(KEY_LANGUAGE, DEFAULT_LANGUAGE) ?: DEFAULT_LANGUAGE
    }

    fun getLanguageByCode(code: String): Language? = languages.firstOrNull { it.code == code }

    fun getAllLanguages(): List<Language> = languages

    /**
     * Saves the language, then applies it to this context's resources and the application's, so
     * that strings read from then on, and screens created later, are in that language.
     */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, languageCode: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_LANGUAGE, languageCode).apply()
        val locale = Locale.forLanguageTag(languageCode)
        Locale.setDefault(locale)
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
