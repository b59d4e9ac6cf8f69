package com.Obritec.mimo.on

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen extends this, so each one is shown in the language LanguageManager saved, also
 * after SettingsActivity saves a new one and recreates itself.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        LanguageManager.setLocale(this, LanguageManager.getSavedLanguage(this))
        super.onCreate(savedInstanceState)
    }
}
