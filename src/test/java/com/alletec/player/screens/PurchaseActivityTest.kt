/*
 * Covers the purchase screen, which is reached from the dashboard's remove-ads entry. The tests
 * act on it in three ways: tapping a plan row, asking to restore, and having the billing client
 * report a purchase. They check the toast, whether the screen finishes, and AppData.isPremium.
 */
package com.alletec.player.screens

import android.view.View
import com.alletec.player.activities.DashboardActivity
import com.alletec.player.activities.PurchaseActivity
import com.example.purpleiptv.R
import com.storebilling.StoreBillingClient
import io.nn.neun.AppData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val env = AppTestEnvironment()

    @After
    fun tearDown() {
        // isPremium is process-wide and the purchase test sets it, so it is reset to keep the next
        // test starting without premium.
        AppData.isPremium = false
        env.close()
    }

    /** Logs in, opens the dashboard and its Remove-ads entry, and starts the purchase screen it asks for. */
    private fun openPurchase(): PurchaseActivity {
        env.storeConnection("demo", "demo123", "Home")
        val dashboard = env.launch(DashboardActivity::class.java)
        env.click(dashboard, R.id.img_header_remove_ads)
        return env.launch(env.awaitStarted(PurchaseActivity::class.java))
    }

    @Test
    fun opensFromTheDashboardWithThePlansUnavailable() {
        val purchase = openPurchase()
        assertTrue(env.texts(purchase).contains(purchase.getString(R.string.choose_your_plan)))
        env.await("the plans") {
            // All three plan rows are hidden, which is how the screen shows that no plan is
            // available.
            listOf(R.id.llSixMonth, R.id.llYearly, R.id.llLifeTime).all { purchase.findViewById<View>(it).visibility == View.GONE }
        }
        // A tap on the hidden yearly row must neither finish the screen nor grant premium.
        env.click(purchase, R.id.llYearly)
        assertFalse(purchase.isFinishing)
        assertFalse(AppData.isPremium)
    }

    @Test
    fun restoreReportsNoPurchaseHistory() {
        val purchase = openPurchase()
        // btnPurchase here asks for a restore, and with no purchase history the screen only
        // answers with a toast.
        env.click(purchase, R.id.btnPurchase)
        env.await("the restore answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(purchase.getString(R.string.no_purchase_history), ShadowToast.getTextOfLatestToast())
        assertFalse(purchase.isFinishing)
    }

    @Test
    fun aPurchaseTheStoreReportsShowsItsSuccess() {
        val purchase = openPurchase()
        // The store client reports a "lifetime" purchase on its own, and the screen reacts by
        // finishing, showing the toast and setting premium.
        StoreBillingClient.current()!!.reportPurchase("lifetime")
        env.await("the purchase") { purchase.isFinishing }
        assertEquals("Plan Purchased Successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(AppData.isPremium)
    }
}
