// Stand-in for Firebase Remote Config: no fetch reaches a server. fetchAndActivate completes
// (nothing new is activated), and the getters return the in-app defaults set with
// setDefaultsAsync, read from that <defaultsMap> XML resource of the app.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.brisavan.reader.viewer.activity.MyApplication
import com.google.android.gms.tasks.Task
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()

    /** Nothing is ever fetched for the settings to apply to. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Task.forResult<Void>(null)

    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        // Fails while MyApplication.instance is null, where Firebase reads the defaults through
        // its initialised app's context.
        val context: Context = MyApplication.instance
            ?: return Task.forException(IllegalStateException("The application has not started"))
        return try {
            val read = readDefaults(context.resources.getXml(resourceId))
            synchronized(defaults) {
                defaults.clear()
                defaults.putAll(read)
            }
            Task.forResult<Void>(null)
        } catch (e: Exception) {
            Task.forException(e)
        }
    }

    /** Completes at once; false: no fetched values were activated. */
    fun fetchAndActivate(): Task<Boolean> = Task.forResult(false)

    fun getBoolean(key: String): Boolean =
        when (value(key)?.trim()?.lowercase()) {
            "1", "true", "t", "yes", "y", "on" -> true
            else -> false
        }

    fun getString(key: String): String = value(key) ?: ""

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    private fun value(key: String): String? = synchronized(defaults) { defaults[key] }

    private fun readDefaults(parser: XmlResourceParser): Map<String, String> {
        val read = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        parser.use {
            var event = it.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = it.name
                        if (tag == "entry") {
                            key = null
                            value = null
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = it.text.trim()
                        "value" -> value = it.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (it.name == "entry" && key != null) read[key!!] = value ?: ""
                        tag = null
                    }
                }
                event = it.next()
            }
        }
        return read
    }

    companion object {
        /**
         * Needs no initialised FirebaseApp, unlike Firebase, whose getInstance throws without one.
         */
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
