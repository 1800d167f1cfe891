/*
 * Wraps the activity's context with LocaleHelper, restarts from the splash screen when restored
 * after process death, routes back presses through an optional rating dialog, and shows an
 * interstitial before navigating. showAds stores the pending intent and flags, then
 * InterstitialAdsManager calls onWaitAds to show the loading dialog and onAdDismissed to dismiss
 * it and either finish or start the stored intent.
 */
package com.brisavan.reader.viewer.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.extension.showRatingDialog
import com.brisavan.reader.viewer.util.LocaleHelper
import com.brisavan.reader.viewer.util.Utils
import com.lutech.ads.AdsManager
import com.lutech.ads.dialog.LoadingAdsDialog
import com.lutech.ads.interstitial.AdsListener
import com.lutech.ads.interstitial.InterstitialAdsManager

open class BaseActivity : AppCompatActivity(), AdsListener {

    private var mLoadingAdsDialog: LoadingAdsDialog? = null
    private var mIsBackScreen = false
    private var mIsFinish = false
    private var mIsView = false
    private var mIntent: Intent? = null

    companion object {
        /**
         * Shared by every activity in the process, so the rating offer in the mIsView branch is
         * made at most once until the flag is reset.
         */
        var isFirstView = true
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can compare it with the restoring process's pid.
        outState.putInt("my_pid", android.os.Process.myPid());
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before any showAds call so onWaitAds has a dialog to show.
        mLoadingAdsDialog = LoadingAdsDialog(this)
        if (savedInstanceState != null) {
            // A different pid means the process was killed and the activity restored; restart from the splash screen
            val mypid = savedInstanceState.getInt("my_pid", -1);
            if (mypid == android.os.Process.myPid()) {
                Log.d("8888888888888", "app was not killed");
            } else {
                Log.d("8888888888888", "app was killed");
                val intent = Intent(this, SplashActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the restored back stack so the splash screen
                // becomes the task root.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }

    }

    override fun onBackPressed() {

        var mValue = Utils.getNumberBackApp(applicationContext);

        // ListFileActivity skips the rating logic and always returns RESULT_OK to its caller.
        if (this is ListFileActivity) {
            setResult(RESULT_OK, Intent())
            finish()
            return
        }


        if (!Utils.isRating(applicationContext)) {


            if (mIsView) {
                // Example: with mValue 5 and isFirstView true, the dialog shows and the flag
                // flips, so the next back press finishes instead.
                if ((mValue == 3 || mValue == 5 || mValue == 7) && isFirstView) {
                    isFirstView = false
                    showRatingDialog(this)
                } else {
                    setResult(RESULT_OK, Intent())
                    finish()
                }
            } else if (this is HomeActivity2 && mValue == 1) {
                // isFirstView is not checked here, so HomeActivity2 shows the dialog on each back
                // press while the value is 1.
                showRatingDialog(this)
            } else {
                setResult(RESULT_OK, Intent())
                finish()
            }
        } else {
            setResult(RESULT_OK, Intent())
            finish()
        }


    }



    /**
     * When isBackScreen is true, intent and isFinish are ignored and the activity finishes, after
     * an ad only if AdsManager allows ads on back.
     */
    protected fun showAds(intent: Intent? = null, isBackScreen: Boolean = false, isFinish: Boolean = false) {
        if (isBackScreen) {
            mIsBackScreen = isBackScreen
            if (AdsManager.isShowAdsWhenClickButtonBack) {
                InterstitialAdsManager.showAds(this, this)
            } else {
                finish()
            }
        } else {
            mIsFinish = isFinish
            mIntent = intent
            InterstitialAdsManager.showAds(this, this)
        }
    }

    override fun onAdDismissed() {
        mLoadingAdsDialog?.dismiss()
        if (mIsBackScreen) {
            // Reset so a later dismissal follows the mIntent path instead of finishing.
            mIsBackScreen = false
            finish()
        } else {
            // With no stored intent, dismissing the ad only closes the loading dialog.
            if (mIntent != null) {
                startActivity(mIntent!!)
                if (mIsFinish) {
                    finish()
                }
            }
        }
    }



    override fun onWaitAds() {
        mLoadingAdsDialog?.show()
    }
}
