package com.brisavan.reader.viewer.util

/**
 * Process-wide values that SplashActivity loads from the remote config.
 */
object Constants {

    /** Longest time, in milliseconds, the splash screen may wait. */
    var MAX_TIME_AT_SPLASH = 15000L

    /** Whether the language screen is shown before Home until a language is chosen. */
    var isShowLanguageScreen = true
}
