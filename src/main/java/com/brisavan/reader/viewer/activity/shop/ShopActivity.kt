/*
 * Offers a monthly and a yearly plan and starts the purchase of the chosen one. onCreate builds
 * the screen, and initData marks the yearly option as chosen. It also registers the billing
 * listeners and product keys with BillingHelper and starts the buy button's animation. The two
 * option taps keep mSubKeySelected and the matching views in step, and buy looks that key up among
 * the loaded product prices. When the billing client reports it is already connected, the price
 * labels are filled. A purchase update sends the user to HomeActivity2 and closes this screen.
 */
package com.brisavan.reader.viewer.activity.shop

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.home.BillingClientSetup
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.util.Utils
import com.android.billingclient.api.Purchase
import com.lutech.ads.billing.BillingClientListener
import com.lutech.ads.billing.BillingEventListener
import com.lutech.ads.billing.BillingHelper
import com.lutech.ads.billing.model.ErrorType
import kotlinx.android.synthetic.main.activity_shop.*

class ShopActivity : BaseActivity() {
    // The default matches the yearly option marked in initData. It must equal a subsKey among the
    // loaded prices, or launchBillingSub finds no match and does nothing.
    private var mSubKeySelected = "alldoc_sub_year"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        Utils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white))
        initData()
        handleEvents()
    }

    private fun initData() {
        // Keeps the first visual selection in step with the default of mSubKeySelected.
        btnOneYear.isSelected = true
        setupBillingClient()
        val animation = AnimationUtils.loadAnimation(this, R.anim.translate)
        // Repeats forever, so the buy button keeps animating for as long as the screen is shown.
        animation.repeatCount = Animation.INFINITE
        btnBuyNow.startAnimation(animation)
    }

    private fun handleEvents() {
        btnClose.setOnClickListener { finish() }

        // This handler and the yearly one are mirror images: each sets the key plus six view flags
        // so that only one option appears chosen, and both must change together.
        btnOneMonth.setOnClickListener {
            mSubKeySelected = "remove_ads_sub_month"
            btnOneMonth.isSelected = true
            btnOneYear.isSelected = false
            rbMonthly.isChecked = true
            rbYearly.isChecked = false
            txtPriceOneMonth.isSelected = true
            txtPriceOneYear.isSelected = false
        }

        btnOneYear.setOnClickListener {
            mSubKeySelected = "alldoc_sub_year"
            btnOneYear.isSelected = true
            btnOneMonth.isSelected = false
            rbMonthly.isChecked = false
            rbYearly.isChecked = true
            txtPriceOneMonth.isSelected = false
            txtPriceOneYear.isSelected = true
        }

        btnBuyNow.setOnClickListener {
            launchBillingSub()
        }
    }


    // Returns quietly when no prices are loaded yet, for example on a tap before billing has
    // answered. Otherwise it takes the first entry whose subsKey equals the chosen key. An "inapp"
    // entry is bought by subsKey; any other type subscribes with its productBasePlanKey.
    private fun launchBillingSub() {
        if (BillingHelper.getAllProductPrices().isEmpty()) return
        for (i in BillingHelper.getAllProductPrices()){
            Log.d("444444423",i.subsKey + "   " + i.productOfferKey)
        }
        for (i in BillingHelper.getAllProductPrices()){
            if (i.subsKey == mSubKeySelected ) {
                if (i.type == "inapp") {
                    BillingHelper.buyInApp(this, i.subsKey)
                } else {
                    BillingHelper.subscribe(this, i.productBasePlanKey)
                }
                break
            }
        }
    }



    private fun setupBillingClient(){
        // All listeners are set on the builder chain before initialize(this), so they are already
        // attached when the client first reports back.
        BillingHelper.
            setSubKeys(mutableListOf("remove_ads_sub_month", "alldoc_sub_year"))
            .setBillingClientListener(
                object : BillingClientListener {
                    override fun onClientInitError() {}
                    override fun onClientReady() {}
                    // Only this callback fills the prices; onClientReady leaves the labels
                    // unchanged.
                    override fun onClientAllReadyConnected() {setPrice()}
                    override fun onPurchasesUpdated() {
                        Log.d("13333333333","onPurchasesUpdated")
                        // finish() removes the shop from the back stack, so Back from the home
                        // screen does not return here.
                        val intent = Intent(this@ShopActivity, HomeActivity2::class.java)
                        startActivity(intent)
                        finish()
                    }
                })
            .setBillingEventListener(object : BillingEventListener {
                override fun onProductsPurchased(purchases: List<Purchase>) {}
                // Hands the purchase to BillingClientSetup, then passes the purchased product ids
                // to BillingHelper as consumable keys.
                override fun onPurchaseAcknowledged(purchase: Purchase) {
                    val allProducs =  purchase.products
                    BillingClientSetup.onPurchaseAcknowledged(this@ShopActivity, purchase)
                    BillingHelper.setConsumableKeys(allProducs)
                }
                override fun onPurchaseConsumed(purchase: Purchase) {}
                override fun onBillingError(error: ErrorType) { }
            }).initialize(this)
    }



    // Each known key writes "price / unit" into its label; a price of "$9.99" on the yearly key
    // shows "$9.99 / " followed by the txt_year string. Unknown keys are ignored, and a later
    // entry with the same key overwrites an earlier one.
    private fun setPrice(){
        if (BillingHelper.getAllProductPrices().isEmpty()) return
        for (i in BillingHelper.getAllProductPrices()){
            Log.d("777777333333",i.subsKey + "   " + i.duration)
        }
        for (i in BillingHelper.getAllProductPrices()) {
            val price = i.price
            val subsKey = i.subsKey
            when (subsKey) {
                "alldoc_sub_year" -> txtPriceOneYear.text = price + " / " + getString(R.string.txt_year)
                "remove_ads_sub_month" -> txtPriceOneMonth.text = price + " / " + getString(R.string.txt_month)
            }
        }
    }
}
