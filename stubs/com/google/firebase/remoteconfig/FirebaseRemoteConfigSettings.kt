// Stand-in for Firebase Remote Config's settings: the app sets a minimum fetch interval, which has
// no effect here as nothing is fetched.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        /**
         * Negative intervals pass here; Firebase throws IllegalArgumentException for them.
         */
        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = this

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
