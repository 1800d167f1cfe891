/*
 * Checks the shop screen from the outside with Robolectric. It covers how often viewing a PDF from
 * its category list leads to the shop, how the plan buttons switch the selection, and how a
 * purchase fills the prices, opens Home and keeps the shop from appearing again. BillingHelper's
 * test state and the static PDF list are reset before each test, because both outlive a single
 * activity. Store products and purchases are set through BillingHelper's test hooks before the
 * shop is built, so they are present when the screen first loads.
 */
package com.brisavan.reader.viewer.home

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.home.BillingClientSetup
import com.brisavan.reader.viewer.activity.home.HomeActivity2
import com.brisavan.reader.viewer.activity.listfile.ListFileActivity
import com.brisavan.reader.viewer.activity.shop.ShopActivity
import com.lutech.ads.billing.BillingHelper
import com.lutech.ads.billing.model.ProductPriceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val app = RuntimeEnvironment.getApplication()
    private val shopName = ShopActivity::class.java.name

    @Before
    fun setUp() {
        BillingHelper.resetForTest()
        // filePDFs is static, so a file added by viewFromPdfList in one test would otherwise still
        // be listed in the next.
        HomeActivity2.filePDFs.clear()
    }

    /**
     * Runs every task queued on the main looper, so posted work such as click handlers and started
     * screens has happened before the assertions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Views a pdf from its list [times] times, back on the list after each; the screens started. */
    private fun viewFromPdfList(times: Int): List<List<String>> {
        // Writes a small real file in shared storage, so the list has exactly one row at position
        // 0.
        val pdf = File(Environment.getExternalStorageDirectory(), "s.pdf").apply { writeText("pdf") }
        HomeActivity2.filePDFs.add(pdf)
        val ctrl = Robolectric.buildActivity(ListFileActivity::class.java,
            Intent(app, ListFileActivity::class.java).putExtra("type", "pdf")).setup()
        val list = ctrl.get()
        // Each round returns the names of the activities started during that round only, because
        // the queue of started activities is drained at the end of each round.
        return (1..times).map {
            list.findViewById<RecyclerView>(R.id.rvListFile).apply {
                // The RecyclerView needs an exact measure and layout before it binds view holders;
                // 1080 x 2000 pixels is enough room for the single row.
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 2000)
            }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            idle()
            // Pausing and resuming mimics coming back to the list from the viewer, so any screen
            // the list starts on its return is counted in this round.
            ctrl.pause().resume(); idle()
            // generateSequence stops at the first null, so this collects every started screen in
            // order and leaves the queue empty for the next round.
            generateSequence { shadowOf(list).nextStartedActivity }.map { it.component!!.className }.toList()
        }
    }

    private fun shop() = Robolectric.buildActivity(ShopActivity::class.java).setup().also { idle() }.get()

    @Test
    fun shopOpensOnceAfterTheThirdFileViewWhileUnpaid() {
        val started = viewFromPdfList(5)
        // Index 2 is the third view, so the shop appears once after that view and not after the
        // fourth or fifth.
        assertEquals(listOf(false, false, true, false, false), started.map { shopName in it })
    }

    @Test
    fun planButtonsSwitchTheSelectionAndBuyNowWithoutProductDoesNothing() {
        val shop = shop()
        val month = shop.findViewById<View>(R.id.btnOneMonth)
        val year = shop.findViewById<View>(R.id.btnOneYear)
        val rbMonthly = shop.findViewById<RadioButton>(R.id.rbMonthly)
        val rbYearly = shop.findViewById<RadioButton>(R.id.rbYearly)
        // The yearly plan is selected when the shop opens.
        assertTrue(year.isSelected && rbYearly.isChecked && !month.isSelected)

        month.performClick()
        assertTrue(month.isSelected && rbMonthly.isChecked && shop.findViewById<View>(R.id.txtPriceOneMonth).isSelected)
        assertFalse(year.isSelected || rbYearly.isChecked)
        year.performClick()
        assertTrue(year.isSelected && rbYearly.isChecked && !rbMonthly.isChecked)

        // No store product was added, so Buy Now has nothing to buy: no screen starts, the shop
        // stays open and the app is not marked upgraded.
        shop.findViewById<View>(R.id.btnBuyNow).performClick(); idle()
        assertNull(shadowOf(shop).nextStartedActivity)
        assertFalse(shop.isFinishing)
        assertFalse(BillingClientSetup.isUpgraded(app))
    }

    @Test
    fun pricesFillAndAPurchaseMovesToHomeAndEndsTheShopRule() {
        BillingHelper.addStoreProductForTest(ProductPriceInfo("alldoc_sub_year", "subs", "$9.99"))
        BillingHelper.addStoreProductForTest(ProductPriceInfo("remove_ads_sub_month", "subs", "$1.99"))
        // The purchase names the yearly product, which is the plan selected by default.
        BillingHelper.setStorePurchaseForTest(Purchase(listOf("alldoc_sub_year")))
        val shop = shop()
        // Each price is the store price followed by " / Year" or " / Month", for example "$9.99 /
        // Year".
        assertEquals("$9.99 / Year", shop.findViewById<TextView>(R.id.txtPriceOneYear).text.toString())
        assertEquals("$1.99 / Month", shop.findViewById<TextView>(R.id.txtPriceOneMonth).text.toString())

        shop.findViewById<View>(R.id.btnBuyNow).performClick(); idle()
        assertEquals(HomeActivity2::class.java.name, shadowOf(shop).nextStartedActivity.component!!.className)
        assertTrue(shop.isFinishing)
        assertTrue(BillingClientSetup.isUpgraded(app))
        // Once the app is upgraded, none of four more views starts the shop, including the third.
        assertTrue(viewFromPdfList(4).none { shopName in it })
    }
}
