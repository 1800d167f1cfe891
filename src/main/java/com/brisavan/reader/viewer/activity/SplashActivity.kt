/*
 * The splash screen counts each launch, applies the dark palette when the stored theme is 1, and
 * turns a file-open intent into a viewer intent. It then waits on a chain of callbacks: the
 * consent form, a Remote Config fetch and activate, the update-version check, and finally
 * gotoNextScreen. The field mIntent is the state these steps share. openFileFromAnotherApp may
 * fill it before the chain starts, and gotoNextScreen either marks it up or builds a Home or
 * Language intent in its place. gotoNextScreen can also be reached through onAdDismissed.
 */
package com.brisavan.reader.viewer.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.language.LanguageActivity
import com.brisavan.reader.viewer.activity.viewer.ExelViewerActivity
import com.brisavan.reader.viewer.activity.viewer.ImageViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PdfViewerActivity
import com.brisavan.reader.viewer.activity.viewer.PowerPointViewerActivity
import com.brisavan.reader.viewer.activity.viewer.TextViewerActivity
import com.brisavan.reader.viewer.activity.viewer.WordViewerActivity
import com.brisavan.reader.viewer.activity.welcome.WelcomeBackActivity
import com.brisavan.reader.viewer.util.Constants
import com.brisavan.reader.viewer.util.PathUtil
import com.brisavan.reader.viewer.util.RemoteData
import com.brisavan.reader.viewer.util.SharePrefDB
import com.brisavan.reader.viewer.util.Utils
import com.brisavan.reader.viewer.util.firstOpenAppSharePre
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lutech.ads.AdsManager
import com.lutech.ads.extensions.showUpdateVersionDialog

class SplashActivity : BaseActivity() {

    /**
     * Assigned only inside the consent callback. loadDataRemoteConfig reads it only from the fetch
     * listener, which runs after that assignment.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Holds the screen to open next. It is non-null after openFileFromAnotherApp only for a
     * recognised file extension.
     */
    private var mIntent: Intent? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AdsManager.setOpenClass(WelcomeBackActivity::class.java)

        // Resets the "TimeViewFile" counter to 0 on every splash creation.
        SharePrefDB(this).setValueInt("TimeViewFile", 0)

        // Runs before this launch's fetch, so optionLanguageToHome holds whatever value was loaded
        // earlier in the process.
        if (RemoteData.optionLanguageToHome == 2) {
            val sharePrefFirstOpenApp = firstOpenAppSharePre
            sharePrefFirstOpenApp.timesGoApp = sharePrefFirstOpenApp.timesGoApp + 1
        }

        // Adds one to the stored back-to-app count on each onCreate.
        Utils.setNumberBackApp(
            context = this,
            timesBackApp = Utils.getNumberBackApp(applicationContext) + 1
        )
        /*
        * theme Dark
        * */
        SplashActivity.theme = Utils.getTheme(applicationContext)
        // A theme of 1 means the dark palette. The background is set before initData starts the
        // consent flow.
        if (SplashActivity.theme == 1) {
            findViewById<ConstraintLayout>(R.id.layoutMain).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorBlackAltLight
                )
            )
            findViewById<TextView>(R.id.txtTitle).setTextColor(Color.WHITE)
        }
        initData()
        initView()
        viewThemeDark()
    }

    private fun viewThemeDark() {
        if (SplashActivity.theme == 1) {
            findViewById<ConstraintLayout>(R.id.layoutMain).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorBlackAltLight
                )
            )
            findViewById<TextView>(R.id.txtTitle).setTextColor(Color.WHITE)
            // Order matters here: fullScreen assigns systemUiVisibility instead of OR-ing it, so
            // on API 19 and above its flags replace the ones setFullScreen just set.
            setFullScreen(window)
            fullScreen()
        }
    }

    private fun setFullScreen(windows: Window) {
        val decorView = windows.decorView
        // These flags let the layout draw behind the status bar and ask for dark status-bar icons.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = uiOptions
    }

    private fun fullScreen() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val v = this.window.decorView
            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above, the navigation bar is hidden in sticky immersive mode: a swipe
            // shows it only for a short time.
            val decorView = window.decorView
            val uiOptions =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }

    /*
    * step to start app:
    * init Data
    * show consent form
    * load ads remote config
    * check update version  => show dialog to update
    * goto next screen
    * */

    private fun initData() {
        // Runs before the consent flow, so mIntent is settled long before gotoNextScreen reads it.
        openFileFromAnotherApp()
        // Everything in this lambda runs only once the consent form flow has finished.
        AdsManager.requestConsentForm(this, application) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10L)
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            // The listener outlives the activity's stop, so a user who leaves the splash before the
            // fetch ends still reaches the next screen; a splash already destroyed (Back) routes
            // nowhere. It runs on success and on failure; on failure the getters return the last
            // activated values or the XML defaults.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
                if (isDestroyed) return@addOnCompleteListener
                // Both configs are loaded before the update dialog, so gotoNextScreen decides with
                // this launch's optionLanguageToHome and isShowLanguageScreen.
                AdsManager.loadAdsRemoteConfig()
                loadDataRemoteConfig()

                // The lambda is how navigation continues once the update-version check lets the
                // user through.
                showUpdateVersionDialog(activity = this, requestCode = 6565) {
                    gotoNextScreen()
                }
            }
        }
    }

    private fun openFileFromAnotherApp() {
        if (intent != null) {
            val action = intent.action
            val type = intent.type
            Log.d("5555555555", "" + action + "  " + type)
            // Only ACTION_VIEW intents that carry a MIME type are treated as file opens.
            if (Intent.ACTION_VIEW == action && type != null) {
                val uri = intent.data
                if (uri != null) {
                    val path = PathUtil.getPath(this, uri)
                    // Matching ignores case. An unknown extension leaves mIntent null, and such a
                    // launch is then routed like a normal start.
                    if (path != "" && path != null) {
                        // The path is stored as recent before its extension is checked, so files
                        // of unsupported types are recorded as well.
                        Utils.setFileRecent(path = path, context = this)
                        // For example, "Report.PDF" matches here because ignoreCase is true; each
                        // branch logs its own tracking event and passes the path as the "url"
                        // extra.
                        if (path.endsWith(".pdf", true)) {
                            Utils.setTrackEvent(this, "event_click_goto_page_pdf_viewer")
                            mIntent = Intent(this@SplashActivity, PdfViewerActivity::class.java)
                                .putExtra("url", path)
                        } else if (path.endsWith(".doc", true) || path.endsWith(".docx", true)) {
                            Utils.setTrackEvent(this, "event_click_goto_page_doc_viewer")
                            mIntent = Intent(this@SplashActivity, WordViewerActivity::class.java)
                                .putExtra("url", path)
                        } else if (path.endsWith(".xlsx", true) || path.endsWith(".xls", true)) {
                            Utils.setTrackEvent(this, "event_click_goto_page_xlsx_viewer")
                            mIntent = Intent(this@SplashActivity, ExelViewerActivity::class.java)
                                .putExtra("url", path)
                        } else if (path.endsWith(".pptx", true) || path.endsWith(".ppt", true)) {
                            Utils.setTrackEvent(this, "event_click_goto_page_pptx_viewer")
                            mIntent =
                                Intent(this@SplashActivity, PowerPointViewerActivity::class.java)
                                    .putExtra("url", path)
                        } else if (path.endsWith(".png", true) || path.endsWith(".jpg", true) || path.endsWith(".jpeg", true)) {
                            // All three image extensions share one event name and one viewer.
                            Utils.setTrackEvent(this, "event_click_goto_page_png_viewer")
                            mIntent = Intent(this@SplashActivity, ImageViewerActivity::class.java)
                                .putExtra("url", path)
                        } else if (path.endsWith(".txt", true)) {
                            Utils.setTrackEvent(this, "event_click_goto_page_txt_viewer")
                            mIntent = Intent(this@SplashActivity, TextViewerActivity::class.java)
                                .putExtra("url", path)
                        }
                    }
                }
            }
        }
    }

    /*
    * load data remote config:
    * + bool is_show_native_ads_language, is_show_inter_ads_home, is_show_button_convert
    * + string email_feedback
    * + long max_time_at_splash
    * + long option_language_to_home
    * + bool is_show_language_screen
    * */

    private fun loadDataRemoteConfig() {
        // Each value is copied into static holders that other screens read; the keys must match
        // those in remote_config_defaults.
        RemoteData.is_show_native_ads_language =
            mFirebaseRemoteConfig.getBoolean("is_show_native_ads_language")
        RemoteData.is_show_inter_ads_home = mFirebaseRemoteConfig.getBoolean("is_show_inter_ads_home")
        RemoteData.is_show_button_convert = mFirebaseRemoteConfig.getBoolean("is_show_button_convert")
        RemoteData.email_feedback = mFirebaseRemoteConfig.getString("email_feedback")
        Constants.MAX_TIME_AT_SPLASH = mFirebaseRemoteConfig.getLong("max_time_at_splash")
        // The Long is cut down to an Int; the value 2 turns on the timesGoApp counting in onCreate
        // and gotoNextScreen.
        RemoteData.optionLanguageToHome =
            mFirebaseRemoteConfig.getLong("option_language_to_home").toInt()
        Constants.isShowLanguageScreen = mFirebaseRemoteConfig.getBoolean("is_show_language_screen")
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // app_name_splash may contain HTML markup.
        findViewById<TextView>(R.id.txtTitle).text = HtmlCompat.fromHtml(getString(R.string.app_name_splash), HtmlCompat.FROM_HTML_MODE_LEGACY)

        val anim: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_translate)
        // The app icon plays the translate animation while the consent and config steps run.
        findViewById<ImageView>(R.id.ivIconApp).startAnimation(anim)
    }

    /**
     * A dismissed ad leads to the same routing as the end of the update check.
     */
    override fun onAdDismissed() {
        gotoNextScreen()
    }

    /**
     * An internal function would otherwise get a module-mangled JVM name; this pins its JVM name
     * to gotoNextScreen.
     */
    @JvmName("gotoNextScreen")
    internal fun gotoNextScreen() {
        // All three conditions must hold; a VIEW intent with an unknown extension leaves mIntent
        // null and falls through to normal routing.
        val isOpenFileFromAnotherApp =
            (intent.action == Intent.ACTION_VIEW) && (intent.type != null) && (mIntent != null)
        if (isOpenFileFromAnotherApp) {
            // NEW_TASK together with CLEAR_TASK empties the existing task, so the viewer becomes
            // its root, and FROM_SAVE_FILE tells it how it was opened.
            mIntent?.putExtra("FROM_SAVE_FILE", true)
            mIntent?.flags =
                (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else {
            val timesGoApp: Int
            val isIncreaseTimeGoApp: Boolean
            if (RemoteData.optionLanguageToHome == 2) {
                val sharePrefFirstOpenApp = firstOpenAppSharePre
                timesGoApp = sharePrefFirstOpenApp.timesGoApp
                // Example: with option 2 and timesGoApp at 2, the flag is true, so the Language
                // screen opens if isShowLanguageScreen is set and Home opens otherwise. At 3 the
                // flag is false, and Home opens when a language is already saved.
                isIncreaseTimeGoApp = timesGoApp <= 2
            } else {
                isIncreaseTimeGoApp = false
            }
            mIntent =
                if (Utils.isGetLanguage(applicationContext) && !isIncreaseTimeGoApp) {
                    Intent(this, HomeActivity2::class.java)
                } else {
                    if (Constants.isShowLanguageScreen) {
                        Intent(this, LanguageActivity::class.java)
                    } else {
                        Intent(this, HomeActivity2::class.java)
                    }
                }
        }
        // Both branches leave mIntent non-null at this point, and finish removes the splash from
        // the back stack.
        startActivity(mIntent!!)
        finish()
    }

    companion object{
        /**
         * Static so that other screens can read it; 1 selects the dark palette.
         */
        var theme = 0
    }
}
