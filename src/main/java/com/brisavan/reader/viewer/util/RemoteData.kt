/*
 * Holds mutable, process-wide flags and settings in a singleton, starting from fixed defaults.
 */
package com.brisavan.reader.viewer.util

object RemoteData {

    var is_show_native_ads_language = true

    var is_show_inter_ads_home = true

    var is_show_button_convert = true

    var optionLanguageToHome = 1

    var email_feedback = "feedback@company.example"
}
