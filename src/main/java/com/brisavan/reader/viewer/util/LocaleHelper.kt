/*
 * Applies the saved language. The chosen code is kept by Utils, and onAttach and setLocale both
 * return a new context built by updateResources. The caller must use that returned context in
 * place of the old one.
 */
package com.brisavan.reader.viewer.util

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/**
 * Applies the language chosen on the language screen to a context's resources.
 */
object LocaleHelper {

    /** Wraps the context in the saved language; without a saved one the system language stays. */
    fun onAttach(context: Context): Context {
        val language = Utils.getLanguage(context) ?: return context
        return updateResources(context, language)
    }

    /** The saved language, or the system one before any choice. */
    fun getLanguage(context: Context): String =
        Utils.getLanguage(context) ?: Locale.getDefault().language

    /** Saves the language and returns a context whose resources use it. */
    fun setLocale(context: Context, language: String): Context {
        Utils.setLanguage(context, language)
        return updateResources(context, language)
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        // Also changes the process-wide default, so code that formats with Locale.getDefault uses
        // the chosen language too.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        // The given context is left unchanged.
        return context.createConfigurationContext(configuration)
    }
}
